/*
 * Asset GIS data bean that adds three related-record actions, for locations, work orders and
 * service requests, to those of GISDataBean. getRelatedRecords matches the action's current action
 * name, ignoring case, and calls one of three loaders; each reloads the asset by the unique id
 * held in the action, follows one relationship and returns the related unique ids, while
 * getRelatedRecordsUID names the matching id column. getCallerData and getNoFeatureClassException
 * use the asset number for display and for the no-feature-class message.
 */
package psdi.pluss.webclient.beans.asset;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.common.action.ShowRelatedAction;
import psdi.pluss.util.SpatialLogger;
import psdi.pluss.webclient.beans.common.GISDataBean;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.session.WebClientSession;

public class PlusSAssetGisDataBean extends GISDataBean
{
    /* Related records setup */
    private String relatedLocationActionName = "PlusSAsset.Location";
    private String relatedWOActionName = "PlusSAsset.WO";
    private String relatedSRActionName = "PlusSAsset.SR";
    /**
     * The action values, not the name keys, are what getRelatedRecords and getRelatedRecordsUID
     * compare to the current action, ignoring case.
     */
    private String relatedLocationAction = "Locations";
    private String relatedWOAction = "WOs";
    private String relatedSRAction = "SRs";
    
    @Override
    public HashMap<String, String> getShowRelatedActions()
    {
        // Adds to the map the parent builds, so parent actions are kept and any equal key is
        // replaced.
        HashMap<String, String> actions = super.getShowRelatedActions();
        actions.put(relatedLocationActionName, relatedLocationAction);
        actions.put(relatedWOActionName, relatedWOAction);
        actions.put(relatedSRActionName, relatedSRAction);
        return actions;
    }
    
    @Override
    public HashMap getRelatedRecords(ShowRelatedAction action) throws MXException, RemoteException
    {
        // Stays null when the current action matches none of the three values; the checks are
        // separate ifs, but the values differ, so at most one branch runs.
        HashMap relatedRecords = null;
        String relName = action.getCurrentAction();

        if (relatedLocationAction.equalsIgnoreCase(relName))
        {
            relatedRecords = getRelatedLocations(action);
            // Title and error message keys are set on the action even when the loader returns
            // null.
            action.setRelatedRecordTitle("General.Locations");
            action.setErrorMessage("no_location_related_to_asset");
        }
        
        if (relatedWOAction.equalsIgnoreCase(relName))
        {
            relatedRecords = getRelatedWOs(action);
            action.setRelatedRecordTitle("General.WOs");
            action.setErrorMessage("no_wo_related_to_asset");
        }
        
        if (relatedSRAction.equalsIgnoreCase(relName))
        {
            relatedRecords = getRelatedSRs(action);
            action.setRelatedRecordTitle("General.SRs");
            action.setErrorMessage("no_sr_related_to_asset");
        }
        return relatedRecords;
    }
    
    @Override
    public String getRelatedRecordsUID(ShowRelatedAction action)
    {
        String relName = action.getCurrentAction();
        String relMboUID = null;

        // Returns null for an unmatched action, the same case in which getRelatedRecords returns
        // null.
        if (relatedLocationAction.equalsIgnoreCase(relName))
            relMboUID = "MXLOCATIONSID";
        
        if (relatedWOAction.equalsIgnoreCase(relName))
            relMboUID = "MXWORKORDERID";
        
        if (relatedSRAction.equalsIgnoreCase(relName))
            relMboUID = "MXTICKETUID";
        
        return relMboUID;
    }
    
    /**
     * Parses the action's id field as a long, so a non-numeric id throws NumberFormatException;
     * the asset is fetched in a new ASSET set under the user info of the app bean's record, and
     * the relationship set is read from it.
     */
    private HashMap getRelatedLocations(ShowRelatedAction action) throws MXException, RemoteException
    {
        HashMap hashMap = null;
        
        String assetUid = action.getIdField();
        long assetIdLong = Long.parseLong(assetUid);
        MXServer mxs = MXServer.getMXServer();
        
        MboSetRemote assetSet = mxs.getMboSet("ASSET", app.getAppBean().getMbo().getUserInfo());
        
        MboRemote o = assetSet.getMboForUniqueId(assetIdLong);
      
        SpatialLogger.getLogger().debug("Get related locations for assetuid=" + assetUid);
        MboSetRemote locations = o.getMboSet("PLUSSRELATEDLOC");
        SpatialLogger.getLogger().debug("Found " + locations.count() + " records");
        SpatialLogger.getLogger().debug("Relationship whereclause: " + locations.getCompleteWhere());

        // The map is made only when the relationship returns rows, so zero rows yields null rather
        // than an empty map.
        if (locations.count() > 0)
            hashMap = new HashMap();
        
        int count = locations.count();
        for (int i=0; i<count; i++)
        {
            Long uid = locations.getMbo(i).getUniqueIDValue();
            // Key and value are both the unique id, so the map acts as a set of ids.
            hashMap.put(uid, uid);
        }
        // The asset set is closed only after every id has been read from the relationship set.
        assetSet.close();
        
        return hashMap;
    }
    
    /**
     * Same steps as getRelatedLocations, using the PLUSSRELATEDWOS relationship.
     */
    private HashMap getRelatedWOs(ShowRelatedAction action) throws MXException, RemoteException
    {
        HashMap hashMap = null;
        
        String assetUid = action.getIdField();
        long assetIdLong = Long.parseLong(assetUid);
        MXServer mxs = MXServer.getMXServer();
        
        MboSetRemote assetSet = mxs.getMboSet("ASSET", app.getAppBean().getMbo().getUserInfo());
        
        MboRemote o = assetSet.getMboForUniqueId(assetIdLong);
      
        SpatialLogger.getLogger().debug("Get related WOs for assetuid=" + assetUid);
        MboSetRemote wos = o.getMboSet("PLUSSRELATEDWOS");
        SpatialLogger.getLogger().debug("Found " + wos.count() + " records");
        SpatialLogger.getLogger().debug("Relationship whereclause: " + wos.getCompleteWhere());

        if (wos.count() > 0)
            hashMap = new HashMap();
        
        int count = wos.count();
        for (int i=0; i<count; i++)
        {
            Long uid = wos.getMbo(i).getUniqueIDValue();
            hashMap.put(uid, uid);
        }
        assetSet.close();
        
        return hashMap;
    }
    
    /**
     * Same steps as getRelatedLocations, using the PLUSSRELATEDSR relationship.
     */
    private HashMap getRelatedSRs(ShowRelatedAction action) throws MXException, RemoteException
    {
        HashMap hashMap = null;
        
        String assetUid = action.getIdField();
        long assetIdLong = Long.parseLong(assetUid);
        MXServer mxs = MXServer.getMXServer();
        
        MboSetRemote assetSet = mxs.getMboSet("ASSET", app.getAppBean().getMbo().getUserInfo());
        
        MboRemote o = assetSet.getMboForUniqueId(assetIdLong);
      
        SpatialLogger.getLogger().debug("Get related srs for assetuid=" + assetUid);
        MboSetRemote srs = o.getMboSet("PLUSSRELATEDSR");
        SpatialLogger.getLogger().debug("Found " + srs.count() + " records");
        SpatialLogger.getLogger().debug("Relationship whereclause: " + srs.getCompleteWhere());

        if (srs.count() > 0)
            hashMap = new HashMap();
        
        int count = srs.count();
        for (int i=0; i<count; i++)
        {
            Long uid = srs.getMbo(i).getUniqueIDValue();
            hashMap.put(uid, uid);
        }
        assetSet.close();
        
        return hashMap;
    }
 
    @Override
    public void setupBean(WebClientSession session)
    {
        super.setupBean(session);
        
        // Runs after super.setupBean, so the parent is signalled only once this bean's own setup
        // is done.
        structureChangedEvent(this.getParent());
    }
        
    public PlusSAssetGisDataBean()
    {
        super();
        SpatialLogger.getLogger().debug("PlusSAssetGisDataBean instantiated");
    }

    @Override
    public String getAppName()
    {
        return "AppName.Asset";
    }

    @Override
    public MXApplicationException getNoFeatureClassException() throws RemoteException, MXException
    {
        /* Insert runtime parameter */
        String[] params = { getMbo().getString("ASSETNUM") };
        
        // When bidirectional text is on, the asset number passes through BidiUtils with the set
        // name, attribute and user language before it fills the message parameter.
        if (BidiUtils.isBidiEnabled() == true)
            params[0] = BidiUtils.buildAndPush(getMbo().getThisMboSet().getName(), "ASSETNUM", params[0], clientSession.getUserInfo().getLangCode());
        // Message group plussgis, key nofeatureclass_asset, with the asset number as its one
        // parameter.
        return new MXApplicationException("plussgis", "nofeatureclass_asset", params); 
    }

    @Override
    public HashMap<String, String> getCallerData(String idField) throws MXException, RemoteException
    {
        // A raw map is returned as HashMap<String, String>; both entries put in are strings, a
        // label key and the asset number.
        HashMap callerData = new HashMap();
        MXServer mxs = MXServer.getMXServer();
        
        MboSetRemote assetSet = mxs.getMboSet("ASSET", app.getAppBean().getMbo().getUserInfo());
        // Parses idField as a long, so it must be a numeric unique id.
        MboRemote o = assetSet.getMboForUniqueId(Long.parseLong(idField));
        
        callerData.put("MAINFIELDNAME", "General.Asset");
        callerData.put("MAINFIELDVALUE", o.getString("ASSETNUM"));
        assetSet.close();

        return callerData;
    }
}
