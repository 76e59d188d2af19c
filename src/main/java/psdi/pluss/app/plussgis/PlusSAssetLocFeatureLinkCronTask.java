/*
 * Links GIS feature records to Maximo asset and location records on a schedule. init builds the
 * object-to-id-column map and the run-as user; isOKToRun then reads the GISOBJECTS list and the
 * user's sites, and cronAction uses both. cronAction walks the feature-object rows and processes
 * each listed object the user may edit. For one object, processGISObject reads its
 * SPATIAL_<object> relationship, turns the where clause into a column mapping and selects records
 * with MXCREATIONSTATE=1 in the user's sites. Each record links to an existing parent, gets a new
 * parent, or fails and is rolled back to its checkpoint.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.app.system.CrontaskParamInfo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.app.plussgis.helper.LinkUtil;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MXServerRemote;
import psdi.server.SimpleCronTask;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class PlusSAssetLocFeatureLinkCronTask extends SimpleCronTask implements MboConstants
{

	private MXLogger myLogger;
	private String gisObjectsParam;
	/**
	 * The only parameter, GISOBJECTS, is a comma-separated list of GIS object names; it is built
	 * once in the static block and returned by getParameters.
	 */
	private static CrontaskParamInfo[] params = new CrontaskParamInfo[1];
	/**
	 * Maps a parent object name to its unique id column; the GIS record mirrors that id in a
	 * column named "MX" plus the id column, e.g. ASSET gives MXASSETUID.
	 */
	private Map<String, String> objectToUidColumn;
	private UserInfo userInfo;
	/**
	 * Quoted site list from getSiteIdsForCurrentUser, refreshed by each isOKToRun and spliced into
	 * the record query by processGISObject.
	 */
	private String allowedSiteIds;

	static
	{
		params[0] = new CrontaskParamInfo();
		params[0].setName("GISOBJECTS");
		params[0].setDescription("plussfeaturecreatecron", "gisobjects");

	}

	/**
	 * Runs before isOKToRun and cronAction, so userInfo is set before any query or site lookup
	 * uses it.
	 */
	public void init() throws MXException
	{
		super.init();
		myLogger = super.getCronTaskLogger();
		myLogger.info("PlusSAssetLocFeatureLinkCronTask init() called");
		objectToUidColumn = new HashMap();
		objectToUidColumn.put("ASSET", "ASSETUID");
		objectToUidColumn.put("LOCATIONS", "LOCATIONSID");
		objectToUidColumn.put("WORKORDER", "WORKORDERID");
		objectToUidColumn.put("SR", "TICKETUID");
		objectToUidColumn.put("PLUSSSERVICEADDRESS", "PLUSSSERVICEADDRESSID");
		userInfo = getRunasUserInfo();
	}

	/**
	 * Sets allowedSiteIds and gisObjectsParam, which cronAction and processGISObject read without
	 * checking them again; a blank parameter or any exception stops the run.
	 */
	public boolean isOKToRun(MXServerRemote mxserverremote)
	{
		try
		{
			allowedSiteIds = getSiteIdsForCurrentUser();
			gisObjectsParam = super.getParamAsString("GISOBJECTS");

			if (gisObjectsParam == null || gisObjectsParam.trim().length() == 0)
			{
				myLogger.error("GISOBJECTS parameter missing");
				return false;
			}
		}
		catch (Exception exception)
		{
			myLogger.error("PlusSAssetLocFeatureLinkCronTask isOKToRun() ", exception);
			return false;
		}
		myLogger.debug("GISCron.isOKToRun = TRUE");
		return true;
	}

	public void cronAction()
	{
		myLogger.debug("GIS cronAction");

		// Example: " asset, locations" gives ASSET and LOCATIONS, which must match OBJECTNAME
		// exactly because List.contains compares case-sensitively.
		String gisObjects[] = gisObjectsParam.split(",");
		List objects = new ArrayList(gisObjects.length);

		for (String gisObject : gisObjects)
		{
			objects.add(gisObject.trim().toUpperCase());
		}

		try
		{
			// Every feature-object row is read; only those whose OBJECTNAME is still in the list
			// are processed.
			MboSetRemote mboset = MXServer.getMXServer().getMboSet("PLUSSFEATUREOBJECT", userInfo);
			mboset.reset();

			while (mboset.moveNext() != null)
			{
				String objectName = mboset.getString("OBJECTNAME");
				if (objects.contains(objectName))
				{
					// Removing the name means each list entry matches one row, and the names left
					// at the end are the ones with no feature-object row.
					objects.remove(objectName);

					// The object is skipped, with a warning, when the cron user lacks the
					// PLUSS-GISADMIN-<id> option on the parent's application.
					if (!hasLinkAuth(objectName, mboset.getInt("PLUSSFEATUREOBJECTID")))
					{
						myLogger.warn((new StringBuilder()).append("Cron user does not have editing authorization for the object ").append(objectName).append(" on its related application").toString());
						continue;
					}
					if (myLogger.isDebugEnabled())
					{
						myLogger.debug((new StringBuilder()).append("PROCESSING GIS OBJECT: ").append(objectName).toString());
					}

					processGISObject(objectName);

					if (myLogger.isDebugEnabled())
					{
						myLogger.debug((new StringBuilder()).append("GIS OBJECT: ").append(objectName).append(" processed").toString());
					}
				}
			}

			// Whatever is left in the list was not found among the GIS Admin feature objects
			String gisObjectName;
			// The logging sits in the for update clause, so it runs after each body pass, once for
			// each leftover name.
			for (Iterator iterator = objects.iterator(); iterator.hasNext(); myLogger.error((new StringBuilder()).append("GIS object ").append(gisObjectName).append(" not defined on GIS Admin application").toString()))
			{
				gisObjectName = (String)iterator.next();
			}

		}
		catch (RemoteException remoteexception)
		{
			myLogger.error(remoteexception.getMessage(), remoteexception);
		}
		catch (MXException mxexception)
		{
			myLogger.error(mxexception.getMessage(), mxexception);
		}
	}

	/**
	 * Does nothing when the object has no SPATIAL_<object> relationship; otherwise each matching
	 * record is handled and saved on its own.
	 */
	protected void processGISObject(String objectName) throws RemoteException, MXException
	{
		MboSetRemote relationships = MXServer.getMXServer().getMboSet("MAXRELATIONSHIP", userInfo);
		relationships.setQbe(new String[] {
			"CHILD", "NAME"
		}, new String[] {
			objectName, (new StringBuilder()).append("SPATIAL_").append(objectName).toString()
		});
		relationships.setQbeExactMatch(true);
		relationships.reset();
		MboRemote maxrel = relationships.moveFirst();

		if (maxrel == null)
		{
			return;
		}

		String mxObjectName = maxrel.getString("parent");
		// Reads the current row of the set, which is the relationship found by moveFirst.
		String whereClause = relationships.getString("WHERECLAUSE");
		// Used below as parent attribute name to GIS attribute name, with lowercase keys such as
		// siteid, location and assetnum.
		Map linkMapping = LinkUtil.extractColumnMapping(whereClause);
		String siteColumn = (String)linkMapping.get("siteid");
		MboSetRemote mboset = MXServer.getMXServer().getMboSet(objectName, userInfo);

		// When the site list renders as the single entry '&ALL&', no site filter is added.
		if (allowedSiteIds.equals("'&ALL&'"))
		{
			mboset.setWhere("MXCREATIONSTATE=1");
		}
		else
		{
			// Example: site column SITEID and sites 'A','B' give MXCREATIONSTATE=1 and (SITEID in
			// ('A','B') or SITEID is null).
			mboset.setWhere((new StringBuilder()).append("MXCREATIONSTATE=1 and (").append(siteColumn).append(" in (").append(allowedSiteIds).append(") or ").append(siteColumn).append(" is null)").toString());
		}

		myLogger.debug((new StringBuilder()).append("Query to find records: ").append(mboset.getCompleteWhere()).toString());
		mboset.reset();

		myLogger.debug((new StringBuilder()).append("Found ").append(mboset.count()).append(" record(s) to process").toString());

		// A failing record is logged with its OBJECTID and the loop continues. Records already
		// saved stay saved, since each record saves on its own. A failing record's changes are
		// rolled back and the records joined to its transaction dropped, so a later save does
		// not commit them.
		while (mboset.moveNext() != null)
		{
			MboRemote gisRecord = mboset.getMbo();
			try
			{
				// The checkpoint marks the record's state before processing, so a failure can roll
				// back only this record's changes.
				gisRecord.startCheckpoint();
				processGISRecord(gisRecord, mxObjectName, linkMapping);
			}
			catch (Exception ex)
			{
				String id = "";
				try
				{
					// OBJECTID only labels the log entry; if it cannot be read, the id stays empty
					// and the error is still logged.
					id = mboset.getString("OBJECTID");
				}
				catch (Exception ex2)
				{
					myLogger.error("No objectid attribute defined");
				}
				myLogger.error((new StringBuilder()).append("Cron error: ").append(objectName).append(" - ").append(id).append(" - ").append(ex.getMessage()).toString(), ex);
				gisRecord.rollbackToCheckpoint();
				mboset.setMXTransaction(null);
			}
		}
	}

	/**
	 * Builds a quoted list for an SQL IN clause, e.g. sites A and B give 'A','B'. No sites give
	 * '', which names no site.
	 */
	protected String getSiteIdsForCurrentUser() throws RemoteException, MXException
	{
		// The sites come from the run-as user's profile, fetched through any MBO set opened as
		// that user.
		Set siteIds = MXServer.getMXServer().getMboSet("PLUSSFEATUREOBJECT", userInfo).getProfile().getSites();
		StringBuilder sb = new StringBuilder();

		String siteId;
		// The append sits in the for update clause and runs after each site is read, adding a
		// trailing comma every time.
		for (Iterator iterator = siteIds.iterator(); iterator.hasNext(); sb.append("'").append(siteId).append("'").append(","))
		{
			siteId = (String)iterator.next();
		}

		// Drops the last comma, so 'A','B', becomes 'A','B'.
		if (sb.length() > 0)
		{
			sb.deleteCharAt(sb.length() - 1);
		}
		else
		{
			sb.append("''");
		}
		return sb.toString();
	}

	/**
	 * True only when every mapped GIS attribute is non-blank; an empty collection gives true.
	 */
	private boolean hasAttrsSet(Collection mappings, MboRemote gisMbo) throws RemoteException, MXException
	{
		boolean allSet = true;
		String attrName;

		for (Iterator iterator = mappings.iterator(); iterator.hasNext();)
		{
			attrName = (String)iterator.next();

			if (gisMbo.getString(attrName) == null || gisMbo.getString(attrName).trim().length() == 0)
			{
				allSet = false;
			}
		}

		return allSet;
	}

	/**
	 * True only when every mapped GIS attribute is null or blank; an empty collection gives true.
	 */
	private boolean hasNoAttrsSet(Collection mappings, MboRemote gisMbo) throws RemoteException, MXException
	{
		boolean noneSet = true;
		String attrName;

		for (Iterator iterator = mappings.iterator(); iterator.hasNext();)
		{
			attrName = (String)iterator.next();

			if (gisMbo.getString(attrName) != null && gisMbo.getString(attrName).trim().length() != 0)
			{
				noneSet = false;
			}
		}

		return noneSet;
	}

	/**
	 * Any parent other than ASSET or LOCATIONS, including none, means no authorization.
	 */
	protected boolean hasLinkAuth(String gisObjectName, int featureObjectId) throws RemoteException, MXException
	{
		String parentObjectName = getParentObject(gisObjectName);

		if (!parentObjectName.equals("ASSET") && !parentObjectName.equals("LOCATIONS"))
		{
			return false;
		}
		// Example: feature object id 12 gives PLUSS-GISADMIN-12, the same name
		// PlusSFeatureObject.save creates.
		String sigOption = (new StringBuilder()).append("PLUSS-GISADMIN-").append(featureObjectId).toString();
		String appName = "";

		if (parentObjectName.equals("ASSET"))
		{
			appName = "ASSET";
		}
		else
		if (parentObjectName.equals("LOCATIONS"))
		{
			appName = "LOCATION";
		}

		// LOCATIONS maps to the LOCATION application; the option is checked at the run-as user's
		// insert site.
		return MXServer.getMXServer().getMboSet(parentObjectName, userInfo).getProfile().getAppOptionAuth(appName, sigOption, userInfo.getInsertSite());
	}

	protected String getParentObject(String gisObjectName) throws MXException, RemoteException
	{
		MboSetRemote relationships = MXServer.getMXServer().getMboSet("MAXRELATIONSHIP", userInfo);
		relationships.setQbe(new String[] {
			"CHILD", "NAME"
		}, new String[] {
			gisObjectName, (new StringBuilder()).append("SPATIAL_").append(gisObjectName).toString()
		});
		relationships.setQbeExactMatch(true);
		relationships.reset();
		MboRemote relationship = relationships.moveFirst();
		// Without a SPATIAL_ relationship there is no parent, so hasLinkAuth skips the object.
		return relationship == null ? "" : relationship.getString("PARENT");
	}

	/**
	 * Fully mapped records are matched to a parent and fully empty ones get a new parent; a partly
	 * filled record throws, which processGISObject logs and rolls back.
	 */
	protected void processGISRecord(MboRemote gisRecord, String mxObjectName, Map<String, String> linkMapping) throws Exception
	{
		if (hasAttrsSet(linkMapping.values(), gisRecord))
		{
			// Saving the GIS record's set also commits the parent record, whose set joined the
			// same transaction.
			findAndUpdateLink(mxObjectName, gisRecord, linkMapping);
			gisRecord.getThisMboSet().save();
		}
		else
		if (hasNoAttrsSet(linkMapping.values(), gisRecord))
		{
			createMxEntity(mxObjectName, gisRecord, linkMapping);
			gisRecord.getThisMboSet().save();
		}
		else
		{
			throw new Exception("Missing relationship attribute values");
		}
	}

	/**
	 * The parent gets an auto key, and its key and site are written back to the GIS record, so the
	 * GIS side takes Maximo's values.
	 */
	protected void createMxEntity(String mxObjectName, MboRemote gisRecord, Map<String, String> linkMapping) throws RemoteException, MXException
	{
		MboSetRemote newObjectSet = MXServer.getMXServer().getMboSet(mxObjectName, userInfo);
		MboRemote newObject = newObjectSet.add();
		// Joining the GIS record's transaction lets the GIS save commit the new parent and lets a
		// rollback drop it.
		newObjectSet.setMXTransaction(gisRecord.getMXTransaction());
		newObject.setValue("PLUSSFEATURECLASS", gisRecord.getName(), NOACCESSCHECK);
		newObject.setValue("PLUSSISGIS", true);
		newObject.setValue("DESCRIPTION", "GIS Cron Task");
		newObject.generateAutoKey();
		String keyAttribute = "";

		if (mxObjectName.equalsIgnoreCase("LOCATIONS"))
		{
			// The internal type OPERATING is turned into its external LOCTYPE value before it is
			// set.
			newObject.setValue("TYPE", toExternalDefaultValue("LOCTYPE", "OPERATING", newObject));
			keyAttribute = "location";
		}
		else
		if (mxObjectName.equalsIgnoreCase("ASSET"))
		{
			keyAttribute = "assetnum";
		}

		// Example: for LOCATIONS the mapping entry for location names the GIS column that receives
		// the generated location.
		gisRecord.setValue(linkMapping.get(keyAttribute), newObject.getString(keyAttribute));
		gisRecord.setValue(linkMapping.get("siteid"), newObject.getString("SITEID"));
		// Setting 0 keeps the record out of the MXCREATIONSTATE=1 query on later runs.
		gisRecord.setValue("MXCREATIONSTATE", 0);

		String mxIdAttrName = objectToUidColumn.get(newObject.getName());

		// The id is copied only when the GIS object defines the MX-prefixed column.
		if (gisRecord.getThisMboSet().getMboSetInfo().getAttribute((new StringBuilder()).append("MX").append(mxIdAttrName).toString()) != null)
		{
			gisRecord.setValue((new StringBuilder()).append("MX").append(mxIdAttrName).toString(), newObject.getInt(mxIdAttrName));
		}
	}

	/**
	 * Queries the parent with an exact match on each mapped attribute; with no match, it creates
	 * the parent from the GIS values, otherwise it tags the match with the feature class.
	 */
	protected void findAndUpdateLink(String mxObjectName, MboRemote gisRecord, Map<String, String> linkMapping) throws RemoteException, MXException
	{
		MboSetRemote mxObjectSet = MXServer.getMXServer().getMboSet(mxObjectName, userInfo);
		Map.Entry entry;

		// The setQbe call is in the for update clause, so every mapping entry adds one condition
		// after its entry is read.
		for (Iterator iterator = linkMapping.entrySet().iterator(); iterator.hasNext(); mxObjectSet.setQbe((String)entry.getKey(), gisRecord.getString((String)entry.getValue())))
		{
			entry = (Map.Entry)iterator.next();
		}

		mxObjectSet.setQbeExactMatch(true);
		mxObjectSet.reset();
		MboRemote mxObject = mxObjectSet.fetchNext();

		if (mxObject == null)
		{
			MboSetRemote newObjectSet = MXServer.getMXServer().getMboSet(mxObjectName, userInfo);
			MboRemote newObject = newObjectSet.add();
			newObjectSet.setMXTransaction(gisRecord.getMXTransaction());
			newObject.setValue("PLUSSFEATURECLASS", gisRecord.getName(), NOACCESSCHECK);
			newObject.setValue("PLUSSISGIS", true);
			newObject.setValue("DESCRIPTION", "GIS Cron Task");
			newObject.generateAutoKey();
			String keyAttribute = "";

			if (mxObjectName.equalsIgnoreCase("LOCATIONS"))
			{
				newObject.setValue("TYPE", toExternalDefaultValue("LOCTYPE", "OPERATING", newObject));
				keyAttribute = "location";
			}
			else
			if (mxObjectName.equalsIgnoreCase("ASSET"))
			{
				keyAttribute = "assetnum";
			}

			String attrName = linkMapping.get(keyAttribute);
			// The site comes from the GIS record and is set without access checks, validation or
			// actions.
			newObject.setValue("SITEID", gisRecord.getString(linkMapping.get("siteid")), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
			newObject.setValue(keyAttribute, gisRecord.getString(attrName));

			gisRecord.setValue("MXCREATIONSTATE", 0);

			String mxIdAttrName = objectToUidColumn.get(newObject.getName());

			if (gisRecord.getThisMboSet().getMboSetInfo().getAttribute((new StringBuilder()).append("MX").append(mxIdAttrName).toString()) != null)
			{
				gisRecord.setValue((new StringBuilder()).append("MX").append(mxIdAttrName).toString(), newObject.getInt(mxIdAttrName));
			}
		}
		else
		{
			// The existing parent joins the GIS record's transaction so the GIS save also commits
			// the change.
			mxObject.getThisMboSet().setMXTransaction(gisRecord.getMXTransaction());

			// A non-empty feature class is cleared first, and then the GIS record's object name is
			// set.
			if (mxObject.getString("PLUSSFEATURECLASS") != null && mxObject.getString("PLUSSFEATURECLASS").length() != 0)
			{
				mxObject.setValueNull("PLUSSFEATURECLASS");
			}
			mxObject.setValue("PLUSSFEATURECLASS", gisRecord.getName());
			mxObject.setValue("PLUSSISGIS", true);

			String mxIdAttrName = objectToUidColumn.get(mxObject.getName());

			if (gisRecord.getThisMboSet().getMboSetInfo().getAttribute((new StringBuilder()).append("MX").append(mxIdAttrName).toString()) != null)
			{
				gisRecord.setValue((new StringBuilder()).append("MX").append(mxIdAttrName).toString(), mxObject.getInt(mxIdAttrName));
			}

			gisRecord.setValue("MXCREATIONSTATE", 0);
		}
	}

	public CrontaskParamInfo[] getParameters() throws MXException, RemoteException
	{
		return params;
	}

	/**
	 * Converts an internal value to the external one that the data dictionary translator lists for
	 * the attribute's domain on the given record.
	 */
	private String toExternalDefaultValue(String attribute, String internal, MboRemote mbo) throws RemoteException, MXException
	{
		return MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue(attribute, internal, mbo);
	}
}
