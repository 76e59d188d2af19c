/*
 * Adds menu entries in init, after the template's own init and the script name. PLUSSGISAD becomes
 * an application under the SETUP module. PLUSSEDITM becomes a MAIN option in the asset, location,
 * service request and work order tracking application menus. Each position comes from
 * menuGetNextPosition, which is given a separate value for each menu.
 */
package psdi.spatial.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;

public class V7110_04 extends AutoUpgradeTemplateIS implements UpgConstants
{

    public V7110_04(Connection c) throws Exception
    {
    	super(c);
    }

    public V7110_04(Connection c, PrintStream l) throws Exception
    {
        super(c, l);
    }
    
    public V7110_04(Connection c, HashMap m, PrintStream l) throws Exception
    {
        super(c, m, l);
    }    

    protected void init() throws Exception
    {
    	// The template's init runs before this step sets its script name and adds its menu rows.
    	super.init();
        scriptFileName = "V7110_04";
        
        // MODULE
        menuAddRow("MODULE", "SETUP", "APP", "PLUSSGISAD", menuGetNextPosition("MODULE", "SETUP", "10150"), "0", null);
        
		// APPMENU
		// Asset
        menuAddRow("APPMENU", "ASSET", "OPTION", "PLUSSEDITM", menuGetNextPosition("APPMENU", "ASSET", "94"), "0", "MAIN");

        // Location
        menuAddRow("APPMENU", "LOCATION", "OPTION", "PLUSSEDITM", menuGetNextPosition("APPMENU", "LOCATION", "74"), "0", "MAIN");

		// Service Requests
        menuAddRow("APPMENU", "SR", "OPTION", "PLUSSEDITM", menuGetNextPosition("APPMENU", "SR", "994"), "0", "MAIN");

    	// Work Order Tracking
        menuAddRow("APPMENU", "WOTRACK", "OPTION", "PLUSSEDITM", menuGetNextPosition("APPMENU", "WOTRACK", "630"), "0", "MAIN");
    }

}
