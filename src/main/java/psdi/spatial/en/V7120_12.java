/*
 * Upgrade step that resets the parameters of one crontask instance so that it holds a single
 * GISOBJECTS parameter with an empty value. init queues a delete, an insert and a commit in one
 * list and hands the list to executeSql. How the new crontaskparamid is made depends on the
 * database: on SQL Server it is read from the maxsequence row and that row is resynced afterwards,
 * while other databases use a sequence expression from getSequenceStatement.
 */
package psdi.spatial.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;

public class V7120_12 extends AutoUpgradeTemplateIS
	implements UpgConstants
{

   /**
    * The task and instance names are used by both the delete and the insert, so running the step
    * again replaces the row instead of adding a second one.
    */
   private final static String cronTaskName = "PlusSCreateFeatureLinkCronTask";
   private final static String instancename = "PlusSCreateFeatureInstance";

	public V7120_12(Connection dbConnection)
		throws Exception
	{
		super(dbConnection);
	}

	public V7120_12(Connection dbConnection, PrintStream auditFile)
		throws Exception
	{
		super(dbConnection, auditFile);
	}

	public V7120_12(Connection dbConnection, HashMap upgOptions, PrintStream auditFile)
		throws Exception
	{
		super(dbConnection, upgOptions, auditFile);
	}

	@Override
	protected void init() throws Exception
	{
		super.init();

		scriptFileName = "V7120_12";

		// insert the new cron task param attribute

        ArrayList stmts = new ArrayList();
        Statement stmt1  = null;

        try
           {
                 // Removes every parameter of this instance, not only GISOBJECTS, before the
                 // insert.
                 String updateSQL = "delete from crontaskparam where crontaskname='" + cronTaskName + "' and instancename='" + instancename + "'";
                 stmts.add(updateSQL);

                 if ( dbIn == DB_SQLSERVER )
                 {
                         // Insert-select takes maxreserved+1 from the CRONTASKPARAM maxsequence
                         // row; if no such row exists, nothing is inserted.
                         updateSQL = "insert into crontaskparam( crontaskname, instancename, parameter, value, " +
                           "crontaskparamid) select '" + cronTaskName + "', '" +
                                         instancename + "', 'GISOBJECTS', '', " + "maxreserved +1" + " from maxsequence where tbname = 'CRONTASKPARAM' and name = 'CRONTASKPARAMID'";
                         stmts.add(updateSQL);

                         // Runs after the insert, so maxreserved is raised to the id just used.
                         updateSQL = "update maxsequence set maxreserved = (select max(crontaskparamid) from crontaskparam) where tbname = 'CRONTASKPARAM' and name = 'CRONTASKPARAMID'";
                 }
                 else
                 {
                         String nextValue = getSequenceStatement("crontaskparamseq");
                         updateSQL = "insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid)"+
                           "values ('" + cronTaskName + "', '" + instancename + "', 'GISOBJECTS', '', " + nextValue + ")";
                 }

           stmts.add(updateSQL);
           // The commit is queued after the insert and the update.
           stmts.add("commit");
           executeSql(stmts);
       }
       catch (Exception e)
       {
               throw e;
       }
       finally
       {
               if (stmt1 != null)
                       stmt1.close();
       }
	}


	/**
	 * Builds the next-value expression for a sequence: on DB2 "nextval for crontaskparamseq", on
	 * any other database "crontaskparamseq.nextval".
	 */
	private String getSequenceStatement(String sequenceName)
	{
		StringBuffer sb = new StringBuffer(sequenceName);
		if (dbIn == DB_DB2)
			return sb.insert(0, "nextval for ").toString();
		else
			return sb.append(".nextval").toString();
	}

}
