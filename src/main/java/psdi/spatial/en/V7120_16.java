/*
 * Upgrade step that adds a "Create (Spatial)" header with four options, PLUSSPSS1 to PLUSSPSS4, to
 * both the ASSET and the LOCATION application menus. Each menu's position comes from
 * menuGetNextPosition starting from "180". The header receives that position as an int and the
 * options receive it as a string. Asset options get subpositions from menuGetNextSubposition,
 * while location options use the fixed values 1 to 4.
 */
package psdi.spatial.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;

public class V7120_16 extends AutoUpgradeTemplateIS
	implements UpgConstants
{
	/**
	 * Text passed as the header's label argument to menuAddRow.
	 */
	private final static String GIS_CREATE_WO = "Create (Spatial)";

	public V7120_16(Connection dbConnection)
		throws Exception
	{
		super(dbConnection);
	}

	public V7120_16(Connection dbConnection, PrintStream auditFile)
		throws Exception
	{
		super(dbConnection, auditFile);
	}

	public V7120_16(Connection dbConnection, HashMap upgOptions, PrintStream auditFile)
		throws Exception
	{
		super(dbConnection, upgOptions, auditFile);
	}

	@Override
	protected void init() throws Exception
	{
		super.init();
		scriptFileName = "V7120_16";

		// Organise the menu options for the Create Work Order Wizard

		String assetPosition = menuGetNextPosition("APPMENU", "ASSET", "180");

		// Header and options for assets

	    menuAddRow("APPMENU", "ASSET", "HEADER", "PLUSSPSS", Integer.parseInt(assetPosition), 0, "ALL", null, null, GIS_CREATE_WO);
	    // menuGetNextSubposition is called again for each option, each time starting from "1"
	    // under the asset header's position.
	    menuAddRow("APPMENU", "ASSET", "OPTION",  "PLUSSPSS1", assetPosition, menuGetNextSubposition("APPMENU", "ASSET", assetPosition, "1"),  "ALL" );
	    menuAddRow("APPMENU", "ASSET", "OPTION",  "PLUSSPSS2", assetPosition, menuGetNextSubposition("APPMENU", "ASSET", assetPosition, "1"),  "ALL" );
	    menuAddRow("APPMENU", "ASSET", "OPTION",  "PLUSSPSS3", assetPosition, menuGetNextSubposition("APPMENU", "ASSET", assetPosition, "1"),  "ALL" );
	    menuAddRow("APPMENU", "ASSET", "OPTION",  "PLUSSPSS4", assetPosition, menuGetNextSubposition("APPMENU", "ASSET", assetPosition, "1"),  "ALL" );

		// Header and options for locations

		String locationPosition = menuGetNextPosition("APPMENU", "LOCATION", "180");

	    // Integer.parseInt throws NumberFormatException if the returned position is not numeric.
	    menuAddRow("APPMENU", "LOCATION", "HEADER", "PLUSSPSS", Integer.parseInt(locationPosition), 0, "ALL", null, null, GIS_CREATE_WO);
	    // Location subpositions are literal values, unlike the asset options above.
	    menuAddRow("APPMENU", "LOCATION", "OPTION",  "PLUSSPSS1", locationPosition, "1",  "ALL" );
	    menuAddRow("APPMENU", "LOCATION", "OPTION",  "PLUSSPSS2", locationPosition, "2",  "ALL" );
	    menuAddRow("APPMENU", "LOCATION", "OPTION",  "PLUSSPSS3", locationPosition, "3",  "ALL" );
	    menuAddRow("APPMENU", "LOCATION", "OPTION",  "PLUSSPSS4", locationPosition, "4",  "ALL" );
	}
}
