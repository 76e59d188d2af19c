/*
 * Upgrade step that, in init, adds a PLUSSMNGR entry to the SETUP module menu, seeds autokey rows
 * for two key names and then runs the restricted-update SQL built for the PLUSS prefix. The
 * autokey seeding happens only on SQL Server; on other databases generateAutoKey does nothing.
 */
package psdi.spatial.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;

public class V7120_11 extends AutoUpgradeTemplateIS
	implements UpgConstants
{

	public V7120_11(Connection dbConnection)
		throws Exception
	{
		super(dbConnection);
	}

	public V7120_11(Connection dbConnection, PrintStream auditFile)
		throws Exception
	{
		super(dbConnection, auditFile);
	}

	public V7120_11(Connection dbConnection, HashMap upgOptions, PrintStream auditFile)
		throws Exception
	{
		super(dbConnection, upgOptions, auditFile);
	}

	@Override
	protected void init() throws Exception
	{
		super.init();
		
		scriptFileName = "V7120_11";

		// Options for GIS Administration
		menuAddRow("MODULE", "SETUP", "APP", "PLUSSMNGR", menuGetNextPosition("MODULE", "SETUP", "10150"), "0", null);

		// Each call rereads max(autokeyid), so the second name's ids follow the first's: with max
		// 500 and two organizations, the first call inserts 501 and 502 and sets maxreserved to
		// 503, then the second reads 502 and inserts 503 and 504.
		generateAutoKey("PLUSSMAPMANAGERID");
		generateAutoKey("PLUSSMAPSERVICEUID");

		executeSql(getRestrictedUpdates("PLUSS"));
	}
	
	
	/**
	 * Adds one autokey row per organization for the given name, each with seed 1000 and a fresh
	 * autokeyid, then moves the AUTOKEYSEQ reservation past the ids used.
	 */
	private void generateAutoKey(String autokeyname) throws Exception
	{
		if ( dbIn == DB_SQLSERVER )
		{
			// seed the new solution autokey value starting with the next autokeyid in the sequence 
			
			int nextId = 0;
			Statement s = con.createStatement();
			ResultSet rs = s.executeQuery("select max(autokeyid) from autokey");
			if ( rs.next() )
			{
				// An empty autokey table still yields one row holding SQL NULL, which getInt turns
				// into 0, so the first inserted id is 1.
				nextId = rs.getInt(1); 
			}
			rs.close();
			s.close();
			
			// dynamically get orgid
			
			s = con.createStatement();
			rs = s.executeQuery("select orgid from organization");
			while ( rs.next() )
			{
				String orgId = rs.getString(1);
				// nextId is pre-incremented, so each organization gets the next id after the
				// current maximum.
				executeSql("insert into autokey (prefix, seed, orgid, siteid, autokeyname, setid, langcode, autokeyid)" 
					+" values (null, 1000, '" + orgId + "', null, '" + autokeyname + "', null, 'EN', " +  ++nextId + ")");
			}
			rs.close();
			s.close();
			
			// bump up in maxsequence
			
			s = con.createStatement();
			// Pre-incremented again, so maxreserved ends one above the last inserted id.
			s.execute("update maxsequence set maxreserved = " + ++nextId + " where sequencename = 'AUTOKEYSEQ'");
			s.close(); 
		}
	}
}
