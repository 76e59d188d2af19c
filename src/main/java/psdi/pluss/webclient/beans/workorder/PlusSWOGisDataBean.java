/*
 * Supplies the work order specifics for a GIS map data bean built on GISDataBean: the show-related
 * actions it offers, loading of the locations and assets related to a work order, the caller
 * label, and autolocate of the current record. getShowRelatedActions adds two action codes.
 * getRelatedRecords and getRelatedRecordsUID match the current action against those codes,
 * ignoring case, to pick the loader, title, message and id attribute. Each loader reads the work
 * order by unique id from a WORKORDER set opened with the app bean's user info and collects the
 * unique ids found through one relationship. It closes that set before returning.
 */
package psdi.pluss.webclient.beans.workorder;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.common.action.ShowRelatedAction;
import psdi.pluss.util.SpatialLogger;
import psdi.pluss.webclient.beans.common.GISDataBean;
import psdi.pluss.webclient.beans.common.autolocate.AutolocateDataBeanUtils;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.util.MXException;
import psdi.webclient.system.session.WebClientSession;

public class PlusSWOGisDataBean extends GISDataBean {

	public PlusSWOGisDataBean() {
		SpatialLogger.getLogger().debug("PlusSWOGisDataBean instantiated");
	}

	/**
	 * Keys and values of the entries added by getShowRelatedActions; only the value codes
	 * "Locations" and "Assets" are compared with the current action.
	 */
	private String relatedLocationActionName = "PlusSWO.Location";
	private String relatedAssetActionName = "PlusSWO.Asset";
	
	private String relatedLocationAction = "Locations";
	private String relatedAssetAction = "Assets";

	/**
	 * Adds the two work order entries to the parent's map, so the parent's actions remain; an
	 * equal key from the parent would be overwritten.
	 */
	public HashMap<String, String> getShowRelatedActions() {
		HashMap<String, String> hm = super.getShowRelatedActions();
		hm.put(relatedLocationActionName, relatedLocationAction);
		hm.put(relatedAssetActionName, relatedAssetAction);
		
		return hm;
	}

	@SuppressWarnings("rawtypes")
	public HashMap getRelatedRecords(ShowRelatedAction sra) throws MXException, RemoteException {

		HashMap hm = null;
		String currentAction = sra.getCurrentAction();
		if (relatedAssetAction.equalsIgnoreCase(currentAction)) {
			hm = getRelatedAssets(sra);
			sra.setRelatedRecordTitle("General.Assets");
			sra.setErrorMessage("no_asset_related_to_wo");
		}

		if (relatedLocationAction.equalsIgnoreCase(currentAction)) {
			hm = getRelatedLocations(sra);
			sra.setRelatedRecordTitle("General.Locations");
			sra.setErrorMessage("no_location_related_to_wo");
		}
		
		return hm;
	}

	/**
	 * Gives MXASSETUID for "Assets" and MXLOCATIONSID for "Locations", ignoring case; any other
	 * action gives null.
	 */
	public String getRelatedRecordsUID(ShowRelatedAction sra) {
		String idAttribList = null;

		String currentAction = sra.getCurrentAction();
		if (relatedAssetAction.equalsIgnoreCase(currentAction)) {
			idAttribList = "MXASSETUID";
		}
		
		if (relatedLocationAction.equalsIgnoreCase(currentAction))
		{
			idAttribList="MXLOCATIONSID";
		}
		
		return idAttribList;
	}

	@SuppressWarnings("rawtypes")
	private HashMap getRelatedLocations(ShowRelatedAction showRelatedAction) throws MXException, RemoteException
	{
		HashMap resultHashMap = null;
		String workorderId = showRelatedAction.getIdField();
		long lwo = Long.parseLong(workorderId);
		MboSetRemote wosr = MXServer.getMXServer()
				.getMboSet("WORKORDER",app.getAppBean().getMbo().getUserInfo());
		MboRemote wo = wosr.getMboForUniqueId(lwo);
		if (SpatialLogger.getLogger().isDebugEnabled())
			SpatialLogger.getLogger().debug("Get related locations for workorderid=" + workorderId);
		MboSetRemote locs = wo.getMboSet("PLUSSRELATEDLOC");
		int c = locs.count();
		if (SpatialLogger.getLogger().isDebugEnabled())
		{
			SpatialLogger.getLogger().debug("Found " + c + " records");
			SpatialLogger.getLogger().debug("Relationship whereclause: " + locs.getCompleteWhere());		
		}
	    
		// The map exists only when rows were found, so a work order with no related locations
		// yields null. Otherwise each location's unique id is both key and value, e.g. ids 7 and 9
		// give {7=7, 9=9}.
		if (c> 0) {
			resultHashMap = new HashMap();
		}
		
		for (int i = 0; i < c; i++) {
			MboRemote loc = locs.getMbo(i);			
	        Long key = loc.getUniqueIDValue();
	         resultHashMap.put(key, key);
		}
		
		// Closed once the ids are copied out; the returned map holds only Long values.
		wosr.close();
		return resultHashMap;

	}
	
	@SuppressWarnings("rawtypes")
	private HashMap getRelatedAssets(ShowRelatedAction showRelatedAction) throws MXException, RemoteException {
		HashMap resultHashMap = null;
		String workorderId = showRelatedAction.getIdField();
		long lwo = Long.parseLong(workorderId);
		MboSetRemote wosr = MXServer.getMXServer()
				.getMboSet("WORKORDER",app.getAppBean().getMbo().getUserInfo());
		MboRemote wo = wosr.getMboForUniqueId(lwo);
		if (SpatialLogger.getLogger().isDebugEnabled())
			SpatialLogger.getLogger().debug("Get related assets for workorderid=" + workorderId);
		MboSetRemote assets = wo.getMboSet("PLUSSRELATEDASSET");
		int count = assets.count();
		if (SpatialLogger.getLogger().isDebugEnabled()) {
			SpatialLogger.getLogger().debug("Found " + count + " records");
			SpatialLogger.getLogger().debug("Relationship whereclause: " + assets.getCompleteWhere());		
		}
	    
		if (count> 0) {
			resultHashMap = new HashMap();
		}
		
		for (int i = 0; i < count; i++) {
			MboRemote asset = assets.getMbo(i);
			
	        Long key = asset.getUniqueIDValue();
	         resultHashMap.put(key, key);
		}
		
		wosr.close();
		return resultHashMap;
	}
	
	
	@SuppressWarnings("rawtypes")
	private HashMap getRelatedWOs(ShowRelatedAction showRelatedAction) throws MXException, RemoteException {
		HashMap resultHashMap = null;
		String workorderId = showRelatedAction.getIdField();
		long lwo = Long.parseLong(workorderId);
		MboSetRemote wosr = MXServer.getMXServer()
				.getMboSet("WORKORDER",app.getAppBean().getMbo().getUserInfo());
		MboRemote wo = wosr.getMboForUniqueId(lwo);
		if (SpatialLogger.getLogger().isDebugEnabled())
			SpatialLogger.getLogger().debug("Get related Wos for workorderid=" + workorderId);
		MboSetRemote wos = wo.getMboSet("PLUSSRELATEDWO");
		int c = wos.count();
		if (SpatialLogger.getLogger().isDebugEnabled())
		{
			SpatialLogger.getLogger().debug("Found " + c + " records");
			SpatialLogger.getLogger().debug("Relationship whereclause: " + wos.getCompleteWhere());		
		}
	    
		if (c >   0) {
			resultHashMap = new HashMap();
		}
		
		for (int i = 0; i < c; i++) {
			MboRemote womb = wos.getMbo(i);			
	        Long key = womb.getUniqueIDValue();
	         resultHashMap.put(key, key);
		}
		
		wosr.close();
		return resultHashMap;

	}

	
	@SuppressWarnings("rawtypes")
	private HashMap getRelatedSRs(ShowRelatedAction showRelatedAction) throws MXException, RemoteException {
		HashMap resultHashMap = null;
		String workorderId = showRelatedAction.getIdField();
		long lwo = Long.parseLong(workorderId);
		MboSetRemote wosr = MXServer.getMXServer()
				.getMboSet("WORKORDER",app.getAppBean().getMbo().getUserInfo());
		MboRemote wo = wosr.getMboForUniqueId(lwo);
		if (SpatialLogger.getLogger().isDebugEnabled())
			SpatialLogger.getLogger().debug("Get related wos for workorderid=" + workorderId);
		MboSetRemote srs = wo.getMboSet("PLUSSRELATEDSR");
		int c = srs.count();
		if (SpatialLogger.getLogger().isDebugEnabled())
		{
			SpatialLogger.getLogger().debug("Found " + c + " records");
			SpatialLogger.getLogger().debug("Relationship whereclause: " + srs.getCompleteWhere());		
		}
	    
		if (c > 0) {
			resultHashMap = new HashMap();
		}
		
		for (int i = 0; i < c; i++) {
			MboRemote womb = srs.getMbo(i);			
	        Long key = womb.getUniqueIDValue();
	         resultHashMap.put(key, key);
		}
		
		wosr.close();
		return resultHashMap;

	}
	

	@Override
	public String getAppName() {
		return "AppName.WorkOrder";
	}
	

	@Override
	public void setupBean(WebClientSession session) {
		super.setupBean(session);
		structureChangedEvent(getParent());
	}

	@Override
	public HashMap<String, String> getCallerData(String uid) throws MXException, RemoteException {
	    HashMap<String, String> m = new HashMap<String, String>();
	    MboSetRemote ms = MXServer.getMXServer().getMboSet("WORKORDER", app.getAppBean().getMbo().getUserInfo());
	    try {
	        MboRemote wo = ms.getMboForUniqueId(Long.parseLong(uid));
	    
	        m.put("MAINFIELDNAME", "General.WO");
	        m.put("MAINFIELDVALUE", wo.getString("WONUM"));
	    } finally {
	        ms.close();
	    }
		return m;
	}

	@Override
	protected MboRemote processAutolocateUpdateGisList(MboRemote mbo) throws Exception {
		AutolocateDataBeanUtils autolocDataBeanUtils = new AutolocateDataBeanUtils();
		return autolocDataBeanUtils.autoLocateEntity(mbo, "WOPRIMARYASSET", "WOPRIMARYASSET", "PLUSSSERVICEADDRESS");
	}
	
	/**
	 * Autolocate enablement is read through the MAXVARS service. When it is off, or
	 * isRecordLinked() is true, the base display runs and processMapCommandQueue is then called,
	 * in that branch only. Otherwise the autolocated form of the parent's current work order
	 * builds a show-current command.
	 */
	public void showCurrentRecord() throws RemoteException, MXException {
		AutolocateDataBeanUtils autolocDataBeanUtils = new AutolocateDataBeanUtils();
		MaxVarServiceRemote mv = (MaxVarServiceRemote)getMXSession().lookup("MAXVARS");
		if (!autolocDataBeanUtils.isAutolocateEnabled(mv) || isRecordLinked()) {			
			super.showCurrentRecord();
			processMapCommandQueue();
		} 
		else {
			createShowCurrentAutolocateCommand(autolocDataBeanUtils.autoLocateEntity(parent.getMbo(), "WOPRIMARYASSET", "WOPRIMARYASSET", "PLUSSSERVICEADDRESS"), parent.getMbo());
		}
	}

}
