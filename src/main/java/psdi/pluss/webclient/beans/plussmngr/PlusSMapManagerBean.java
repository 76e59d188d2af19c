/*
 * Handles delete and save for the map manager record. DELETE asks for confirmation, then on OK
 * checks the electronic signature, deletes, saves, shows the deleted message and returns to the
 * list tab. save first checks the work-order and service-request auto-create feature classes: each
 * named class must match a layer OBJECTNAME under one of the record's map services, and that layer
 * must report point geometry when its service URL is queried for JSON.
 */
package psdi.pluss.webclient.beans.plussmngr;

import com.ibm.json.java.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.util.Iterator;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.app.plussmngr.PlusSMapServiceLayerRemote;
import psdi.pluss.app.plussmngr.PlusSMapServiceRemote;
import psdi.pluss.mbo.IterableMboSet;
import psdi.pluss.util.SpatialLogger;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusSMapManagerBean extends AppBean {
	
	@Override
	public int DELETE() throws MXException, RemoteException {
		WebClientEvent ev = clientSession.getCurrentEvent();
		int mesret = ev.getMessageReturn();
		
		// A negative message return raises the prompt; the answer then drives the next call.
		if (mesret < 0){
			String key = "confirm_delete_child";
			throw new MXApplicationYesNoCancelException("deletecontinueid", "pluss", key);
		}
		
		if (mesret == MXApplicationYesNoCancelException.OK) {
			checkESigAuthenticated("DELETE");
			delete();
			super.save();
			clientSession.showMessageBox(clientSession.getCurrentEvent(), "system", "deleterecord", null);
			gotoTab(clientSession, "list");
		}
		
		return 1;
	}
	
	/**
	 * Each check throws an MXApplicationException when its rule fails, so the first failure stops
	 * the save; a RemoteException is logged and reported as the generic unknownerror.
	 */
	@Override
	public synchronized void save() throws MXException {
		try{
			boolean saveSucceeded = true;
			
			if (!checkIfAutocreateFieldClassesAreMappedToPointLayers("AUTOCREATEWOFC", "not_mapped_autocreate_fc_workorderid", "not_point_autocreate_fc_workorderid")){
				saveSucceeded = false;
			}
			
			if ( !checkIfAutocreateFieldClassesAreMappedToPointLayers("AUTOCREATESRFC", "not_mapped_autocreate_fc_ticketuid", "not_point_autocreate_fc_ticketuid") ){
				saveSucceeded = false;
			}
			
			if ( saveSucceeded) {
				super.save();
			}
		}catch(RemoteException re){
			SpatialLogger.getLogger().error(re);
			throw new MXApplicationException("system", "unknownerror");
		}
	}
	
	/**
	 * A null or empty attribute passes with no lookup. Otherwise a layer not found or marked for
	 * deletion raises the not-mapped message, and a non-point layer raises the not-point message,
	 * each with the value as parameter.
	 */
	private boolean checkIfAutocreateFieldClassesAreMappedToPointLayers(String attribute, String erroMsgNotMapped, String errorMsgNotPoint) throws RemoteException, MXException {
		String value = this.getString(attribute);

		boolean breturn = value != null && value.length() != 0;

		if (breturn) {
			MboSetRemote mapSet = this.getMbo().getMboSet("PLUSSMAPSERVICE");
			MboRemote autocreateFc = getServiceLayer(value, mapSet);

			if (autocreateFc == null || autocreateFc.toBeDeleted()) {
				throw new MXApplicationException("plussgis", erroMsgNotMapped, new String[] { value });
			}

			breturn = breturn && (autocreateFc != null) && (isPointShape((PlusSMapServiceLayerRemote) autocreateFc));

			if (breturn == false){
				throw new MXApplicationException("plussgis", errorMsgNotPoint, new String[] { value });
			}
		}
		
		return true;
	}
	
	/**
	 * Walks the map services in order and each one's layers, returning the first layer whose
	 * OBJECTNAME equals the name exactly, or null.
	 */
	@SuppressWarnings("unchecked")
	private MboRemote getServiceLayer(String objectname, MboSetRemote svcSet) throws RemoteException, MXException {
		MboRemote svc = svcSet.moveFirst();
		while (svc != null) {
			MboSetRemote imgLyrMboSet = svc.getMboSet("PLUSSMAPSERVICELAYER");

			Iterator<MboRemote> imgLyrMboIter = new IterableMboSet(imgLyrMboSet).iterator();
			while (imgLyrMboIter.hasNext()) {
				MboRemote imgLyrMbo = imgLyrMboIter.next();

				if (imgLyrMbo.getString("OBJECTNAME").equals(objectname)) {
					return imgLyrMbo;
				}
			}
			svc = svcSet.moveNext();
		}

		return null;
	}

	/**
	 * Finds the layer's owning service by MAPSERVICEUID among this record's map services; if none
	 * matches, it logs and throws unknownerror.
	 */
	@SuppressWarnings("unchecked")
	private boolean isPointShape(PlusSMapServiceLayerRemote mapServiceLyr) throws RemoteException, MXException {
		MboSetRemote svcSet = this.getMbo().getMboSet("PLUSSMAPSERVICE");
		PlusSMapServiceRemote mapSvc = null;

		Iterator<MboRemote> iter = new IterableMboSet(svcSet).iterator();
		while (iter.hasNext()) {
			MboRemote svc = iter.next();
			if (svc.getInt("MAPSERVICEUID") == mapServiceLyr.getInt("MAPSERVICEUID")) {
				// found it
				mapSvc = (PlusSMapServiceRemote) svc;
				break;
			}
		}

		if (mapSvc == null) {
			SpatialLogger.getLogger().error("Can't find mapservice with MAPSERVICEUID=" + mapServiceLyr.getInt("MAPSERVICEUID"));
			throw new MXApplicationException("system", "unknownerror");
		}

		// Query the layer and check the geometry Type
		JSONObject jsonObj = queryLayer(mapSvc.getString("URL"), mapServiceLyr.getInt("ID"));

		// A missing geometryType, or any other value, counts as not point.
		return "esriGeometryPoint".equals(jsonObj.get("geometryType"));
	}
	
	/**
	 * Builds the service URL, a slash, the layer id and ?f=json, e.g. base S and layer 3 give
	 * S/3?f=json, then reads the response uncached and parses it as JSON.
	 */
	private JSONObject queryLayer(String url, Integer layerId) throws RemoteException, MXException {
		StringBuilder sb = new StringBuilder();
		sb.append(url).append("/").append(layerId).append("?f=json");

		BufferedReader reader = null;
		URL layerUrl = null;
		try {
			if(SpatialLogger.getLogger().isDebugEnabled())
				SpatialLogger.getLogger().debug("Querying the following URL: " + sb.toString());
			layerUrl = new URL(sb.toString());
			URLConnection conn = layerUrl.openConnection();
			conn.setUseCaches(false);
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			JSONObject json = JSONObject.parse(reader);

			return json;
		} catch (MalformedURLException e) {
			SpatialLogger.getLogger().error("[MalformedURLException]:" + e.getMessage(), e);
			throw new MXApplicationException("system", "unknownerror");
		} catch (Exception e) {
			SpatialLogger.getLogger().error("[Exception]:" + e.getMessage(), e);
			throw new MXApplicationException("system", "unknownerror");		
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
		}
	}
}
