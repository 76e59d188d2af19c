/*
 * Upgrade step that adds the PLUSSACREA option to the WOTRACK and SR application menus. Each menu
 * gets its own position from menuGetNextPosition starting from "180", and a subposition from
 * menuGetNextSubposition starting from "0".
 */
package psdi.spatial.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;

public class V7120_19 extends AutoUpgradeTemplateIS
	implements UpgConstants
{

	public V7120_19(Connection dbConnection)
		throws Exception
	{
		super(dbConnection);
	}

	public V7120_19(Connection dbConnection, PrintStream auditFile)
		throws Exception
	{
		super(dbConnection, auditFile);
	}

	public V7120_19(Connection dbConnection, HashMap upgOptions, PrintStream auditFile)
		throws Exception
	{
		super(dbConnection, upgOptions, auditFile);
	}

	@Override
	protected void init() throws Exception
	{
		super.init();
		scriptFileName = "V7120_19";

		// Options for Create Work Order and Collect data feature menu options 
		
		String woPosition =  menuGetNextPosition("APPMENU", "WOTRACK", "180");
	    menuAddRow("APPMENU", "WOTRACK", "OPTION",  "PLUSSACREA", woPosition, 
	    			menuGetNextSubposition("APPMENU", "WOTRACK", woPosition, "0"),  "ALL" );

	    // Computed separately from the work order position, so the two menus may place the option
	    // at different positions.
	    String srPosition =  menuGetNextPosition("APPMENU", "SR", "180");
	    menuAddRow("APPMENU", "SR", "OPTION",  "PLUSSACREA", srPosition, 
    			menuGetNextSubposition("APPMENU", "SR", srPosition, "0"),  "ALL" );
	}
}
