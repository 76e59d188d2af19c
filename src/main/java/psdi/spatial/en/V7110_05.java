/*
 * Adds nothing of its own. init runs the template's init and then sets the script name, and the
 * constructors only forward their arguments. Its behaviour is therefore the inherited template's,
 * run under the name V7110_05.
 */
package psdi.spatial.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;

public class V7110_05 extends AutoUpgradeTemplateIS implements UpgConstants
{

    public V7110_05(Connection c) throws Exception
    {
    	super(c);
    }

    public V7110_05(Connection c, PrintStream l) throws Exception
    {
        super(c, l);
    }
    
    public V7110_05(Connection c, HashMap m, PrintStream l) throws Exception
    {
        super(c, m, l);
    }
    
    protected void init() throws Exception {
    	super.init();
        scriptFileName = "V7110_05";
    }
    
}
