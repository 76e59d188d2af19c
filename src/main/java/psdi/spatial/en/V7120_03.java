package psdi.spatial.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;

/**
 * Upgrade step that seeds two menu rows and, only when dbIn is 2, one PLUSSADDRESSCODEID autokey
 * row per organization.
 */
public class V7120_03 extends AutoUpgradeTemplateIS
	implements UpgConstants
{

	public V7120_03(Connection dbConnection)
		throws Exception
	{
		super(dbConnection);
	}

	public V7120_03(Connection dbConnection, PrintStream auditFile)
		throws Exception
	{
		super(dbConnection, auditFile);
	}

	public V7120_03(Connection dbConnection, HashMap upgOptions, PrintStream auditFile)
		throws Exception
	{
		super(dbConnection, upgOptions, auditFile);
	}

	@Override
	protected void init()
		throws Exception
	{
		super.init();
		scriptFileName = "V7120_03";

		// Seed an LTMS Metro application menu option

		menuAddRow("MODULE", "SETUP", "APP", "PLUSSSRVAD", 10160, 0, null);

		// Add an option to the Multi-Site Address menu to drill to LTMS metro

		menuAddRow("APPMENU", "MULTISITE", "OPTION",  "PLUSSADRMT", 43, 0,  "ALL" );

		// On this branch autokey ids are assigned by hand from max(autokeyid), and the AUTOKEYSEQ
		// reservation is moved past them afterwards.
		if (dbIn == DB_SQLSERVER)
		{
			// seed the new solution autokey value starting with the next autokeyid in the sequence 
			
			int nextId = 0;
			Statement s = con.createStatement();
			ResultSet rs = s.executeQuery("select max(autokeyid) from autokey");
			// On an empty autokey table max() is SQL NULL and getInt returns 0, so numbering
			// starts at 1.
			if ( rs.next() )
			{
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
				// One row per organization, each with seed 1000 and the next consecutive id. For
				// example, with max 40 and three organizations the ids are 41, 42 and 43.
				executeSql("insert into autokey (prefix, seed, orgid, siteid, autokeyname, setid, langcode, autokeyid)" 
					+" values (null, 1000, '" + orgId + "', null, 'PLUSSADDRESSCODEID', null, 'EN', " +  ++nextId + ")");
			}
			rs.close();
			s.close();
			
			// bump up in maxsequence
			
			s = con.createStatement();
			// The pre-increment leaves maxreserved one above the last id used (44 in the example
			// above). With no organizations it becomes max + 1.
			s.execute("update maxsequence set maxreserved = " + ++nextId + " where sequencename = 'AUTOKEYSEQ'");
			s.close(); 
		}
	}

	
}
