/*
 * Supplies location-specific related-record data for a GIS view: it registers three show-related
 * actions (assets, work orders, service requests) and answers each with a map of the related
 * records' unique ids, the id attribute name and the message keys. getShowRelatedActions pairs
 * each display key with a short action code, and getRelatedRecords and getRelatedRecordsUID branch
 * on that code, compared ignoring case. Each lookup opens its own LOCATIONS set under the current
 * application record's user, finds the location by the unique id carried in the action, follows
 * one relationship and closes the set.
 */
package psdi.pluss.webclient.beans.location;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.common.action.ShowRelatedAction;
import psdi.pluss.util.SpatialLogger;
import psdi.pluss.webclient.beans.common.GISDataBean;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.session.WebClientSession;

public class PlusSLocationsGisDataBean extends GISDataBean {

    /**
     * Display keys added to the show-related map, each paired with the action code below it, e.g.
     * PlusSLOC.WO maps to WO.
     */
    private String relatedAssetsActionName = "PlusSLOC.Asset";
    private String relatedWOActionName = "PlusSLOC.WO";
    private String relatedSRActionName = "PlusSLOC.SR";
    /**
     * Action codes matched against getCurrentAction(); the same values are registered and later
     * compared, so changing one changes both.
     */
    private String relatedAssetsAction="Asset";
    private String relatedWOAction="WO";
    private String relatedSRAction="SR";


    public PlusSLocationsGisDataBean() {
        SpatialLogger.getLogger().debug("PlusSLocationsGisDataBean instantiated");
    }

    public HashMap<String,String> getShowRelatedActions() {
        // Adds to the map built by the parent, so the parent's entries stay; a parent key equal to
        // one of these three would be overwritten.
        HashMap<String, String> showRelatedActions = super.getShowRelatedActions();
        showRelatedActions.put(relatedAssetsActionName, relatedAssetsAction);
        showRelatedActions.put(relatedWOActionName,relatedWOAction);
        showRelatedActions.put(relatedSRActionName,relatedSRAction);
        return showRelatedActions;
    }

    /**
     * An unmatched action code returns null and leaves the title and error message unset; on a
     * match the message keys are set whether or not records are found.
     */
    public HashMap getRelatedRecords( ShowRelatedAction action) throws MXException, RemoteException {
        HashMap result = null;
        String actionName = action.getCurrentAction();

        if (relatedAssetsAction.equalsIgnoreCase(actionName)) {
            result = getRelatedAssets(action);
            action.setRelatedRecordTitle("General.Assets");
            action.setErrorMessage("no_asset_related_to_location");
        }
        if (relatedWOAction.equalsIgnoreCase(actionName)) {
            result = getRelatedWOs(action);
            action.setRelatedRecordTitle("General.WOs");
            action.setErrorMessage("no_wo_related_to_location");
        }
        if (relatedSRAction.equalsIgnoreCase(actionName)) {
            result = getRelatedSRs(action);
            action.setRelatedRecordTitle("General.SRs");
            action.setErrorMessage("no_sr_related_to_location");
        }
        return result;
    }

    /**
     * Returns the unique-id attribute for the same action codes, e.g. wo gives MXWORKORDERID; null
     * when no code matches.
     */
    public String getRelatedRecordsUID(ShowRelatedAction action){
        String result = null;
        String actionName = action.getCurrentAction();
        if(relatedAssetsAction.equalsIgnoreCase(actionName)){
            result = "MXASSETUID";
        }
        if(relatedWOAction.equalsIgnoreCase(actionName)){
            result = "MXWORKORDERID";
        }
        if(relatedSRAction.equalsIgnoreCase(actionName)){
            result = "MXTICKETUID";
        }
        return result;
    }

    private HashMap getRelatedAssets(ShowRelatedAction action) throws MXException, RemoteException {
        HashMap result = null;
        String locationsUid = action.getIdField();
        // The id field must hold a decimal long, or Long.parseLong throws NumberFormatException
        // before any set is opened.
        long luid = Long.parseLong(locationsUid);
        MboSetRemote locSet = MXServer.getMXServer().getMboSet("LOCATIONS", app.getAppBean().getMbo().getUserInfo());

        MboRemote loc = locSet.getMboForUniqueId(luid);
        SpatialLogger.getLogger().debug("Get related assets for locationsid=" + locationsUid);
        MboSetRemote relatedAssets = loc.getMboSet("PLUSSRELATEDASSET");
        SpatialLogger.getLogger().debug("Found " + relatedAssets.count() + " records");
        SpatialLogger.getLogger().debug("Relationship whereclause: " + relatedAssets.getCompleteWhere());
        // The map is created only for at least one related asset, so an empty relationship returns
        // null and the loop does not run.
        if (relatedAssets.count()>0){
            result = new HashMap<Long,Long>();
        }
        int cnt = relatedAssets.count();
        for (int i = 0; i < cnt; i++) {
            // Each unique id is both key and value, e.g. related assets 101 and 205 give {101=101,
            // 205=205}.
            Long uid = relatedAssets.getMbo(i).getUniqueIDValue();
            result.put(uid, uid);
        }
        locSet.close();
        return result;
    }
    
    /**
     * Same steps as getRelatedAssets over PLUSSRELATEDWOS; null when the location has no related
     * work orders.
     */
    private HashMap getRelatedWOs(ShowRelatedAction action) throws MXException, RemoteException {
        HashMap result = null;
        String locationsUid = action.getIdField();
        long luid = Long.parseLong(locationsUid);
        MboSetRemote locSet = MXServer.getMXServer().getMboSet("LOCATIONS", app.getAppBean().getMbo().getUserInfo());

        MboRemote loc = locSet.getMboForUniqueId(luid);
        SpatialLogger.getLogger().debug("Get related wos for locationsid=" + locationsUid);
        MboSetRemote relatedWOs = loc.getMboSet("PLUSSRELATEDWOS");
        SpatialLogger.getLogger().debug("Found " + relatedWOs.count() + " records");
        SpatialLogger.getLogger().debug("Relationship whereclause: " + relatedWOs.getCompleteWhere());
        if (relatedWOs.count()>0){
            result = new HashMap<Long,Long>();
        }
        int cnt = relatedWOs.count();
        for (int i = 0; i < cnt; i++) {
            Long uid = relatedWOs.getMbo(i).getUniqueIDValue();
            result.put(uid, uid);
        }
        locSet.close();
        return result;
    }

    /**
     * Same steps as getRelatedAssets over PLUSSRELATEDSR; null when nothing is related.
     */
    private HashMap getRelatedSRs(ShowRelatedAction action) throws MXException, RemoteException {
        HashMap result = null;
        String locationsUid = action.getIdField();
        long luid = Long.parseLong(locationsUid);
        MboSetRemote locSet = MXServer.getMXServer().getMboSet("LOCATIONS", app.getAppBean().getMbo().getUserInfo());

        MboRemote loc = locSet.getMboForUniqueId(luid);
        SpatialLogger.getLogger().debug("Get related SRs for locationsid=" + locationsUid);
        MboSetRemote relatedSRs = loc.getMboSet("PLUSSRELATEDSR");
        SpatialLogger.getLogger().debug("Found " + relatedSRs.count() + " records");
        SpatialLogger.getLogger().debug("Relationship whereclause: " + relatedSRs.getCompleteWhere());
        if (relatedSRs.count()>0){
            result = new HashMap<Long,Long>();
        }
        int cnt = relatedSRs.count();
        for (int i = 0; i < cnt; i++) {
            Long uid = relatedSRs.getMbo(i).getUniqueIDValue();
            result.put(uid, uid);
        }
        locSet.close();
        return result;
    }

	@Override
	public String getAppName() {
		return "AppName.Location";
	}
	
	@Override
	public void setupBean(WebClientSession ws) {
		super.setupBean(ws);
		structureChangedEvent(getParent());
	}

	/**
	 * Returns the label key General.Location and the LOCATION code of the location with the given
	 * unique id; mboId must parse as a long.
	 */
	@Override
	public HashMap<String, String> getCallerData(String mboId) throws MXException, RemoteException {
        HashMap<String,String> callerData = new HashMap<String, String>();
        MboSetRemote locSet = MXServer.getMXServer().getMboSet("LOCATIONS", app.getAppBean().getMbo().getUserInfo());
        MboRemote loc = locSet.getMboForUniqueId(Long.parseLong(mboId));
        callerData.put("MAINFIELDNAME", "General.Location");
        callerData.put("MAINFIELDVALUE", loc.getString("LOCATION"));
        locSet.close();
        return callerData;
	}
}
