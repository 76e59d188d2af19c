/*
 * Upgrade step whose init only names the script. process runs the base processing first, then the
 * SQL from rectifyReportMenuAndSigOptions for three applications, then the restricted updates for
 * the PLUSS prefix, and finally a commit.
 */
package psdi.spatial.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;

public class V7120_33 extends AutoUpgradeTemplateIS
	implements UpgConstants
{

	public V7120_33(Connection dbConnection)
		throws Exception
	{
		super(dbConnection);
	}

	public V7120_33(Connection dbConnection, PrintStream auditFile)
		throws Exception
	{
		super(dbConnection, auditFile);
	}

	public V7120_33(Connection dbConnection, HashMap upgOptions, PrintStream auditFile)
		throws Exception
	{
		super(dbConnection, upgOptions, auditFile);
	}

	@Override
	protected void init() throws Exception
	{
		super.init();
		scriptFileName = "V7120_33";
	}
	
	@Override
	protected void process() throws Exception
	{
		super.process();
		
		executeSql(rectifyReportMenuAndSigOptions("PLUSSGISAD", "PLUSSMNGR","PLUSSSRVAD"));
		
        executeSql(getRestrictedUpdates("PLUSS"));

		// Issued after both SQL batches have run.
		executeSql("commit");   
	}
}
