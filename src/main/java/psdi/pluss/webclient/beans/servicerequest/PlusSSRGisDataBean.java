/*
 * Supplies the service request specifics for a GIS map data bean built on GISDataBean: which
 * show-related actions it offers, how records related to a ticket are loaded, the caller label,
 * and how autolocate places the current record. A show-related request goes through
 * getRelatedRecords, which matches the action's current code against the three codes added in
 * getShowRelatedActions. It then loads the ticket by unique id from an SR set opened with the app
 * bean's user info and collects the unique ids reached through a relationship.
 * getRelatedRecordsUID names the id attribute for the same codes, and each lookup closes its own
 * SR set before returning.
 */
package psdi.pluss.webclient.beans.servicerequest;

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

public class PlusSSRGisDataBean extends GISDataBean {

	public PlusSSRGisDataBean() {
		SpatialLogger.getLogger().debug("PlusSSRGisDataBean instantiated");
	}

	/**
	 * The ...ActionName fields are the keys and the matching ...Action fields the values that
	 * getShowRelatedActions adds to the parent's map; only the values are compared with the
	 * current action, ignoring case.
	 */
	private String relatedAssetsActionName = "PlusSSR.Asset";
	private String relatedWOActionName = "PlusSSR.WO";
	private String relatedLOCActionName = "PlusSSR.LOC";
	
	private String relatedAssetsAction = "Asset";
	private String relatedWOAction = "WO";
	private String relatedLOCAction = "LOC";

	/**
	 * Adds the three SR entries to the map the parent returns, so its entries stay available; an
	 * equal key from the parent would be replaced.
	 */
	public HashMap<String, String> getShowRelatedActions() {
		HashMap<String, String> hm = super.getShowRelatedActions();
		hm.put(relatedAssetsActionName, relatedAssetsAction);
		hm.put(relatedWOActionName, relatedWOAction);
		hm.put(relatedLOCActionName, relatedLOCAction);
		return hm;

	}

	/**
	 * These are separate ifs rather than else-if, but the three codes differ, so at most one
	 * matches. For example, a current action of "loc" matches "LOC", loads locations, and sets the
	 * title key General.Locations and the empty-result message key no_location_related_to_sr. An
	 * unmatched action sets nothing and returns null.
	 */
	public HashMap getRelatedRecords(ShowRelatedAction sra) throws MXException, RemoteException {

		HashMap hm = null;
		String currentAction = sra.getCurrentAction();
		if (relatedAssetsAction.equalsIgnoreCase(currentAction)) {
			hm = getRelatedAssets(sra);
			sra.setRelatedRecordTitle("General.Assets");
			sra.setErrorMessage("no_asset_related_to_sr");
		}

		if (relatedLOCAction.equalsIgnoreCase(currentAction)) {
			hm = getRelatedLocations(sra);
			sra.setRelatedRecordTitle("General.Locations");
			sra.setErrorMessage("no_location_related_to_sr");
		}
		if (relatedWOAction.equalsIgnoreCase(currentAction)) {
			hm = getRelatedWOs(sra);
			sra.setRelatedRecordTitle("General.WOs");
			sra.setErrorMessage("no_wo_related_to_sr");
		}
		
		return hm;
	}

	/**
	 * Gives the id attribute name that goes with getRelatedRecords for the same action, so "WO"
	 * gives MXWORKORDERID; any other action gives null.
	 */
	public String getRelatedRecordsUID(ShowRelatedAction sra) {
		String idAttribList = null;

		String currentAction = sra.getCurrentAction();
		if (relatedAssetsAction.equalsIgnoreCase(currentAction)) {
			idAttribList = "MXASSETUID";
		}
		
		if (relatedLOCAction.equalsIgnoreCase(currentAction))
		{
			idAttribList="MXLOCATIONSID";
		}
		
		if (relatedWOAction.equalsIgnoreCase(currentAction))
		{
			idAttribList="MXWORKORDERID";
		}
		return idAttribList;
	}

	/**
	 * The action's id field is parsed as the ticket's unique id, so a non-numeric value raises
	 * NumberFormatException before any set is opened. Each related location's unique id becomes
	 * both key and value, so ids 101 and 205 give {101=101, 205=205}. With no related rows, the
	 * result stays null rather than empty.
	 */
	private HashMap getRelatedLocations(ShowRelatedAction showRelatedAction) throws MXException, RemoteException
	{
		HashMap resultHashMap = null;
		String ticketUid = showRelatedAction.getIdField();
		long uid = Long.parseLong(ticketUid);
		MboSetRemote srSet = MXServer.getMXServer()
				.getMboSet("SR",app.getAppBean().getMbo().getUserInfo());
		MboRemote sr = srSet.getMboForUniqueId(uid);
		SpatialLogger.getLogger().debug("Get related locations for ticketuid=" + ticketUid);
		MboSetRemote locs = sr.getMboSet("PLUSSRELATEDLOC");
		SpatialLogger.getLogger().debug("Found " + locs.count() + " records");
		SpatialLogger.getLogger().debug("Relationship whereclause: " + locs.getCompleteWhere());		
	    
		if (locs.count()>   0) {
			resultHashMap = new HashMap();
		}
		
		for (int i = 0, c = locs.count(); i < c; i++) {
			MboRemote loc = locs.getMbo(i);
			
	        Long key = loc.getUniqueIDValue();
	         resultHashMap.put(key, key);
		}
		
		// Closed only after the ids are copied into the map, which holds plain Long values and not
		// the records themselves.
		srSet.close();
		return resultHashMap;

	}
	
	/**
	 * Same steps as getRelatedLocations, but it follows the ticket's PLUSSRELATEDASSET
	 * relationship.
	 */
	private HashMap getRelatedAssets(ShowRelatedAction showRelatedAction) throws MXException, RemoteException {
		HashMap resultHashMap = null;
		String ticketUid = showRelatedAction.getIdField();
		long uid = Long.parseLong(ticketUid);
		MboSetRemote srSet = MXServer.getMXServer()
				.getMboSet("SR",app.getAppBean().getMbo().getUserInfo());
		MboRemote sr = srSet.getMboForUniqueId(uid);
		SpatialLogger.getLogger().debug("Get related assets for tiketuid=" + ticketUid);
		MboSetRemote assets = sr.getMboSet("PLUSSRELATEDASSET");
		SpatialLogger.getLogger().debug("Found " + assets.count() + " records");
		SpatialLogger.getLogger().debug("Relationship whereclause: " + assets.getCompleteWhere());		
	    
		if (assets.count()>   0) {
			resultHashMap = new HashMap();
		}
		
		for (int i = 0, c = assets.count(); i < c; i++) {
			MboRemote asset = assets.getMbo(i);
			
	        Long key = asset.getUniqueIDValue();
	         resultHashMap.put(key, key);
		}
		
		srSet.close();
		return resultHashMap;
	}
	
	
	/**
	 * Same steps through PLUSSRELATEDWO; it returns null when the ticket has no related work
	 * orders.
	 */
	private HashMap getRelatedWOs(ShowRelatedAction showRelatedAction) throws MXException, RemoteException {
		HashMap resultHashMap = null;
		String ticketUid = showRelatedAction.getIdField();
		long uid = Long.parseLong(ticketUid);
		MboSetRemote ticketset = MXServer.getMXServer()
				.getMboSet("SR",app.getAppBean().getMbo().getUserInfo());
		MboRemote sr = ticketset.getMboForUniqueId(uid);
		SpatialLogger.getLogger().debug("Get related Wos for tickettuid=" + ticketUid);
		MboSetRemote wos = sr.getMboSet("PLUSSRELATEDWO");
		SpatialLogger.getLogger().debug("Found " + wos.count() + " records");
		SpatialLogger.getLogger().debug("Relationship whereclause: " + wos.getCompleteWhere());		
	    
		if (wos.count()>   0) {
			resultHashMap = new HashMap();
		}
		
		for (int i = 0, c = wos.count(); i < c; i++) {
			MboRemote womb = wos.getMbo(i);
			
	        Long key = womb.getUniqueIDValue();
	         resultHashMap.put(key, key);
		}
		
		ticketset.close();
		return resultHashMap;

	}

	
	/**
	 * Same steps through PLUSSRELATEDSR, except that count() is read once and reused for the log
	 * and the loop. The debug text is built only when debug logging is enabled.
	 */
	private HashMap getRelatedSRs(ShowRelatedAction showRelatedAction) throws MXException, RemoteException {
		HashMap resultHashMap = null;
		String ticketUid = showRelatedAction.getIdField();
		long uid = Long.parseLong(ticketUid);
		MboSetRemote srSet = MXServer.getMXServer()
				.getMboSet("SR",app.getAppBean().getMbo().getUserInfo());
		MboRemote sr = srSet.getMboForUniqueId(uid);
		if (SpatialLogger.getLogger().isDebugEnabled())
			SpatialLogger.getLogger().debug("Get related wos for ticketuid=" + ticketUid);
		MboSetRemote srs = sr.getMboSet("PLUSSRELATEDSR");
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
		
		srSet.close();
		return resultHashMap;

	}

	@Override
	public String getAppName() {
		return "AppName.SR";
	}
	

	/**
	 * After the base setup has run, it passes the parent bean to structureChangedEvent.
	 */
	@Override
	public void setupBean(WebClientSession ws) {
		super.setupBean(ws);
		structureChangedEvent(getParent());
	}

	@Override
	public HashMap<String, String> getCallerData(String uid) throws MXException, RemoteException {
	    HashMap<String, String> m = new HashMap<String, String>();
	    MboSetRemote ms = MXServer.getMXServer().getMboSet("SR", app.getAppBean().getMbo().getUserInfo());
	    try {
	        MboRemote srMbo = ms.getMboForUniqueId(Long.parseLong(uid));	    	    
	        m.put("MAINFIELDNAME", "General.SR");
	        m.put("MAINFIELDVALUE", srMbo.getString("TICKETID"));
	    } finally {
	        ms.close();
	    }
		return m;
	}

	@Override
	protected MboRemote processAutolocateUpdateGisList(MboRemote mbo) throws Exception {
		AutolocateDataBeanUtils autolocDataBeanUtils = new AutolocateDataBeanUtils();
		return autolocDataBeanUtils.autoLocateEntity(mbo, "TICKETPRIMARYASSET", "TICKETPRIMARYASSET", "PLUSSSERVICEADDRESS");
	}
	
	/**
	 * The MAXVARS service decides whether autolocate is enabled. When it is off, or
	 * isRecordLinked() is true, the base display runs. Otherwise the autolocated form of the
	 * parent's current SR, together with that SR, builds a show-current command.
	 */
	public void showCurrentRecord() throws RemoteException, MXException {
		AutolocateDataBeanUtils autolocDataBeanUtils = new AutolocateDataBeanUtils();
		MaxVarServiceRemote mv = (MaxVarServiceRemote)getMXSession()
				.lookup("MAXVARS");
		if (!autolocDataBeanUtils.isAutolocateEnabled(mv) || isRecordLinked())
			super.showCurrentRecord();
		else
		{
			createShowCurrentAutolocateCommand(autolocDataBeanUtils.autoLocateEntity(parent.getMbo(), "TICKETPRIMARYASSET", "TICKETPRIMARYASSET", "PLUSSSERVICEADDRESS"), parent.getMbo()); 
		}
	}

}
