/*
 * Adds a single menu entry in init, after the template's own init and the script name. The entry
 * is a PLUSSSYS option in the MULTISITE application menu, with ALL as the last argument and its
 * position from menuGetNextPosition given the value 42.
 */
package psdi.spatial.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;

public class V7110_09 extends AutoUpgradeTemplateIS implements UpgConstants
{

    public V7110_09(Connection c) throws Exception
    {
    	super(c);
    }

    public V7110_09(Connection c, PrintStream l) throws Exception
    {
        super(c, l);
    }
    
    public V7110_09(Connection c, HashMap m, PrintStream l) throws Exception
    {
        super(c, m, l);
    }    

    protected void init() throws Exception
    {
    	super.init();
        scriptFileName = "V7110_09";

    	menuAddRow("APPMENU", "MULTISITE", "OPTION", "PLUSSSYS", menuGetNextPosition("APPMENU", "MULTISITE", "42"), "0", "ALL");
    }
}
