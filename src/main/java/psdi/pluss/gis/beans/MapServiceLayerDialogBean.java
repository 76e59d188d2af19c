/*
 * Fills a dialog's non-persistent row set with the layers of the map service selected in the
 * parent bean, and on OK hands that set to the parent's map service record. initialize reads the
 * URL and service name from the parent's current row, fetches the layer map through MapUtil, adds
 * one row per layer, then relabels the "selectlayers" control. Any failure during setup is logged
 * and rethrown as the invalid_map_service application error. Filtering and sorting are overridden
 * to do nothing.
 */
package psdi.pluss.gis.beans;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

import psdi.mbo.MboConstants;
import psdi.mbo.NonPersistentMboRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.pluss.app.plussgis.helper.MapServiceLayerInfo;
import psdi.pluss.app.plussgis.helper.MapUtil;
import psdi.pluss.app.plussmngr.PlusSMapServiceRemote;
import psdi.pluss.util.SpatialLogger;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.MultiselectDataBean;
import psdi.webclient.system.controller.ControlInstance;

public class MapServiceLayerDialogBean extends MultiselectDataBean {
	
	/**
	 * Layers read from the service URL, keyed by layer ID; once set, later initialize calls skip
	 * both the fetch and the row adds.
	 */
	@SuppressWarnings("serial")
	private Map<Integer,MapServiceLayerInfo> layersMap;

	@Override
	public void initialize() throws MXException, RemoteException {
		try {
			// the data array starts with a header row, so the current row is offset by one
			String url = getParent().getDataAsArray(new String[] { "url" })[getParent()
					.getCurrentRow() + 1][0];
			
			// The MBO is looked up with the row index as is; only the array lookup above needs the
			// header offset.
			String servicename = this.getParent().getMbo(getParent().getCurrentRow()).getString("SERVICENAME");
			
			if (layersMap == null) {
				layersMap = MapUtil.getLayersFromURL(url);
				addLayers(layersMap);
			}

			ControlInstance layersControl = clientSession.getCurrentApp().getCurrentPage()
					.getControlInstance("selectlayers");
	          
			// For a service named ROADS the label reads "Select Layers for ROADS".
			layersControl.setProperty("label", "Select Layers for " +servicename);
			super.initialize();
			
		} catch (Exception e) {
			// Every exception, MXException included, is replaced by the same message, so the
			// original detail survives only in this log entry.
			SpatialLogger.getLogger().error("[Select Layers Exception]:" + e.getMessage(), e);
			throw new psdi.util.MXApplicationException("plussgis",
					"invalid_map_service");
		}
	}

	/**
	 * OK of the dialog: the chosen layers are copied to the map service in the parent's current row.
	 */
	public int execute() throws MXException, RemoteException {
		((PlusSMapServiceRemote) getParent().getMbo()).copyLayers(mboSetRemote);
		// The layers are copied before the superclass's execute runs.
		return super.execute();
	}

	/**
	 * These overrides skip the superclass filtering and sorting, so the rows keep the order
	 * addLayers gave them.
	 */
	public int filterrows() throws MXException {
		return 1;
	}

	public synchronized void sort() throws MXException {
	}

	public synchronized void sort(String orderby) throws MXException {
	}

	public int sortcolumn() throws MXException {
		return 1;
	}

	@SuppressWarnings({ "unchecked" })
	public int sortcolumn(String orderby) throws MXException {

		return 1;
	}
	
	/**
	 * Rows follow the map's iteration order; an empty map executes the set but adds no rows.
	 */
	private void addLayers(Map<Integer, MapServiceLayerInfo> layerIDs)
			throws RemoteException, MXException {
		
		Iterator<?> it = layerIDs.entrySet().iterator();
		
		((NonPersistentMboSetRemote) mboSetRemote).execute();

		while (it.hasNext()) {
			NonPersistentMboRemote layer = (NonPersistentMboRemote) mboSetRemote.add();
			@SuppressWarnings("unchecked")
			Map.Entry<Integer, MapServiceLayerInfo> layerpair = (Map.Entry<Integer, MapServiceLayerInfo>) it
					.next();

			Integer layerID = layerpair.getKey();
			String layerName = layerpair.getValue().getLayerName();
			String layergroup = layerpair.getValue().getLayerGroup();

			layer.setNewMbo(true);
			// Access checks, validation and field actions are skipped, so values are stored as
			// given; layer ID 3 is stored as the text "3".
			layer.setValue("LAYERID", layerID.toString(), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
			layer.setValue("LAYERNAME", layerName, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
			layer.setValue("LAYERGROUP", layergroup, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		}
	}
	

	public String getJsonFromFile(String path) {
		return null;
	}

	/**
	 * Empty override: the superclass reset is not called.
	 */
	public synchronized void reset() throws MXException {

	}

}
