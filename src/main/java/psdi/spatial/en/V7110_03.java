/*
 * Adds two spatial columns to seven work order and ticket objects, and registers the cron task
 * instance PlusSCreateFeatureInstance with ten parameters taken from maximo.properties. Both
 * happen in init. The cron inserts are built into one list and run in a single executeSql call
 * that ends with a commit. On SQL Server the ids come from maxsequence rows. On other databases
 * they come from sequences, and getSequenceStatement writes the nextval syntax for each database.
 * nativeAddNotNullColumns walks column specs grouped by table, numbers each column and updates its
 * metadata, then hands it to nativeAddNotNullColumnSub. That method adds the column, fills its
 * nulls with a default and makes it NOT NULL.
 */
package psdi.spatial.en;

import java.io.FileInputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeMap;

import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;
import psdi.util.MXProperties;

public class V7110_03 extends AutoUpgradeTemplateIS implements UpgConstants
{

    public V7110_03(Connection c) throws Exception
    {
    	super(c);
    }

    public V7110_03(Connection c, PrintStream l) throws Exception
    {
        super(c, l);
    }
    
    public V7110_03(Connection c, HashMap m, PrintStream l) throws Exception
    {
        super(c, m, l);
    }    

    protected void init() throws Exception {
    	super.init();
        scriptFileName = "V7110_03";
        // Each row gives a target object and its new column, then the source table and column.
        // Seven targets each get both PLUSSISGIS and PLUSSFEATURECLASS: the first four from
        // workorder and the last three from ticket, 14 rows in all.
        newPViewColumns = new String[][] {
        	{"WOACTIVITY", "PLUSSISGIS", "workorder", "PLUSSISGIS"},
        	{"WOACTIVITY", "PLUSSFEATURECLASS", "workorder", "PLUSSFEATURECLASS"},
        	{"WOCHANGE", "PLUSSISGIS", "workorder", "PLUSSISGIS"},
        	{"WOCHANGE", "PLUSSFEATURECLASS", "workorder", "PLUSSFEATURECLASS"},
        	{"WORELEASE", "PLUSSISGIS", "workorder", "PLUSSISGIS"},
        	{"WORELEASE", "PLUSSFEATURECLASS", "workorder", "PLUSSFEATURECLASS"},
        	{"WMASSIGNMENT", "PLUSSISGIS", "workorder", "PLUSSISGIS"},
        	{"WMASSIGNMENT", "PLUSSFEATURECLASS", "workorder", "PLUSSFEATURECLASS"},
        	{"INCIDENT", "PLUSSISGIS", "ticket", "PLUSSISGIS"},
        	{"INCIDENT", "PLUSSFEATURECLASS", "ticket", "PLUSSFEATURECLASS"},
        	{"SR", "PLUSSISGIS", "ticket", "PLUSSISGIS"},
        	{"SR", "PLUSSFEATURECLASS", "ticket", "PLUSSFEATURECLASS"},
        	{"PROBLEM", "PLUSSISGIS", "ticket", "PLUSSISGIS"},
        	{"PROBLEM", "PLUSSFEATURECLASS", "ticket", "PLUSSFEATURECLASS"},
        };
        
        // Load the spatial connection settings from maximo.properties
        Properties mxProperties = MXProperties.loadProperties(new FileInputStream("../../applications/maximo/properties/maximo.properties"), false);
        
        // The statements are collected here so that each database branch runs its whole batch
        // through one executeSql call, with a commit as the last entry.
        ArrayList cronSQLs = new ArrayList();
        
        Statement st = null;
        // Create the feature link cron task instance and its parameters
        try {
        	// SQL Server takes its ids from maxsequence. Every other database type goes to the
        	// else branch, which uses sequence expressions.
        	if (dbIn == DB_SQLSERVER) {
        		// Ids are taken from maxsequence here
        		getSequenceStatement("maxseq");
        		
        		{
        			// The new instance is inserted with active 0 and gets maxreserved + 1 from the
        			// CRONTASKINSTANCE row of maxsequence.
        			cronSQLs.add("insert into crontaskinstance(autoremoval, keephistory, maxhistory, crontaskname, instancename, reloadreqtime, schedule, active, description, crontaskinstanceid, runasuserid, langcode, hasld)" +
        					"select " +
        					"0, 0, 0, " +
        					"'PlusSCreateFeatureLinkCronTask', 'PlusSCreateFeatureInstance', null, '1m,*,*,*,*,*,*,*,*,*', 0," +
        					"'Create assets and locations from GIS', " +
        					"maxreserved + 1 , 'MAXADMIN', 'EN', 0 from maxsequence where tbname = 'CRONTASKINSTANCE' and name = 'CRONTASKINSTANCEID'");

    				// This changes only the CRONTASKINSTANCE row, so it does not affect the ids the
    				// parameter inserts read from the CRONTASKPARAM row.
    				cronSQLs.add("update maxsequence set maxreserved = (select max(crontaskinstanceid) from crontaskinstance) where tbname = 'CRONTASKINSTANCE' and name = 'CRONTASKINSTANCEID'");

        			// All ten parameter inserts read the same CRONTASKPARAM maxreserved value,
        			// which is not changed until after the tenth. The offsets +1 to +10 therefore
        			// give distinct ids: with maxreserved 500, the rows get 501 to 510. A missing
        			// property becomes an empty string, not null.
        			cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid) " +
        					"select " +
        					"'PlusSCreateFeatureLinkCronTask', " +
        					"'PlusSCreateFeatureInstance', " +
        					"'ARCSDEMAPVERSION', " +
        					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcsde.version",""))+"', " +
        					"maxreserved +1" +
        					" from maxsequence where tbname = 'CRONTASKPARAM' and name = 'CRONTASKPARAMID'" 
        					);
        			
        			// The offset must stay one above the previous insert. Reusing an offset would
        			// give two parameter rows the same crontaskparamid.
        			cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid) " +
        					"select " +
        					"'PlusSCreateFeatureLinkCronTask', " +
        					"'PlusSCreateFeatureInstance', " +
        					"'ARCSDEPASSWORD', " +
        					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcsde.password",""))+"', " +
        					"maxreserved +2" +
							" from maxsequence where tbname = 'CRONTASKPARAM' and name = 'CRONTASKPARAMID'" 
        					);
                    
        			cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid) " +
        					"select " +
        					"'PlusSCreateFeatureLinkCronTask', " +
        					"'PlusSCreateFeatureInstance', " +
        					"'ARCSDEUSER', " +
        					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcsde.username",""))+"', " +
        					"maxreserved +3" +
							" from maxsequence where tbname = 'CRONTASKPARAM' and name = 'CRONTASKPARAMID'" 
        					);
        			
        			cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid) " +
        					"select " +
        					"'PlusSCreateFeatureLinkCronTask', " +
        					"'PlusSCreateFeatureInstance', " +
        					"'ARCSDEDATABASE', " +
        					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcsde.database",""))+"', " +
        					"maxreserved +4" +
							" from maxsequence where tbname = 'CRONTASKPARAM' and name = 'CRONTASKPARAMID'" 
        					);
                    
        			cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid) " +
        					"select " +
        					"'PlusSCreateFeatureLinkCronTask', " +
        					"'PlusSCreateFeatureInstance', " +
        					"'ARCSDEINSTANCE', " +
        					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcsde.instance",""))+"', " +
        					"maxreserved +5" +
							" from maxsequence where tbname = 'CRONTASKPARAM' and name = 'CRONTASKPARAMID'" 
        					);

        			cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid) " +
        					"select " +
        					"'PlusSCreateFeatureLinkCronTask', " +
        					"'PlusSCreateFeatureInstance', " +
        					"'ARCSDESERVER', " +
        					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcsde.server",""))+"', " +
        					"maxreserved +6" +
							" from maxsequence where tbname = 'CRONTASKPARAM' and name = 'CRONTASKPARAMID'" 
        					);

        			cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid) " +
        					"select " +
        					"'PlusSCreateFeatureLinkCronTask', " +
        					"'PlusSCreateFeatureInstance', " +
        					"'ARCGISPASSWORD', " +
        					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcgis.password",""))+"', " +
        					"maxreserved +7" +
							" from maxsequence where tbname = 'CRONTASKPARAM' and name = 'CRONTASKPARAMID'" 
        					);
                    
        			cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid) " +
        					"select " +
        					"'PlusSCreateFeatureLinkCronTask', " +
        					"'PlusSCreateFeatureInstance', " +
        					"'ARCGISUSERNAME', " +
        					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcgis.username",""))+"', " +
        					"maxreserved +8" +
							" from maxsequence where tbname = 'CRONTASKPARAM' and name = 'CRONTASKPARAMID'" 
        					);
                    
        			cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid) " +
        					"select " +
        					"'PlusSCreateFeatureLinkCronTask', " +
        					"'PlusSCreateFeatureInstance', " +
        					"'ARCGISSERVER', " +
        					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcgis.server",""))+"', " +
        					"maxreserved +9" +
							" from maxsequence where tbname = 'CRONTASKPARAM' and name = 'CRONTASKPARAMID'" 
							);

        			cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid) " +
        					"select " +
        					"'PlusSCreateFeatureLinkCronTask', " +
        					"'PlusSCreateFeatureInstance', " +
        					"'ARCGISDOMAIN', " +
        					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcgis.domain",""))+"', " +
        					"maxreserved +10" +
							" from maxsequence where tbname = 'CRONTASKPARAM' and name = 'CRONTASKPARAMID'" 
        					);

        			// This must come after all ten inserts. It moves maxreserved to the highest
        			// crontaskparamid, 510 in the example above, so later allocations start past
        			// the new rows.
        			cronSQLs.add("update maxsequence set maxreserved = (select max(crontaskparamid) from crontaskparam) where tbname = 'CRONTASKPARAM' and name = 'CRONTASKPARAMID'");
        			// The commit is the last entry in the batch, so it comes after both
        			// maxsequence updates and all eleven inserts.
        			cronSQLs.add("commit");
        			executeSql(cronSQLs);
        		}

        	} else {
        		// On DB2 this gives "nextval for CRONTASKINSTANCESEQ", and elsewhere
        		// "CRONTASKINSTANCESEQ.nextval". The text is spliced directly into the VALUES
        		// list.
        		String seqStmt = getSequenceStatement("CRONTASKINSTANCESEQ");
        		cronSQLs.add("insert into crontaskinstance(autoremoval, keephistory, MAXHISTORY, crontaskname, instancename, reloadreqtime, schedule, active, description, crontaskinstanceid, runasuserid, langcode, hasld)" +
        				"values(0, 0, 0, 'PlusSCreateFeatureLinkCronTask', 'PlusSCreateFeatureInstance', null, '1m,*,*,*,*,*,*,*,*,*', 0," + 
        				"'Create assets and locations from GIS', " + seqStmt + ", 'MAXADMIN', 'EN', 0 )"
    			);
        		
        		// One expression is shared by all ten parameter inserts. A sequence's nextval is
        		// evaluated on each execution, so each row still gets its own id.
        		seqStmt = getSequenceStatement("crontaskparamseq");
        		cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid)" +
    					"values ('PlusSCreateFeatureLinkCronTask', 'PlusSCreateFeatureInstance', 'ARCSDEMAPVERSION', " +
    					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcsde.version",""))+"', " +
        				seqStmt + ")"
    				);

        		cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid)" +
    					"values ('PlusSCreateFeatureLinkCronTask', 'PlusSCreateFeatureInstance', 'ARCSDEPASSWORD', " +
    					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcsde.password",""))+"', " +
        				seqStmt + ")"
    				);

        		cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid)" +
    					"values ('PlusSCreateFeatureLinkCronTask', 'PlusSCreateFeatureInstance', 'ARCSDEUSER', " +
    					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcsde.username",""))+"', " +
        				seqStmt + ")"
    				);

        		cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid)" +
    					"values ('PlusSCreateFeatureLinkCronTask', 'PlusSCreateFeatureInstance', 'ARCSDEDATABASE', " +
    					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcsde.database",""))+"', " +
        				seqStmt + ")"
    				);

        		cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid)" +
    					"values ('PlusSCreateFeatureLinkCronTask', 'PlusSCreateFeatureInstance', 'ARCSDEINSTANCE', " +
    					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcsde.instance",""))+"', " +
        				seqStmt + ")"
    				);

        		cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid)" +
    					"values ('PlusSCreateFeatureLinkCronTask', 'PlusSCreateFeatureInstance', 'ARCSDESERVER', " +
    					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcsde.server",""))+"', " +
        				seqStmt + ")"
    					);

        		cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid)" +
    					"values ('PlusSCreateFeatureLinkCronTask', 'PlusSCreateFeatureInstance', 'ARCGISPASSWORD', " +
    					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcgis.password",""))+"', " +
        				seqStmt + ")"
    					);

        		cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid)" +
    					"values ('PlusSCreateFeatureLinkCronTask', 'PlusSCreateFeatureInstance', 'ARCGISUSERNAME', " +
    					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcgis.username",""))+"', " +
        				seqStmt + ")"
    					);

        		cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid)" +
    					"values ('PlusSCreateFeatureLinkCronTask', 'PlusSCreateFeatureInstance', 'ARCGISSERVER', " +
    					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcgis.server",""))+"', " +
        				seqStmt + ")"
    					);

        		cronSQLs.add("insert into crontaskparam( crontaskname, instancename, parameter, value, crontaskparamid)" +
    					"values ('PlusSCreateFeatureLinkCronTask', 'PlusSCreateFeatureInstance', 'ARCGISDOMAIN', " +
    					"'"+escapeSql(mxProperties.getProperty("mxe.spatial.arcgis.domain",""))+"', " +
        				seqStmt + ")"
    					);

        		// No maxsequence rows are touched in this branch, because the sequences advance
        		// themselves on each nextval.
        		cronSQLs.add("commit");
        		executeSql(cronSQLs);
        	}
        } catch (Exception ex) {
        	// The exception is rethrown unchanged, so a failure in loading the properties or
        	// running the batch still stops init.
        	throw ex;
        } finally {
	        if(st != null) st.close();
        }
    }
    
    // Doubles single quotes so a value can be placed inside a SQL string literal
    private static String escapeSql(String value) {
    	// A value without quotes passes through unchanged. ab'c becomes ab''c, which the database
    	// reads back as ab'c. A null value would throw, and the property lookups avoid that by
    	// defaulting to an empty string.
    	return value.replace("'", "''");
    }
    
    /**
     * Builds the next-value expression for a sequence. DB2 gets the prefix form and every other
     * database the suffix form, so crontaskparamseq becomes crontaskparamseq.nextval. In the SQL
     * Server branch the result is discarded.
     */
    private String getSequenceStatement(String seqName) {
    	StringBuffer seqSql = new StringBuffer(seqName);
    	if (dbIn == DB_DB2) {
    		return seqSql.insert(0, "nextval for ").toString();
    	} else {
    		return seqSql.append(".nextval").toString();
    	}
    }

    /**
     * Only delegates to the template's process step.
     */
    protected void process() throws Exception {
    	super.process();
    }
    
    // Keeps track of the column number per table, starting from util.getMaxColno,
    // and increments it by one for each added column.
    protected void nativeAddNotNullColumns(String[][] pars) throws Exception {
		
        // prevTable starts empty, so the first row with a non-empty table name always goes through
        // the table checks.
        String prevTable = "";
        int colno = 0;
        // A null array does nothing. Each row holds table, column and default value, and may add a
        // master table and column as elements 3 and 4.
        if(pars != null) {
	        for(int i = 0; i < pars.length; i++) {
		        String par[] = pars[i];
		        final String tableName = par[0];
		        final String colName = par[1];

		        // The existence checks and the colno reset run once for each run of consecutive
		        // rows with the same table, so rows for one table must be adjacent. Only the first
		        // column of a group is checked here; later columns are caught by the check in
		        // nativeAddNotNullColumnSub.
		        if (!tableName.equals(prevTable)) {
		            if (!util.nativeTableExists(tableName)) {
		                throw new Exception("Persistent table "+tableName+" does not exist, cannot add column "+colName+".");
		            }

		            if (util.nativeColumnExists(tableName, colName)) {
		                throw new Exception("Cannot add column " + tableName + "." + colName + " because the native column already exists."
		                    + " Apparently you are rerunning a failed patch.  You must first clean up"
		                    + " or refresh the database.");
		            }

		            // Passes the filter attributeno < 990. If getMaxColno returns 42, the next
		            // three columns of this table get 43, 44 and 45.
		            colno = util.getMaxColno(tableName, false, "attributeno < 990");
		            prevTable = tableName;
		        } 
		          
		        // colno is incremented before use, so the first new column of a table gets the
		        // maximum plus one.
		        colno++;
		        colnoUpdateSub(tableName, colName, colno);
		          
		        // Only five-element rows carry a master column. Rows of any other length skip the
		        // same-as update.
		        if(par.length == 5) {
		            final String masterTableName = par[3];
		            final String masterColName = par[4];  
		            sameasUpdateSub(tableName, colName, masterTableName, masterColName); 
		        }

	          // This runs after the metadata updates for the column. The Sub method then builds
	          // the column from the metadata it reads itself.
	          nativeAddNotNullColumnSub(tableName, colName, par[2]);
	        }
	     }
	}

	/**
	 * Adds one column from its stored attribute metadata, sets every null to defaultValue, then
	 * enforces NOT NULL. defaultValue is spliced into the SQL as given, so a string default must
	 * arrive with its quotes already in place.
	 */
	protected void nativeAddNotNullColumnSub(String tableName, String colName, String defaultValue) throws Exception {
	  	
		HashMap paramItemsMap = null;
	
	  	// Any failure here, including a missing table or column entry, is replaced by the same
	  	// message, and the original cause is dropped.
	  	try {	
	        // $MAXATTRIBUTES is keyed by upper-case column names, which is why both names are
	        // upper-cased before the lookups.
	        TreeMap mxattributes  = (TreeMap)util.getAttributeMeta(tableName.toUpperCase(), false, true, false, false, false, null).get("$MAXATTRIBUTES");
	        paramItemsMap = (HashMap)mxattributes.get(colName.toUpperCase());
			if(paramItemsMap == null) {
				throw new Exception("Count not retrieve metadata for "+tableName+" "+colName+".");
			}
	  	} catch(Exception e) {
			throw new Exception("Count not retrieve metadata for "+tableName+" "+colName+".");
		}
	  	   
	  	String sql1 = null;
	    String sql2 = null;
	    String sql3 = null;
	
	    // A column that already exists raises an exception instead of being skipped, so a rerun
	    // stops here.
	    if(!util.nativeColumnExists(tableName, colName)) {
	      if(dbIn == DB_ORACLE) {
	         sql1 = "alter table " + tableName.toLowerCase() + " add ";
	      } else {
	         sql1 = "alter table " + tableName.toLowerCase() + " add  ";
	      }
	        
	      String columnLine = util.buildColumnLine(paramItemsMap, false, false, false);
	
	      // columnLine is kept because the last branch below uses it again to restate the column.
	      executeSql(sql1 + columnLine);
	        
	      // Committing after the add and again after the update means that if a later step fails,
	      // the earlier ones stay in place.
	      executeSql("commit");
	      // Only null rows are filled. With defaultValue 0, every existing row gets 0, which lets
	      // the NOT NULL step succeed.
	      sql2 = "update " + tableName.toLowerCase() + " set " + colName.toLowerCase() + " = " +defaultValue+ " where "+colName.toLowerCase()+" is null ";
	      executeSql(sql2);
	        
	      executeSql("commit");
	      // Each dbIn value uses its own syntax. When dbIn is 3, a check constraint is added
	      // instead of changing the column itself.
	      if(dbIn == DB_ORACLE) {
	         sql3 = "alter table " + tableName.toLowerCase() + " modify " + colName.toLowerCase() + " not null ";
	      } else 
	          if (dbIn == DB_DB2) {
	        	  
	        	 // The database names the constraint, so each column gets one of its own.
	        	 sql3 = "alter table " + tableName.toLowerCase() + " ADD CHECK ( " + colName.toLowerCase() + " IS NOT NULL ) ";
	        	  
	          } else{
	
	          // This form repeats the full column definition from columnLine and adds not null.
	          sql3 = "alter table " + tableName.toLowerCase() + " alter column " + columnLine + " not null ";
	        }	          
	        
	      // This runs last because the constraint would fail while any null value remained in the
	      // column.
	      executeSql(sql3);
	    }
	    else
	    {
	        throw new Exception("Column "+tableName+"."+colName+" already exists.");
	    }
	  }

    	
}
