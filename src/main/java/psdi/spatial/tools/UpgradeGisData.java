/*
 * Command-line tool that, for the single GIS object named with -o, copies values from each linked
 * parent record into the GIS record and marks the parent with the feature class and a GIS flag.
 * main parses the flags and calls process, which opens an MXSession and then processGISObject.
 * processGISObject checks that the object is registered in PLUSSFEATUREOBJECT and finds its
 * SPATIAL_ relationship. It builds a column mapping from that relationship's where clause and
 * hands every GIS record with a non-null MX<uid> value to processGISRecord. Messages go to a
 * caller-supplied PrintStream, or otherwise to a timestamped log file that is opened on the first
 * message and closed when process ends.
 */
package psdi.spatial.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URL;
import java.rmi.ConnectException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXSession;

public class UpgradeGisData 
{
	/**
	 * Stream supplied by the caller to receive output instead of the log file
	 */
	private PrintStream printStream = null;
	
	/**
	 * Set by the -v flag; when false, logDebugMessage writes nothing.
	 */
	private boolean debug = false;
	
	///--------------------------------------------
	/// Fields for creating a log file
	///--------------------------------------------
 	File msFile = null;
 	/**
 	 * Opened by setupLogfile and closed in the finally block of process.
 	 */
 	FileOutputStream fo = null;
 	PrintStream out = null;
	
	/**
	 * Maps a parent object name to its unique-id column. GIS records hold that id in a column with
	 * the same name prefixed by "MX". The map is filled by setUidColumnMapping at the start of
	 * process.
	 */
	private static Map<String, String> objectToUidColumn;

	private MXSession mxSession;
	
	public static void main(String[] args) 
	{
		System.out.println("\nMAXIMO Tools - Upgrade Gis Data from 7.1 to 7.1.1 Utility - v1.0");
	    // setting default value
	    String username = "maxadmin";
	    String password = "maxadmin";
	    String host = "localhost";
	    String gisObjectName = null;
	    
	    UpgradeGisData tool = new UpgradeGisData();
	    
	    if (args.length == 0) 
	    {
	    	tool.printHelp();
	    	return;
	    }
	    
	    try { 
		    for (int i = 0; i < args.length; i++) 
		    {
		    	// Option letter is the second character, lowercased, and the value is everything
		    	// after it, so "-Hserver1" sets host to "server1". An argument shorter than two
		    	// characters makes substring throw, which is caught below and exits with status 1.
		    	char argument = args[i].substring(0, 2).toLowerCase().charAt(1);
		    	String value = args[i].substring(2);
		    	switch (argument) 
		    	{
		    		case 'v':
		    			tool.setDebug(true);
		    			break;
		    		case 'u':
		    			username = value;
		    			break;
		    		case 'p':
		    			password = value;
		    			break;
		    		case 'h':
		    			host = value;
		    			break;
		    		case 'o':
		    			gisObjectName = value.toUpperCase();
		    			break;
		    		// An unrecognised letter prints usage and exits with status 1 before any
		    		// processing.
		    		default:
		    			tool.printHelp();
		    			System.exit(1);
		    			break;
		    	}
		    }
		    
		    // Without -o nothing is processed, yet the tool still exits with status 0.
		    if (gisObjectName != null) 
		    {
		    	tool.process(username, password, host, gisObjectName);
		    }
	    } catch (Throwable e) {
	    	e.printStackTrace();
	    	System.exit(1);
	    }
		
		System.exit(0);
	}

	public void process(String username, String password, String host, String gisObjectName) throws Exception 
	{
		try 
		{
			// The password is masked in the log.
			logDebugMessage("username=" + username + ", password=********, host=" + host + ", gisObjectName=" + gisObjectName);
			// Must run before processGISObject, which reads objectToUidColumn.
			setUidColumnMapping();
			mxSession = MXSession.getSession();
		    mxSession.setUserName(username);
		    mxSession.setPassword(password);
		    mxSession.setHost(host);
		    
		    logMessage("Connecting to (" + mxSession.getHost() + "/" + mxSession.getServer() + ") as " + mxSession.getUserName());
		    mxSession.connect();
		    logDebugMessage("BEGIN Processing...");
		    processGISObject(mxSession, gisObjectName);
		} catch (ConnectException e) 
		{
			logMessage("Error connect to Maximo server. Please make sure maximo server is running and provide appropiate connection propertues");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			PrintWriter writer = new PrintWriter(bos, true);
            e.printStackTrace(writer);
            logMessage(bos.toString());
			throw e;
		} catch (Exception e) 
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(bos, true);
            e.printStackTrace(writer);
            logMessage(bos.toString());
			throw e;
		} finally 
		{
			// Closes the log file streams; when a PrintStream was supplied instead, they are still
			// null and nothing is closed.
			logDebugMessage("DONE Processing.");
			if (fo != null) 
			{
				fo.flush();
 				fo.close();
			}
			if (out != null) 
			{
				out.flush();
 				out.close();
			}
		}
	}

	private void processGISObject(MXSession mxSession, String gisObjectName) throws Exception 
	{
		MboSetRemote ftSet = mxSession.getMboSet("PLUSSFEATUREOBJECT");
		ftSet.setQbeExactMatch(true);
		ftSet.setQbe("OBJECTNAME", gisObjectName);
		ftSet.reset();
		// Zero or several exact matches on OBJECTNAME both stop processing.
		if (ftSet.count() != 1) {
			logMessage("GIS object " + gisObjectName + " not registered in GIS ADMIN. Please register " + gisObjectName + "  in GIS ADMIN before running the tool.");
			return;
		}
		MboSetRemote moSet = mxSession.getMboSet("MAXRELATIONSHIP");
		// Finds the relationship whose child is the GIS object and whose name is SPATIAL_ plus
		// that object; the first match is used, and none ends processing silently.
		moSet.setQbe(new String[]{"CHILD", "NAME"}, new String[]{gisObjectName, "SPATIAL_" + gisObjectName});
		moSet.reset();
		MboRemote relationship = moSet.moveFirst();
		if (relationship == null) return;
		
		String parentName = relationship.getString("parent");
		// A parent not in the map gives a null uidField, so muidField becomes "MXnull" and the
		// attribute check below stops with a message.
		String uidField = objectToUidColumn.get(parentName);
		String muidField = "MX" + uidField;
		// The relationship's where clause supplies the parent-to-GIS column pairs used for every
		// record.
		Map<String, String> columnMapping = extractColumnMapping(moSet.getString("WHERECLAUSE"));
		//get gis object
		MboSetRemote gisSet = mxSession.getMboSet(gisObjectName);
		if (gisSet.getMboSetInfo().getAttribute(muidField) == null) 
		{
			logMessage("GIS object " + gisObjectName + " does not have " + muidField + "  column.");
			return;
		}
		// Only GIS records that hold a parent id are processed.
		gisSet.setWhere(muidField + " is not null");
		gisSet.reset();
		int n2Process = gisSet.count();
		logMessage("Found " + n2Process + " record(s) to process");
		// The count is taken once and the records are read by index.
		for (int i = 0; i < n2Process; i++) 
		{
			MboRemote gis = gisSet.getMbo(i);
			// A failing record is logged with its OBJECTID and the loop goes on; the full stack
			// trace appears only in debug mode.
			try 
			{
				processGISRecord(gis, parentName, columnMapping, gisObjectName);
			}catch (Exception e) 
			{
				String oId = "";
				try 
				{
					oId = gis.getString("OBJECTID");
				} 
				catch (Exception error) 
				{
					logMessage("No objectid attribute!");
				}
				logMessage("Error: " + gisObjectName + " - "  + oId + " - " + e.getMessage());
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				PrintWriter writer = new PrintWriter(bos, true);
	            e.printStackTrace(writer);
	            logDebugMessage(bos.toString());
			}
		}
		
	}

	private void processGISRecord(MboRemote gis, String parentName, Map<String, String> columnMapping, String gisObjectName) throws Exception 
	{
		// Looks up the parent whose uid column exactly equals the GIS record's MX<uid> value,
		// through a set obtained under the name "TEST".
		MboSetRemote parentSet = gis.getMboSet("TEST", parentName);
		String uidField = objectToUidColumn.get(parentName);
		String muidField = "MX" + uidField;
		parentSet.setQbeExactMatch(true);
		parentSet.setQbe(uidField, gis.getString(muidField));
		parentSet.reset();
		// When no parent matches, the link is reported as broken and the record is left unchanged.
		MboRemote parent = parentSet.fetchNext();
		if (parent == null) 
		{
			logMessage("Broken link for  GIS Object " + gis.getName() + " " + muidField +"=" + gis.getInt(muidField) + " No corresponding " + parentName + " found.");
			return;
		}
		
		// Each entry's key is a parent attribute and its value is a GIS attribute; values are
		// copied as strings.
		for (Map.Entry<String, String> entry: columnMapping.entrySet()) 
		{
			String pName = entry.getKey();
			String gName = entry.getValue();
			gis.setValue(gName, parent.getString(pName));
		}
		// Both parent fields are set without access checks, validation or actions.
		parent.setValue("PLUSSFEATURECLASS", gisObjectName, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		parent.setValue("PLUSSISGIS", true, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		gis.getThisMboSet().save();
		logDebugMessage("GIS Object " + gisObjectName + " for " + muidField + "=" + gis.getString(muidField) + " updated.");
	}

	/**
	 * Builds a new map on each call, holding four parent-to-uid-column entries.
	 */
	private static void setUidColumnMapping() 
	{
		objectToUidColumn = new HashMap<String, String>();
		objectToUidColumn.put("ASSET", "ASSETUID");
		objectToUidColumn.put("LOCATIONS", "LOCATIONSID");
		objectToUidColumn.put("WORKORDER", "WORKORDERID");
		objectToUidColumn.put("SR", "TICKETUID");
	}
	
	/**
	 * Matches "word = word" where either side may begin with a colon, as in a bind variable.
	 */
	private static final Pattern pattern = Pattern.compile("(:?\\w+)\\s*=\\s*(:?\\w+)");
	/**
	 * Keeps only pairs where one side is a bind variable, mapping the bind name to the other side,
	 * both lowercased: "PLUSSASSETNUM = :assetnum" gives assetnum to plussassetnum. When both
	 * sides are bind variables, the right side keeps its colon, and a repeated bind name keeps its
	 * last pair.
	 */
	public static Map<String, String> extractColumnMapping(final String whereClause) 
	{
		Matcher m = pattern.matcher(whereClause);
		Map<String, String> ret = new HashMap<String, String>();
		while (m.find()) 
		{
			String f1 = m.group(1).toLowerCase();
			String f2 = m.group(2).toLowerCase();
			if (f1.startsWith(":")) 
			{
				ret.put(f1.substring(1).toLowerCase(), f2.toLowerCase());
			} 
			else if (f2.startsWith(":")) 
			{
				ret.put(f2.substring(1).toLowerCase(), f1.toLowerCase());
			}
		}
		return ret;
	}
	
	/**
	 * method to output messages, either to the supplied print stream or, by default,
	 * to a log file
	 * 
	 * @param msg
	 * @throws Exception
	 */
	public void logMessage(String msg) throws Exception
	{
		// The log file is created lazily on the first message when no PrintStream was set.
		if (printStream == null) 
		{
			if (msFile == null) 
			{
				setupLogfile();
			}
			out.println(new Date().toString() + "  " + msg);
		} else 
		{
			printStream.println(new Date().toString() + "  " + msg);
		}
	}
	
	/**
	 * Creates the file <root>/log/<timestamp name> and overwrites any existing file of that name.
	 * mkdir creates only the last directory level, and a failure is just printed, so opening the
	 * stream then throws when the directory is missing.
	 */
	public void setupLogfile() throws Exception
	{	
		try
		{
			//--------------------------------------------------------
			// Create the Maximo log directory
			//--------------------------------------------------------			
			String rootPath = getRootDirectory();		

			String logPath = rootPath + File.separator + "log";
			File pdir = new File(logPath);
			if (!pdir.exists() || !pdir.isDirectory())
			{
				pdir.mkdir();
			}

			//--------------------------------------------------------
			// Confirm that the log directory is available 
			//--------------------------------------------------------				
			if (!pdir.exists() || !pdir.isDirectory())
			{
				System.out.println("Could not create log directory " + logPath);
			}

			//--------------------------------------------------------
			// Create the log file
			//--------------------------------------------------------
						
			String logFileName = getErrorFileName();
			String logFile = logPath + File.separator + logFileName;
			
			msFile = new File(logFile);
			fo = new FileOutputStream(logFile, false);
			out = new PrintStream(fo);
		}
		catch (Exception e)
		{
			throw e;
		}	 
	}
	
	public String getErrorFileName() throws Exception
	{

		String filename = null;
		GregorianCalendar ld = null;				

		try
		{
			ld = new GregorianCalendar();
			// Calendar months start at 0, hence the +1, and each field below 10 gets a leading
			// zero, so month index 2 becomes "03" and minute 7 becomes "07", giving upgradegisdata
			// followed by yyyyMMddHHmmss and .log.
			filename = "upgradegisdata" + 
				ld.get(ld.YEAR) + 
				(ld.get(ld.MONTH) +1 < 10 ? "0"+ (ld.get(ld.MONTH)+1) : "" + (ld.get(ld.MONTH)+1))  + 
				(ld.get(ld.DAY_OF_MONTH) < 10 ? "0" + ld.get(ld.DAY_OF_MONTH) : "" + ld.get(ld.DAY_OF_MONTH) ) + 
				(ld.get(ld.HOUR_OF_DAY) < 10 ? "0" + ld.get(ld.HOUR_OF_DAY) : "" + ld.get(ld.HOUR_OF_DAY) ) + 
				(ld.get(ld.MINUTE) < 10 ? "0" + ld.get(ld.MINUTE) : "" + ld.get(ld.MINUTE)  ) + 
				(ld.get(ld.SECOND) <10  ? "0" + ld.get(ld.SECOND) : "" + ld.get(ld.SECOND)  ) + 
				".log";

		}
		catch (Exception e)
		{
			throw e;
		}
		return filename;
	}
	
	/**
	 * log the message only if in debug mode
	 * @param msg
	 * @throws Exception
	 */
	public void logDebugMessage(String msg) throws Exception
	{
		if (isDebug()) logMessage(msg);
	}
	
	/**
	 * Uses the classpath root URL, turns %20 into spaces and drops the first character, falling
	 * back to user.dir when there is no usable URL. A path containing "/" gets a leading separator
	 * and loses a trailing one: "/opt/app/classes/" becomes "opt/app/classes/", then
	 * "/opt/app/classes".
	 */
	public String getRootDirectory() throws Exception
	{
		String pathString = null;

		try 
		{
			URL url = this.getClass().getResource("/");
			if (url != null) {
				String filePath = url.getFile().replaceAll("%20", " ");
				if (filePath != null && filePath.length() > 1) {
					pathString = filePath.substring(1);
				}
			}
			if (pathString == null)
				pathString = System.getProperty("user.dir");
		}
		catch (Exception e)
		{
			throw e;
		}

		if (pathString.indexOf("/") > -1)
		{
			if (!pathString.startsWith(File.separator))
			{
				pathString = File.separator + pathString;
			}
			if (pathString.endsWith(File.separator))
			{
	    			int pos = pathString.length() - 1;
	    			pathString = pathString.substring(0, pos);
	    		}
		}
		return pathString;		
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isDebug() {
		return debug;
	}

	/**
	 * Once set, logMessage writes here and no log file is created.
	 */
	public void setPrintStream(PrintStream printStream) {
		this.printStream = printStream;
	}
	
	/**
	 * Usage text printed for no arguments or an unknown flag.
	 */
	private void printHelp() 
	{
		System.out.println("upgradegisdata Usage:");
		System.out.println("       -o<Gis Object> [-h<MXServer host name>] ");
		System.out.println("       [-u<Maximo user name>] [-p<Maximo password>] [-v]  ");
		System.out.println("---------------------------+------------------------------------------------");
		System.out.println("-o<Gis Object>             |Gis object to be upgraded");
		System.out.println("-h<MXServer host name>     |MXServer hostname (default=localhost)");
		System.out.println("-u<Maximo user name>       |Maximo user name (default=maxadmin");
		System.out.println("-p<Maximo password >       |Maximo password (default=maxadmin");
		System.out.println("-v                         |Output debug message");
		System.out.println("");
	}
}
