package psdi.pluss.webclient.beans.workorder;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.mbo.MaxMessage;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.app.plussgis.helper.LinkUtil;
import psdi.pluss.app.plussmngr.PlusSMapManagerRemote;
import psdi.pluss.app.plussmngr.PlusSMapServiceSetRemote;
import psdi.pluss.app.plussmngr.PlusSMapSiteSetRemote;
import psdi.pluss.mbo.IterableMboSet;
import psdi.pluss.mbo.helper.GISPoint;
import psdi.pluss.mbo.interfaces.GISMboRemote;
import psdi.pluss.mbo.interfaces.GISMboSetRemote;
import psdi.pluss.util.SpatialLogger;
import psdi.pluss.webclient.beans.common.MapConfig;
import psdi.pluss.webclient.beans.common.autocreate.AutoCreateException;
import psdi.pluss.webclient.beans.common.autolocate.AutolocateDataBeanUtils;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

public class PlusSConfirmAutoCreateDialogBean extends DataBean implements MboConstants {


    @Override
    protected void initialize() throws MXException, RemoteException {
        super.initialize();
    }

    /**
     * Returns the MBO set containing display records
     *
     * @return The results MBO set.
     *
     * @throws RemoteException
     * @throws MXException If the results MBO set has no records.
     */
    private MboSetRemote getResultsMboSet() throws RemoteException, MXException {
        MboSetRemote ms = null;
        if (ms == null) {
            // We need to find the resultstableid
            DataBean db = null;
            if (db == null) {
                String tableid = app.getDescriptorControl().getProperty("resultstableid");
                AppInstance appInst = clientSession.getCurrentApp();
                if (appInst != null) {
                    db = appInst.getDataBean(tableid);
                }
            }
            ms = db.getMboSet();
            if (ms.count() == 0) {
                throw new MXApplicationException("plussgis", "no_records_selected");
            }
            // If we are not on the list tab, we need to set the correct start point
            if (!app.onListTab()) {
                // Outside the list tab, the current record is selected, so the selection holds the
                // record on screen.
                ms.select(ms.getCurrentPosition());
            }
        }
        return ms;
    }

    /**
     * Return true if GIS is enabled.
     */
    public boolean isGisEnabled() {
        // Any failure reading PLUSSGISENB is logged and treated as GIS disabled.
        boolean result = false;
        try {
            MaxVarServiceRemote varServ = (MaxVarServiceRemote) clientSession.getMXSession().lookup("MAXVARS");
            result = varServ.getBoolean("PLUSSGISENB", null);
        } catch (Exception e) {
            SpatialLogger.getLogger().error(e.getMessage(), e);
        }
        return result;
    }

    @Override
    public void setupBean(WebClientSession session) {
        super.setupBean(session);
        // With GIS disabled, the dialog shows a message and closes without touching any record.
        if (!isGisEnabled()) {
            clientSession.showMessageBox(new MXApplicationException("plussgis", "plussgisenabled"));
            closeDialog();
            return;
        }
        try {
            if (app.onListTab()) {
                MaxMessage message = MXServer.getMXServer().getMaxMessageCache().getMaxMessage("jspmessages",
                        "ConfirmListAction");
                MboSetRemote ms = getResultsMboSet();
                int selectionSize = ms.getSelection().size(); // If we have a selection, use it or else show count.
                // With nothing selected, the whole result set is counted, matching what
                // executeAutoCreateForMboSet then processes.
                if (selectionSize <= 0) {
                    selectionSize = ms.count();
                }
                String messageStr = message.getMessage(new String[] { Integer.toString(selectionSize) });
                // The count goes into the dialog text. Errors here are only logged, and the dialog
                // stays open.
                clientSession.getCurrentApp().getCurrentPage().getControlInstance("PLUSSACREA_1_text").setProperty("label",
                        messageStr);
            }
        } catch (RemoteException e) {
            SpatialLogger.getLogger().error(e);
        } catch (MXException e) {
            SpatialLogger.getLogger().error(e);
        }
    }

    /**
     * Runs the autocreate as a long operation, either for the current record or for the records of the list tab.
     *
     * @throws MXException
     * @throws RemoteException
     */
    @Override
    public int execute() throws MXException, RemoteException {
        try {
            // The work runs only when runLongOp returns true; otherwise this call leaves the work
            // to the long operation.
            boolean longOpStarted = clientSession.runLongOp(this, "execute");

            if (longOpStarted) {
                if (!app.onListTab()) {
                    executeAutoCreateForCurrentRecord();
                } else {
                    executeAutoCreateForMboSet(getResultsMboSet());
                }
            }
            if (clientSession.hasLongOpCompleted()) {
                // Does nothing just for readability.
            }
            return 1;
        } catch (Throwable t) {
            throw t;
        }
    }


    private int closeDialog() {
        // Closes the dialog without refreshing the page.
        WebClientEvent dialogClose = new WebClientEvent("dialogclose", getId(), "NOREFRESH", clientSession);
        clientSession.queueEvent(dialogClose);
        return 1;
    }

    private AutolocateDataBeanUtils autoLocateUtil = new AutolocateDataBeanUtils();

    /**
     * Returns all the information needed for querying a service of features for doing their autocreate. Builds and
     * returns a Map where the key is the object Name and the value is all the information needed for building the query
     * URL for that layer. The map with their information will keep the Feature layers so that they can be queried later
     * for each set of feature objects (grouped by layer) whose centroid will determine where to put the new resultant
     * feature.
     *
     * @param sdeMbo The SDEMbo for which features need autocreate. Needed for determining the Site.
     * @param ui The UserInfo for the current user.
     * @return A Map where the key is the object Name and the value is all the information needed for building the query
     *         URL for that layer.
     * @throws RemoteException If any problem occurs when gathering the layer URLs.
     * @throws MXException If any problem occurs when gathering the layer URLs.
     */
    private Map<String, JSONObject> getMapServicesArray(MboRemote sdeMbo, UserInfo ui) throws RemoteException, MXException {
        // Find the map name.
        PlusSMapSiteSetRemote sites = (PlusSMapSiteSetRemote) MXServer.getMXServer().getMboSet("PLUSSMAPSITES", ui);
        // The map comes from the first PLUSSMAPSITES row whose SITEID exactly matches the record's
        // site.
        sites.setQbe(new String[] { "SITEID" }, new String[] { sdeMbo.getString("SITEID") });
        sites.setQbeExactMatch(true);
        sites.reset();
        String mapName = sites.moveFirst().getString("MAPNAME");
        sites.close();
        // Find the map services that we need.
        PlusSMapServiceSetRemote services = (PlusSMapServiceSetRemote) MXServer.getMXServer().getMboSet("PLUSSMAPSERVICE", ui);
        services.setQbe(new String[] { "MAPNAME" }, new String[] { mapName });
        services.setQbeExactMatch(true);
        services.reset();

        Map<String, JSONObject> ids = new HashMap<String, JSONObject>();
        for (Iterator serviceIterator = new IterableMboSet(services).iterator(); serviceIterator.hasNext();) {
            MboRemote service = (MboRemote) serviceIterator.next();
            String url = service.getString("URL");
            String svcName = service.getString("servicename");
            MboSetRemote layers = service.getMboSet("PLUSSMAPSERVICELAYER");
            // Collect each layer of the service so that its features can be queried later.
            for (Iterator layerIterator = new IterableMboSet(layers).iterator(); layerIterator.hasNext();) {
                MboRemote layer = (MboRemote) layerIterator.next();
                JSONObject layerobj = new JSONObject();
                // layerId is stored as an Integer, and getLinkedFeaturesCentroid casts it back to
                // Integer.
                layerobj.put("layerId", layer.getInt("ID"));
                layerobj.put("objectName", layer.getString("OBJECTNAME"));
                layerobj.put("layerName", layer.getString("LAYERNAME"));
                layerobj.put("url", url);
                layerobj.put("serviceName", svcName);
                // Layers are keyed by object name only. If two services publish the same object
                // name, the layer read last wins.
                ids.put(layer.getString("OBJECTNAME"), layerobj);
            }
        }
        services.close();
        return ids;
    }

    /**
     * Queries the map server to get information about the GIS objects of one layer. The layerId passed will be used to
     * build the query URL and the objectids of the given mbos are sent (as a comma separated list) in the body of a
     * POST request.
     *
     * @param mbos A Set of all mbos belonging to the same Entity. This way we make a higher level optimisation.
     * @param url The URL of the map service.
     * @param layerId The id of the layer in the map service.
     * @return A Map of results where the key is objectid and the value is a JSONObject with all the shape information
     *         for later calculating the new feature.
     * @throws RemoteException If the lookup doesn't work.
     * @throws MXException If the lookup doesn't work.
     */
    private Map<Long, JSONObject> queryLayerPost(Set<MboRemote> mbos, String url, Integer layerId)
            throws RemoteException, MXException {
        Map<Long, JSONObject> objectMap = new HashMap<Long, JSONObject>();
        StringBuilder queryURL = new StringBuilder();
        queryURL.append(url).append("/").append(layerId).append("/query");
        StringBuilder queryCriteriaBuilder = new StringBuilder();
        queryCriteriaBuilder.append("where=objectid in (");
        for (MboRemote mbo : mbos) {
            queryCriteriaBuilder.append(mbo.getInt("OBJECTID"));
            queryCriteriaBuilder.append(",");
        }
        // The trailing comma is overwritten by the closing bracket, so ids 12 and 40 give
        // "where=objectid in (12,40)". With an empty set this would replace the opening bracket
        // instead, but callers only pass groups holding at least one record.
        queryCriteriaBuilder.setCharAt(queryCriteriaBuilder.length() - 1, ')');
        queryCriteriaBuilder.append("&returnGeometry=true&outFields=OBJECTID&f=json");

        BufferedReader rd = null;
        DataOutputStream wr = null;
        try {
            if (SpatialLogger.getLogger().isDebugEnabled()) {
                SpatialLogger.getLogger().debug("Querying the following URL: " + queryURL.toString());
            }
            URL queryEndpoint = new URL(queryURL.toString());
            URLConnection conn = queryEndpoint.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            wr = new DataOutputStream(conn.getOutputStream());
            // The object ids travel in the form-encoded POST body, so the URL itself only names
            // the layer's query endpoint.
            wr.writeBytes(queryCriteriaBuilder.toString());
            wr.flush();
            // Closing the writer ends the request body before the response is read.
            wr.close();
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            JSONObject result = JSONObject.parse(rd);
            // The map server can answer with an "error" member instead of features, and this is
            // turned into an exception. Like every other failure in this block, it leaves the
            // method as the generic unknownerror message, so no IOException escapes from here.
            if (result.get("error") != null) {
                throw new Exception(result.get("error").toString());
            }
            JSONArray features = (JSONArray) result.get("features");
            for (Iterator iterator = features.iterator(); iterator.hasNext();) {
                JSONObject feature = (JSONObject) iterator.next();
                // Geometry type and wkid come once per response, so they are copied onto each
                // feature; later code reads them per feature after the layers are merged. The
                // casts rely on the parser returning whole numbers as Long.
                feature.put("geometryType", (String) result.get("geometryType"));
                feature.put("spatialReference", (Long) ((JSONObject) result.get("spatialReference")).get("wkid"));
                JSONObject attributes = (JSONObject) feature.get("attributes");
                Long objectId = (Long) attributes.get("OBJECTID");
                // Features are keyed by OBJECTID, and a repeated id keeps only the last feature
                // read.
                objectMap.put(objectId, feature);
            }
        } catch (MalformedURLException mlfE) {
            SpatialLogger.getLogger().error("[MalformedURLException] when querying for the GIS entities in GIS server for their shapes:"
                    + mlfE.getMessage(), mlfE);
            throw new MXApplicationException("system", "unknownerror");
        } catch (Exception e) {
            SpatialLogger.getLogger().error("[Exception] when querying for the GIS entities in GIS server for their shapes:"
                    + e.getMessage(), e);
            throw new MXApplicationException("system", "unknownerror");
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException ioe) {
                    /* Do nothing. */
                }
            }
            if (wr != null) {
                try {
                    wr.close();
                } catch (Exception ex) {
                    /* Do nothing. */
                }
            }
        }
        return objectMap;
    }

    /**
     * counter and geometryService live as long as the bean, across runs of the dialog. counter is
     * never reset and is only read by the debug log.
     */
    private int counter = 0;
    private String geometryService = null;

    /**
     * Processes or filters the MBOs that are to be worked. In case the selection is zero, it is the whole
     * SDEMBOSET that is taken.
     *
     * @param mbos The MBOs from which we can extract the selected or all of them.
     */
    private void executeAutoCreateForMboSet(MboSetRemote mbos) throws RemoteException, MXException {
        // start stays 0 unless debug logging is on, and it is only used then.
        long start = 0l;
        if (SpatialLogger.getLogger().isDebugEnabled()) {
            start = System.currentTimeMillis();
        }

        List<MboRemote> selectFailed = new ArrayList<MboRemote>(0);
        List<MboRemote> notAutoLocated = new ArrayList<MboRemote>(0);

        Iterator i = new IterableMboSet(mbos).iterator();
        // With a selection, only the selected records are processed; otherwise every record of the
        // set is.
        if (mbos.getSelection().size() > 0) {
            // Do this only if there is actually a selection.
            i = mbos.getSelection().iterator();
        }

        // An MXApplicationException or IOException only marks the record as failed, and the loop
        // moves on. An AutoCreateException, such as a missing feature class, stops the whole loop
        // at once and leaves earlier saves in place.
        while (i.hasNext()) {
            MboRemote sdeMbo = (MboRemote) i.next();
            try {
                // Each record that gets a feature is saved at once. Records handled before a later
                // failure stay saved, even when the loop ends with an exception.
                if (autoCreate(sdeMbo)) {
                    mbos.save();
                    parent.save();
                } else {
                    // false also covers records that already have a PLUSSFEATURECLASS, so already
                    // linked records are listed as having no feature placed.
                    notAutoLocated.add(sdeMbo);
                }

            } catch (MXApplicationException ex) {
                // For now substitute every kind of error with failed selection.
                SpatialLogger.getLogger()
                        .error("Failed autocreate for this wo/sr: " + sdeMbo.getUniqueIDName() + "=" + sdeMbo.getUniqueIDValue(),
                                ex);
                selectFailed.add(sdeMbo);
            } catch (IOException ex) {
                // For now substitute every kind of error with failed selection.
                SpatialLogger.getLogger()
                        .error("Failed autocreate for this wo/sr: " + sdeMbo.getUniqueIDName() + "=" + sdeMbo.getUniqueIDValue(),
                                ex);
                selectFailed.add(sdeMbo);
            } catch (AutoCreateException ex) {
                // Handle certain errors differently
                throw new MXApplicationException(ex.getErrorGroup(), ex.getErrorKey(), ex.getParams());
            }
        }
        if (SpatialLogger.getLogger().isDebugEnabled()) {
            SpatialLogger.getLogger().debug("Total time for processing " + mbos.count() + " items and creating " + counter
                    + " features in autocreate: " + (System.currentTimeMillis() - start));
        }
        // Failures take precedence. When any record failed, the records that could not be located
        // are not reported.
        if (selectFailed.size() > 0) {
            StringBuilder failedRecords = new StringBuilder();
            for (MboRemote mbo : selectFailed) {
                failedRecords.append(mbo.getString(getIdColumnName(mbo))).append(", ");
            }
            // This drops the trailing ", ", so "1001, 1002, " becomes "1001, 1002".
            failedRecords.setLength(failedRecords.length() - 2);
            // The message key ends in the lowercased unique id name, for example
            // autocreate_failed_for_items_workorderid or autocreate_failed_for_items_ticketuid.
            throw new MXApplicationException("plussgis", "autocreate_failed_for_items_" + mbos.getZombie().getUniqueIDName().toLowerCase(), new String[] { failedRecords.toString() });
        } else if (notAutoLocated.size() > 0) {
            StringBuilder failedRecords = new StringBuilder();
            for (MboRemote mbo : notAutoLocated) {
                failedRecords.append(mbo.getString(getIdColumnName(mbo))).append(", ");
            }
            failedRecords.setLength(failedRecords.length() - 2);
            throw new MXApplicationException("plussgis", "autocreate_nofeats_placed_" + mbos.getZombie().getUniqueIDName().toLowerCase(), new String[] { failedRecords.toString() });
        }
    }

    public void executeAutoCreateForCurrentRecord() throws RemoteException, MXException {
        long start = 0l;
        if (SpatialLogger.getLogger().isDebugEnabled()) {
            start = System.currentTimeMillis();
        }

        // A new WO or SR is saved first, so the feature is linked to a stored record.
        if (parent.getMbo().isNew()) {
            // Save the new wo or sr before autocreating its feature
            parent.save();
        }
        int selectFailed = 0;
        boolean created;
        try {
            // Unlike the list case, an MXApplicationException here is not caught and reaches the
            // user unchanged.
            created = autoCreate(parent.getMbo());
        } catch (IOException ex) {
            // For now substitute every kind of error with failed selection.
            SpatialLogger.getLogger().error(ex);
            throw new MXApplicationException("plussgis",
                "autocreate_failed_for_items_" + parent.getMbo().getUniqueIDName().toLowerCase(),
                new String[] {
                    parent.getMbo().getString(getIdColumnName(parent.getMbo()))});

        } catch (AutoCreateException ex) {
            // Handle certain errors differently
            throw new MXApplicationException(ex.getErrorGroup(), ex.getErrorKey(), ex.getParams());
        }

        // false also means the record already had a feature class, which is reported here as no
        // feature found.
        if (!created) {
            throw new MXApplicationException("plussgis",
                "autocreate_nofeature_found_" + parent.getMbo().getUniqueIDName().toLowerCase(),
                new String[] {
                    parent.getMbo().getString(getIdColumnName(parent.getMbo()))});
        }
        long sdesave = 0l;
        if (SpatialLogger.getLogger().isDebugEnabled()) {
            sdesave = System.currentTimeMillis();
        }

        // The flag is set before the save, so it is already present while the save runs.
        clientSession.getHttpSession().setAttribute("just_autocreated", Boolean.TRUE);
        parent.save();

        if (SpatialLogger.getLogger().isDebugEnabled()) {
            SpatialLogger.getLogger().debug("Time to persist the SDEMbo: " + (System.currentTimeMillis() - sdesave));
        }
        // The table is refreshed and reloaded after the save so it shows the saved state.
        parent.refreshTable();
        parent.reloadTable();

        if (SpatialLogger.getLogger().isDebugEnabled()) {
            SpatialLogger.getLogger().debug("Total time for autocreate: " + (System.currentTimeMillis() - start));
        }
    }


    /**
     * Returns the Relationships used by the Autolocate to find the feature near which the new one is placed.
     *
     * @param attName The unique ID attribute name of the WO or SR.
     *
     * @return The Relationship names.
     *
     * @throws MXApplicationException If the attribute is neither of a WO nor of an SR.
     */
    private String[] getAutolocateRelationships(String attName) throws MXApplicationException {
        // Matched case-insensitively. The three names are passed in this order to
        // autoLocateEntity.
        if (attName.equalsIgnoreCase("workorderid")) {
            return new String[] { "WOPRIMARYASSET", "WOPRIMARYASSET", "PLUSSSERVICEADDRESS" };
        } else if (attName.equalsIgnoreCase("ticketuid")) {
            return new String[] { "TICKETPRIMARYASSET", "TICKETPRIMARYASSET", "PLUSSSERVICEADDRESS" };
        } else {
            throw new MXApplicationException("system", "unknownerror");
        }
    }


    /**
     * Executes the autocreation of the feature
     *
     * @param sdeMbo The MBO object to which we must perform the AutoLocate and AutoCreate.
     *
     * @return True if and only if it is possible to autocreate for this object. In this case, what the UI says for this
     *         should be achieved.
     *
     * @throws MXException Any MAXIMO problem occurs.
     * @throws RemoteException If any remote call fails.
     * @throws IOException If querying the map services fails.
     * @throws AutoCreateException If no feature class is configured for the autocreate.
     */
    public boolean autoCreate(MboRemote sdeMbo) throws MXException, RemoteException, IOException, AutoCreateException {
        // Only operates for mbos not yet linked to a feature
        if (sdeMbo.isNull("PLUSSFEATURECLASS")) {
            // 1. AutoLocate mbo if it is not located
            // Find the proper Relationship for this case
            List<MboRemote> linkedfeaturembos;
            MboRemote linkedfeaturemboEnt = null;
            // Any record that is neither a work order nor a ticket throws here, before any lookup.
            String[] relationships = getAutolocateRelationships(sdeMbo.getUniqueIDName());

            linkedfeaturemboEnt = autoLocateUtil.autoLocateEntity(sdeMbo, relationships[0], relationships[1], relationships[2]);

            // When this is a WO, the algorithm should differ since the Relationship to Address is special and we need more work than with SRs
            if (linkedfeaturemboEnt != null) {
                linkedfeaturembos = new ArrayList<MboRemote>();
                if (SpatialLogger.getLogger().isDebugEnabled()) {
                    SpatialLogger.getLogger().debug("autolocated for wo/sr" + sdeMbo.getUniqueIDValue());
                }
                linkedfeaturembos.add(linkedfeaturemboEnt);
            } else { // Could not locate it so probably WO that needs to search a feature in its children.
                // A work order that cannot be located itself falls back to its child work orders.
                // Any other record type gives up here.
                if (sdeMbo.getUniqueIDName().equalsIgnoreCase("workorderid")) {
                    linkedfeaturembos = new ArrayList<MboRemote>();
                    // Navigate recursively through all children searching for the one whose autolocation works.
                    if (SpatialLogger.getLogger().isDebugEnabled()) {
                        SpatialLogger.getLogger().debug("getting WO children:" + sdeMbo.getString("WONUM"));
                    }
                    // getName() is used as the set name, so children are read from the same object
                    // as the parent.
                    linkedfeaturembos = findAutolocateInChildren(sdeMbo, sdeMbo.getName());
                } else {
                    // SR should quit as it was not able to autolocate
                    return false;
                }
            }
            if (SpatialLogger.getLogger().isDebugEnabled()) {
                SpatialLogger.getLogger().debug("Linked entities :" + linkedfeaturembos.size());
            }
            // An empty list ends with false and no feature, for example a work order whose
            // children yield nothing.
            if (linkedfeaturembos.size() > 0) {
                // Prepare for the search for each object of their info.

                PlusSMapManagerRemote smanager;
                MapConfig config = new MapConfig();
                smanager = config.getMap(sdeMbo.getUserInfo());

                String fClass = getFeatureClass(sdeMbo, smanager);
                if (SpatialLogger.getLogger().isDebugEnabled()) {
                    SpatialLogger.getLogger().debug("Configured feature class:" + fClass);
                }
                // A missing feature class raises AutoCreateException rather than returning false,
                // so in list mode it stops the whole batch.
                if (fClass == null || fClass.length() == 0) {
                    throw new AutoCreateException(AutoCreateException.AutoCreateErrorCode.MISSING_CONFIGURATION, "plussgis",
                        "autocreate_no_config_fclass_" + sdeMbo.getUniqueIDName().toLowerCase(), new String[0]);
                }

                MboSetRemote newMboSet = MXServer.getMXServer().getMboSet(fClass, sdeMbo.getUserInfo());

                GISMboRemote gisObject = (GISMboRemote) newMboSet.add();
                if (!(newMboSet instanceof GISMboSetRemote)) {
                    SpatialLogger.getLogger()
                            .error(fClass + "is not a valid GIS object. Verify if the correct MboSet class is defined.");
                }
                // The centroid is computed in the coordinate system of the target feature class,
                // and the point is set without further projection.
                double[] centroid = getLinkedFeaturesCentroid(linkedfeaturembos, ((GISMboSetRemote) newMboSet).getFeatureClassCoordinateSystemId(), smanager, sdeMbo);

                // Index 0 is x (longitude) and index 1 is y (latitude).
                double aLong = centroid[0];
                double lat = centroid[1];
                if (SpatialLogger.getLogger().isDebugEnabled()) {
                    SpatialLogger.getLogger().debug("Coordinates are: (" + aLong + "," + lat + ")");
                }
                gisObject.setGeometry(new GISPoint(aLong, lat));
                // The new feature joins the WO/SR's transaction, so it is saved together with the
                // WO/SR.
                newMboSet.setMXTransaction(sdeMbo.getMXTransaction());

                // Assign the label also !
                String labelColumn = getFeatureLabelColumnName(sdeMbo, smanager);
                if (labelColumn == null || labelColumn.length() == 0) {
                    // Nothing is properly configured so the labeling should not be assigned anything
                } else {
                    if (sdeMbo.getUniqueIDName().equalsIgnoreCase("workorderid")) {
                        // Check if it is a master or child.
                        if (sdeMbo.isNull("PARENT")) {
                            // Top-level work orders are labelled like "M(1001)" and child work
                            // orders like "C(1002)". Tickets get the bare id.
                            gisObject.setValue(labelColumn, "M(" + sdeMbo.getString(getIdColumnName(sdeMbo)) + ")");
                        } else {
                            // This is a child so give it the proper prefix to identify it as such.
                            gisObject.setValue(labelColumn, "C(" + sdeMbo.getString(getIdColumnName(sdeMbo)) + ")");
                        }
                    } else {
                        gisObject.setValue(labelColumn, sdeMbo.getString(getIdColumnName(sdeMbo)));
                    }
                }
                gisObject.setValue("OBJECTID", 0);
                LinkUtil.linkFeature(gisObject, sdeMbo);

                counter++;

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the appropriate ID Column name for its prefix (only WO or SR handled).
     *
     * @param mbo A WO or an SR whose ID we want.
     * @return The name of the ID column.
     *
     * @throws RemoteException If any problem arises while retrieving information.
     * @throws MXApplicationException If the MBO type was not one of SR or WO.
     */
    private String getIdColumnName(MboRemote mbo) throws RemoteException, MXApplicationException, MXException {
        if (mbo.getUniqueIDName().equalsIgnoreCase("workorderid")) {
            // The display id column is WONUM for work orders and TICKETID for tickets; any other
            // record is an error.
            return "WONUM";
        } else if (mbo.getUniqueIDName().equalsIgnoreCase("ticketuid")) {
            return "TICKETID";
        } else {
            throw new MXApplicationException("system", "unknownerror");
        }
    }

    private String getFeatureClass(MboRemote sdeMbo, PlusSMapManagerRemote smanager) throws RemoteException, MXException {
        if (sdeMbo.getUniqueIDName().equalsIgnoreCase("workorderid")) {
            // The value may be null or empty, and autoCreate treats both as missing configuration.
            return smanager.getString("AUTOCREATEWOFC");
        } else if (sdeMbo.getUniqueIDName().equalsIgnoreCase("ticketuid")) {
            return smanager.getString("AUTOCREATESRFC");
        } else {
            throw new MXApplicationException("system", "unknownerror");
        }
    }


    private String getFeatureLabelColumnName(MboRemote sdeMbo, PlusSMapManagerRemote smanager) throws RemoteException, MXException {
        if (sdeMbo.getUniqueIDName().equalsIgnoreCase("workorderid")) {
            // A null or empty value means no label is set on the new feature.
            return smanager.getString("AUTOCREATEWOLABEL");
        } else if (sdeMbo.getUniqueIDName().equalsIgnoreCase("ticketuid")) {
            return smanager.getString("AUTOCREATESRLABEL");
        } else {
            throw new MXApplicationException("system", "unknownerror");
        }
    }

    /**
     * Calculates the centroid of all the shapes of the group. To do so, each linked feature will be queried from one of
     * the map services according to the object Name that they refer to.
     *
     * @param linkedfeaturembos The list of all linked features for a WO or an SR.
     * @param spatialRef The spatial reference in which we need to work in order to do projections and calculate the new
     *        geometry.
     * @param smanager The plus SMapManagerRemote instance.
     * @param sdeMbo The WO or SR for which the feature is autocreated.
     * @return The array coordinate pair with the center of the linked features in which the new feature is to be
     *         placed.
     * @throws IOException If a connection problem occurs while generating URLs
     * @throws MXApplicationException If no coordinate could be found for the linked features.
     * @throws RemoteException If the retrieval of mbos fails.
     * @throws MXException If a maximo problem arises.
     */
    private double[] getLinkedFeaturesCentroid(List<MboRemote> linkedfeaturembos, int spatialRef, PlusSMapManagerRemote smanager, MboRemote sdeMbo) throws MXApplicationException, MXException, IOException {
        double coordX = 0;
        double coordY = 0;
        boolean firstFeature = false;
        // The site of sdeMbo picks the map, and layers are read with the user of the parent set.
        Map<String, JSONObject> mapServiceArray = getMapServicesArray(sdeMbo, parent.getMboSet().getUserInfo());
        // Create a partition according to the layer they belong.
        Map<String, Set<MboRemote>> featuresByLayer = new HashMap<String, Set<MboRemote>>();
        for (MboRemote mbo : linkedfeaturembos) {
            // Find its ObjectName according to its Feature Class
            MboRemote linkedGisMbo = LinkUtil.getLinkedGISMbo(mbo);
            JSONObject msaInfo = mapServiceArray.get(linkedGisMbo.getName());
            // Linked features are grouped by service URL and layer id, for example "<url>|3", so
            // each layer is queried once for all of its features.
            String layerKey = new StringBuilder((String) msaInfo.get("url")).append("|").append((Integer) msaInfo.get("layerId")).toString();
            Set<MboRemote> linkedSet = featuresByLayer.get(layerKey);
            if (linkedSet == null) {
                linkedSet = new HashSet<MboRemote>();
            }
            linkedSet.add(linkedGisMbo);
            featuresByLayer.put(layerKey, linkedSet);
            if (SpatialLogger.getLogger().isDebugEnabled()) {
                SpatialLogger.getLogger().debug("Created entry for: " + layerKey);
            }
        }

        // Query each layer one by one by its object ids, then average the centers of the returned shapes.
        for (Set<MboRemote> featureSet : featuresByLayer.values()) {
            // Get a reference mbo for the iteration in order to resolve its Service URL and then query
            MboRemote ref = featureSet.iterator().next();
            JSONObject msaInfo = mapServiceArray.get(ref.getName());
            Map<Long, JSONObject> updates = queryLayerPost(featureSet, (String) msaInfo.get("url"), (Integer) msaInfo.get("layerId"));
            Set<Long> keys = updates.keySet();
            for (Long mboId : keys) {
                JSONObject feature = updates.get(mboId);
                int featureSpatialReference = ((Long) feature.get("spatialReference")).intValue();

                boolean equivalentSpatialReference = LinkUtil.isEquivalentSpatialReference(featureSpatialReference, spatialRef);

                // If  they are not equal, we'll be projecting the obtained geometries to that spatial reference.
                if (featureSpatialReference != spatialRef && !equivalentSpatialReference) {
                    if (SpatialLogger.getLogger().isDebugEnabled()) {
                        SpatialLogger.getLogger().debug("Projecting feature: " + feature);
                    }
                    // The geometry service URL is read on first need and then kept for the life of
                    // this bean.
                    if (geometryService == null) {
                        geometryService = smanager.getString("geomservurl");
                    }
                    feature.put("geometry", ((JSONArray) LinkUtil.projectGeometries(featureSpatialReference, spatialRef,
                            ((String) feature.get("geometryType")).substring(12).toLowerCase(),
                            JSONObject.parse("{\"geometries\":[" + feature.get("geometry") + "]}"), geometryService).get("geometries")).get(0));
                }
                // Update its geometry according to geometrytype
                double[] coordinate = getCenter(feature, (String) feature.get("geometryType"));
                if (coordinate != null) {
                    if (firstFeature) {
                        // Each new center is averaged with the running result rather than summed,
                        // so later features weigh more. Centers at x = 0, 4 and 8 give (0+4)/2 =
                        // 2, then (2+8)/2 = 5, rather than the plain mean of 4.
                        coordX = (coordX + coordinate[0]) / 2;
                        coordY = (coordY + coordinate[1]) / 2;
                    } else {
                        coordX = coordinate[0];
                        coordY = coordinate[1];
                        firstFeature = true;
                    }
                }
            }
        }

        // If no layer gave a usable coordinate, the result is a generic error rather than false.
        if (!firstFeature) {
            // If it was not possible to find any coordinate throw this exception.
            throw new MXApplicationException("system", "unknownerror", new String[0]);
        } else {
            return new double[] { coordX, coordY };
        }
    }

    /**
     * Gets the center of a shape.
     *
     * @param feature The whole feature object.
     * @param geomType The geometry type of the feature.
     * @return The coordinate pair with the center of the shape.
     *
     * @throws MXApplicationException If geometry type is not recognized to implement.
     */
    private double[] getCenter(JSONObject feature, String geomType) throws MXApplicationException {
        JSONObject geometry = (JSONObject) feature.get("geometry");
        // Point geometries use their own x and y. Polygons are averaged over their "rings" and
        // polylines over their "paths".
        if (geomType.equals("esriGeometryPoint")) {
            return new double[] { ((Number) geometry.get("x")).doubleValue(), ((Number) geometry.get("y")).doubleValue() };
        } else if (geomType.equals("esriGeometryPolygon")) {
            return centroidOfPolygon(geometry);
        } else if (geomType.equals("esriGeometryPolyline")) {
            return centroidOfPolyline(geometry);
        } else {
            // Unknown geometry to process.
            SpatialLogger.getLogger().debug("Not yet implemented for " + geomType);
            // Any other geometry type stops the autocreate with a generic error.
            throw new MXApplicationException("system", "unknownerror", new String[0]);
        }
    }

    /**
     * Calculates centroid of a set of Point coordinates that describe a Polyline feature. This implementation,
     * recursively gets the centroid of two points and the result of that with the next point and so on.
     *
     * @param geometry The geometry of the feature.
     * @return The coordinate pair that is the Centroid of the set of points describing the shape.
     *
     * @throws MXApplicationException If there is any problem while parsing the geometry.
     */
    private double[] centroidOfPolyline(JSONObject geometry) throws MXApplicationException {
        return centroidMultipoints(geometry, "paths");
    }

    /**
     * Calculates centroid of a set of Point coordinates that describe a Polygon feature. This implementation,
     * recursively gets the centroid of two points and the result of that with the next point and so on. Each ring is
     * processed and this is probably not the best solution, but it is simple enough.
     *
     * @param geometry The geometry of the feature.
     * @return The coordinate pair that is the Centroid of the set of points describing the shape.
     *
     * @throws MXApplicationException If there is any problem while parsing the geometry.
     */
    private double[] centroidOfPolygon(JSONObject geometry) throws MXApplicationException {
        return centroidMultipoints(geometry, "rings");
    }

    /**
     * Calculates centroid of a set of Point coordinates stored in the parts under the given key of the geometry. This
     * implementation, recursively gets the centroid of two points and the result of that with the next point and so
     * on. Each part is processed in turn.
     *
     * @param geometry The geometry of the feature.
     * @param attributeKey The key of the geometry holding its parts.
     * @return The coordinate pair that is the Centroid of the set of points describing the shape.
     *
     * @throws MXApplicationException If no coordinate is found in the geometry.
     */
    private double[] centroidMultipoints(JSONObject geometry, String attributeKey) throws MXApplicationException {
        JSONArray multiparts = (JSONArray) geometry.get(attributeKey);
        // Process their multiple parts
        double coordX = 0;
        double coordY = 0;
        boolean firstFeature = false;
        for (int i = 0; i < multiparts.size(); i++) {
            JSONArray coordsObj = (JSONArray) multiparts.get(i);
            for (int j = 0; j < coordsObj.size(); j++) {
                JSONArray coordinatePairArray = (JSONArray) coordsObj.get(j);
                if (firstFeature) {
                    // This uses the same pairwise halving as the feature loop. Vertices (0,0),
                    // (2,0), (2,2) give (1,0) and then (1.5,1). Every vertex of every part counts,
                    // in the order the server returned them.
                    coordX = (coordX + ((Number) coordinatePairArray.get(0)).doubleValue()) / 2;
                    coordY = (coordY + ((Number) coordinatePairArray.get(1)).doubleValue()) / 2;
                } else {
                    coordX = ((Number) coordinatePairArray.get(0)).doubleValue();
                    coordY = ((Number) coordinatePairArray.get(1)).doubleValue();
                    firstFeature = true;
                }
            }
        }
        // A geometry with no vertices gives a generic error.
        if (!firstFeature) {
            // If it was not possible to find any coordinate throw this exception.
            throw new MXApplicationException("system", "unknownerror", new String[0]);
        } else {
            return new double[] { coordX, coordY };
        }
    }

    /**
     * Recursively searches the children of a WO for linked features or autolocated entities.
     *
     * @param parentRecord WO for which this is run
     * @param parentRecordSetName The name of the MBO set in which the children are searched.
     * @return The list of children elements with their respective assets linked.
     *
     * @throws RemoteException If any remote call fails.
     * @throws MXException If any maximo related problem arises.
     */
    private List<MboRemote> findAutolocateInChildren(MboRemote parentRecord, String parentRecordSetName) throws RemoteException, MXException {
        List<MboRemote> result = new ArrayList<MboRemote>();
        if (SpatialLogger.getLogger().isDebugEnabled()) {
            SpatialLogger.getLogger().debug("Finding children for mbo: " + parentRecord.getString("WONUM") + " debug data: );");
            SpatialLogger.getLogger().debug("HASCHILDREN:" + parentRecord.getInt("HASCHILDREN"));
        }
        // Only records with HASCHILDREN = 1 are searched. The search descends into grandchildren
        // whether or not a child was located.
        if (parentRecord.getInt("HASCHILDREN") == 1) {
            MboSetRemote children = null;
            try {
                children = MXServer.getMXServer().getMboSet(parentRecordSetName, parentRecord.getUserInfo());
                // Children are the records whose PARENT equals this WONUM, matched exactly.
                children.setQbe(new String[] { "PARENT" }, new String[] { parentRecord.getString("WONUM") });
                children.setQbeExactMatch(true);
                children.reset();
                MboRemote mb = children.moveFirst();
                String[] relationships = getAutolocateRelationships(parentRecord.getUniqueIDName());
                while (mb != null) {
                    // A child already linked to a feature is taken as it is; otherwise its
                    // autolocated entity is used. A child that cannot be located adds nothing.
                    if (mb.isNull("PLUSSFEATURECLASS")) {
                        MboRemote linkedfeaturemboEnt = autoLocateUtil.autoLocateEntity(mb, relationships[0], relationships[1], relationships[2]);
                        if (linkedfeaturemboEnt != null) {
                            result.add(linkedfeaturemboEnt);
                        }
                    } else {
                        result.add(mb);
                    }
                    // Search in other children
                    List<MboRemote> inchildren = findAutolocateInChildren(mb, parentRecordSetName);
                    result.addAll(inchildren);
                    mb = children.moveNext();
                }
            } finally {
                if (children != null) {
                    // The child set is closed on every path, including exceptions.
                    children.close();
                }
            }
        }
        return result;
    }

}
