/*
 * Declares four new unique indexes for the two spatial feature tables, and sets the script name in
 * init. Each table gets index 1 on its id column and index 2 on PLUSSFEATURECLASS. The
 * constructors only forward the connection, map and log stream to the upgrade template.
 */
package psdi.spatial.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;

public class V7110_02 extends AutoUpgradeTemplateIS implements UpgConstants
{

    public V7110_02(Connection c) throws Exception
    {
    	super(c);
    }

    public V7110_02(Connection c, PrintStream l) throws Exception
    {
        super(c, l);
    }
    
    public V7110_02(Connection c, HashMap m, PrintStream l) throws Exception
    {
        super(c, m, l);
    }    

    public void init() throws Exception
    {
        scriptFileName = "V7110_02";

        // Each entry: {table}, {index number}, {columns}
        newUniqueIndexArray = new String[][][] {
            { { "PLUSSFEATURECL" }, { "1" }, { "PLUSSFEATURECLID" }},
            { { "PLUSSFEATURECL" }, { "2" }, { "PLUSSFEATURECLASS" }}, 
            { { "PLUSSGISFEATURE" }, { "1" }, { "PLUSSGISFEATUREID" }},
            { { "PLUSSGISFEATURE" }, { "2" }, { "PLUSSFEATURECLASS" }}
        };
    }

}
