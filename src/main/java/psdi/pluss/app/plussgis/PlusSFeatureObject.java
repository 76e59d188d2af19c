/*
 * Keeps a security option for each GIS feature object in step with the record's life. On the first
 * save of a new record it adds an option named PLUSS-GISADMIN-<id> to the parent object's
 * application and to each application linked to it. It also grants that option to MAXADMIN.
 * Deleting the record removes those options and their grants from the same applications. The
 * parent comes from the SPATIAL_<object> relationship, and the linked applications come from
 * PRODUCTUPDATE rows whose source is spatial. Every option write joins the record's transaction.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;
import java.util.HashSet;

import psdi.app.configure.MaxRelationshipSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.pluss.app.plussgis.helper.SpatialUtil;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusSFeatureObject extends Mbo implements PlusSFeatureObjectRemote
{

	public static final String PLUSS_GISOBJECT_PREFIX = "PLUSS-GISADMIN-";
	private static final String SOURCE_PRODUCT = "spatial";
	
	
	public PlusSFeatureObject(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public void init() throws MXException
	{
		super.init();
	}

	public void modify() throws MXException, RemoteException
	{
		super.modify();
	}

	public void add() throws MXException, RemoteException
	{
		super.add();
	}

	public void appValidate() throws MXException, RemoteException
	{
		super.appValidate();
	}

	public void save() throws RemoteException, MXException
	{
		if(toBeAdded())
		{
			// The id and object name are read from the record as it stands before the save
			// commits.
			MboValueData objectid = getMboValueData("PLUSSFEATUREOBJECTID");
			MboValueData objectname = getMboValueData("OBJECTNAME");
			
			String sOptName = getFormatedKey(objectid.getDataAsInt());
			String sObjectName = objectname.getData();
			
			if(sOptName == null || sObjectName == null)
			{
				return;
			}
			// Example: id 12 gives PLUSS-GISADMIN-12, the name the cron task checks in
			// hasLinkAuth.
			sOptName = (new StringBuilder()).append(PLUSS_GISOBJECT_PREFIX).append(sOptName).toString();
			String message = MXServer.getMXServer().getMessage("plussgisad", "gisad_sigoption_name", MXServer.getMXServer().getBaseLang());
			
			createSpatialSigOptions(sOptName, (new StringBuilder()).append(message).append(" ").append(sObjectName).toString(), sObjectName);
		}
		// A record marked for deletion removes its options before super.save commits.
		if(toBeDeleted())
		{
			delete();
		}

		super.save();
	}
	
	protected void createSpatialSigOptions(String optname, String description, String relatedObjectName)
			throws MXException, RemoteException
		{
			MboSetRemote sigoptionSet = MXServer.getMXServer().getMboSet("SIGOPTION", getUserInfo());
			// The option set joins this record's transaction, so the options commit or roll back
			// with it.
			sigoptionSet.setMXTransaction(getMXTransaction());
			
			String parentObjectName = getParentObjectName(relatedObjectName);
			if (parentObjectName == null)
			{
				return;
			}
			this.addSigOptionMbo(optname, description, 
					SpatialUtil.getAppForObject(parentObjectName), sigoptionSet);
			
			for (String lnkApp : getMergedClonesforApp(SpatialUtil.getAppForObject(parentObjectName)))
			{
				addSigOptionMbo(optname, description, lnkApp, sigoptionSet);
			}
		}
	
	/**
	 * The parent of the SPATIAL_<object> relationship decides which app receives the option.
	 * Without such a relationship it is null: no app receives the option, and delete removes the
	 * option from every app.
	 */
	private String getParentObjectName(String childObjectName)
			throws RemoteException, MXException
		{
			// The relationship set is closed once the parent name is read.
			MaxRelationshipSetRemote relationshipSet = (MaxRelationshipSetRemote) MXServer
					.getMXServer()
					.getMboSet("MAXRELATIONSHIP", getUserInfo());
			relationshipSet.setQbe(
					new String[] { "CHILD", "NAME" },
					new String[] { childObjectName,
							"SPATIAL_" + childObjectName });
			relationshipSet.setQbeExactMatch(true);
			relationshipSet.reset();
			MboRemote relationship = relationshipSet.moveFirst();
			String parentObjectName = relationship == null ? null : relationship.getString("PARENT");
			relationshipSet.close();
			return parentObjectName;
		}

	protected void addSigOptionMbo(String optionName, String description, String app, MboSetRemote set) throws MXException, RemoteException
	{
		MboRemote sigMbo = set.add();
		sigMbo.setValue("APP", app);
		sigMbo.setValue("OPTIONNAME", optionName);
		sigMbo.setValue("DESCRIPTION", description);
		sigMbo.setValue("ESIGENABLED", false);
		sigMbo.setValue("VISIBLE", true);

		// Each new option is granted to the MAXADMIN group in the same application.
		MboRemote auth = sigMbo.getMboSet("APPLICATIONAUTH").add();
		auth.setValue("GROUPNAME", "MAXADMIN");
		auth.setValue("APP", app);
		auth.setValue("OPTIONNAME", optionName);

	}
	
	
	public void delete() throws MXException, RemoteException
	{
		// Example: id 12 gives "12", which becomes PLUSS-GISADMIN-12 below.
		String sOptName = getFormatedKey(getMboValueData("PLUSSFEATUREOBJECTID").getDataAsInt());
		
		if(sOptName == null)
		{
			return;
		}
		
		String parentObjectName = getParentObjectName(getString("OBJECTNAME"));
		sOptName = (new StringBuilder()).append(PLUSS_GISOBJECT_PREFIX).append(sOptName).toString();		
		// The same applications as at creation are used: the parent's application plus its linked
		// ones.
		deleteSigOption(sOptName, SpatialUtil.getAppForObject(parentObjectName));
		
		for (String lnkApp : getMergedClonesforApp(SpatialUtil.getAppForObject(parentObjectName)))
		{
			deleteSigOption(sOptName, lnkApp);
		}
		
		super.delete();
	}
	
	
	protected void deleteSigOption(String optionName, String app) throws MXException, RemoteException
	{
		// Grants are deleted before the option itself, and both joins this record's transaction.
		deleteAppAuths(optionName, app);
		
		MboSetRemote set = MXServer.getMXServer().getMboSet("SIGOPTION", getUserInfo());
		set.setMXTransaction(getMXTransaction());
		
		set.setQbeExactMatch(true);
		set.setQbe("OPTIONNAME", optionName);
		set.setQbe("APP", app);
		set.reset();
		// The delete skips access checks and affects only rows matching both the option name and
		// the application.
		set.deleteAll(NOACCESSCHECK);
	}
	
	
	protected void deleteAppAuths(String optionName, String app) throws MXException, RemoteException
	{
		MboSetRemote authSet = MXServer.getMXServer().getMboSet("APPLICATIONAUTH", getUserInfo());
		authSet.setMXTransaction(getMXTransaction());
		authSet.setQbeExactMatch(true);
		authSet.setQbe("OPTIONNAME", optionName);
		authSet.setQbe("APP", app);
		authSet.reset();
		authSet.deleteAll();
	}
	
	private String getFormatedKey(int key)
	{
		// Converts the id to text, e.g. 7 gives "7".
		return "" + key;
	}

private HashSet<String> getMergedClonesforApp(String app) throws MXException, RemoteException
{
		// Each PRODUCTUPDATE row with source spatial and base attribute equal to the application
		// supplies one linked application in EXTENDATTR.
		MboSetRemote productUpdates = MXServer.getMXServer().getMboSet("PRODUCTUPDATE", getUserInfo());
		productUpdates.setQbeExactMatch(true);
		productUpdates.setQbe("SOURCEPRODUCT", SOURCE_PRODUCT);
		productUpdates.setQbe("BASEATTR", app);
		productUpdates.reset();
		int cnt = productUpdates.count();
		HashSet<String> linkedApps = new HashSet<String>(cnt);
		for(int i = 0; i < cnt; i++)
		{
			MboRemote productUpdate = productUpdates.getMbo(i);
			String extendAttr = productUpdate.getString("EXTENDATTR");
			// The set drops repeated application names.
			linkedApps.add(extendAttr);
		}
		productUpdates.close();

		return linkedApps;
	}


}
