/*
 * Builds the JSON configuration a map client loads, plus lookup tables, for the active map
 * assigned to the user's insert site. getMapConfiguration drives it: getMap picks the map,
 * setMapDataMappings fills MapData's layer and object maps, then services, visible layers,
 * geocoders, geometry service, layer-to-object links and a per-context toolbar go into one
 * JSONObject kept in MapData.mapConf. Instance state carries over between calls:
 * setFeatureClassToEdit and setSigOptions must run first, removeTool shrinks the toolset arrays
 * for good, and layerToObject keeps growing. Field aliases are cached per HTTP session, fetched
 * while visible layers are computed and read afterwards.
 */
package psdi.pluss.webclient.beans.common;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import psdi.app.configure.MaxRelationshipSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.pluss.app.plussgis.helper.LinkUtil;
import psdi.pluss.app.plussgis.helper.MapUtil;
import psdi.pluss.app.plussmngr.PlusSGeocodeServiceSetRemote;
import psdi.pluss.app.plussmngr.PlusSMapManagerRemote;
import psdi.pluss.app.plussmngr.PlusSMapServiceSetRemote;
import psdi.pluss.common.command.ShowCurRecCommand;
import psdi.pluss.gis.util.GISSessionController;
import psdi.pluss.gis.util.MapTool;
import psdi.pluss.gis.util.OpenMapContext;
import psdi.pluss.mbo.IterableMboSet;
import psdi.pluss.util.BijectiveHashMap;
import psdi.pluss.util.BijectiveMap;
import psdi.pluss.util.SpatialLogger;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

public class MapConfig {

	/****************************/
	/*** Maps Configuration *****/
	/****************************/
	private MapTool[] mapTab = { MapTool.NAVIGATION, MapTool.IDENTIFY, MapTool.MAP_CONTENT, MapTool.DRAW_AND_MEASURE,
			MapTool.OVERVIEW, MapTool.SELECTION, MapTool.QUERY_BY_ATTRIBUTE, MapTool.FIND_ADDRESS,
			MapTool.RESULT_TREE_VIEW, MapTool.EXPORT, MapTool.UPDATE_GIS_LIST, MapTool.UPDATE_MX_LIST,
			MapTool.MERGE_LIST, MapTool.LINK, MapTool.PRINT, MapTool.HELP };
	/**
	 * Dialog toolset without export, list-update, merge or link tools; removeTool also shrinks
	 * this array.
	 */
	private MapTool[] openMapDialog = { MapTool.NAVIGATION, MapTool.IDENTIFY, MapTool.MAP_CONTENT,
			MapTool.DRAW_AND_MEASURE, MapTool.OVERVIEW, MapTool.SELECTION, MapTool.QUERY_BY_ATTRIBUTE,
			MapTool.FIND_ADDRESS, MapTool.RESULT_TREE_VIEW, MapTool.PRINT, MapTool.HELP };
	/**
	 * Used for both query-filter contexts and is the only set with UPDATE_GIS_LIST besides mapTab.
	 * removeTool does not touch this array.
	 */
	private MapTool[] openMapDialogQueryFilter = { MapTool.NAVIGATION, MapTool.IDENTIFY, MapTool.MAP_CONTENT,
			MapTool.DRAW_AND_MEASURE, MapTool.OVERVIEW, MapTool.SELECTION, MapTool.QUERY_BY_ATTRIBUTE,
			MapTool.FIND_ADDRESS, MapTool.RESULT_TREE_VIEW, MapTool.UPDATE_GIS_LIST, MapTool.PRINT, MapTool.HELP };
	/**
	 * Only set besides mapTab that carries EDIT_TOOL; removeTool drops it here when editing is not
	 * authorized or no PLUSSEDIT sig option is granted.
	 */
	private MapTool[] openMapDialogFeatureClass = { MapTool.NAVIGATION, MapTool.IDENTIFY, MapTool.MAP_CONTENT,
			MapTool.DRAW_AND_MEASURE, MapTool.OVERVIEW, MapTool.SELECTION, MapTool.QUERY_BY_ATTRIBUTE,
			MapTool.FIND_ADDRESS, MapTool.RESULT_TREE_VIEW, MapTool.PRINT, MapTool.EDIT_TOOL, MapTool.HELP };
	private MapTool[] openMapDialogFeatureClassWithoutEditing = { MapTool.NAVIGATION, MapTool.IDENTIFY,
			MapTool.MAP_CONTENT, MapTool.DRAW_AND_MEASURE, MapTool.OVERVIEW, MapTool.SELECTION,
			MapTool.QUERY_BY_ATTRIBUTE, MapTool.FIND_ADDRESS, MapTool.RESULT_TREE_VIEW, MapTool.PRINT, MapTool.HELP };
	/**
	 * Sent to the client unchanged in conf as elementSeparatorString, next to its regex form.
	 */
	protected String elementSeparatorString = "{separator}";
	// must be a valid regex that matches elementSeparatorString literally
	protected String elementSeparatorRegex = "\\{separator\\}";
	/**
	 * Sent to the client as the relatedObjects array. Each name also has a main attribute in
	 * getMainAttribute.
	 */
	protected String[] relatedObjects = { "ASSET", "WORKORDER", "SR", "LOCATIONS" };

	/**
	 * Result of one getMapConfiguration call: the client JSON plus lookup maps filled by
	 * setMapDataMappings. The maps are null until setMapDataMappings runs, so isLayerVisible needs
	 * mapConf set and getGisObjectFromLayer needs layersToGisObject set.
	 */
	public class MapData {
		public JSONObject mapConf;
		/**
		 * GIS object name to layer URLs, each built as the service URL, a slash and the layer ID,
		 * for example a service URL followed by /3.
		 */
		public Map<String, List<String>> gisObjectToLayers;
		/**
		 * GIS object name to LayerInfo entries in service-then-layer iteration order;
		 * getEditingToolJSON uses only the first entry.
		 */
		public Map<String, List<LayerInfo>> gisObjectToLayerInfos;
		/**
		 * Keys are service name, a pipe and layer ID, for example "Parcels|3"; values are the
		 * layer's OBJECTNAME.
		 */
		public Map<String, String> layersToGisObject;
		/**
		 * Parent object of each SPATIAL_ relationship to the LayerInfos of its child GIS object; a
		 * parent with no matching layers still gets an empty list.
		 */
		public Map<String, List<LayerInfo>> maxObjectToLayers;

		/**
		 * Scans every service in mapConf whose URL equals the layer's service URL, ignoring case.
		 * A first entry of "all" makes the result true; otherwise the layer ID must appear in
		 * visibleLayers, compared as strings. For example visibleLayers [0, 2, 5] and layer 2 give
		 * true, layer 3 gives false. A layer of a service not found in mapConf is not visible.
		 */
		public boolean isLayerVisible(LayerInfo layerInfo) {
			boolean result = false;
			JSONArray mapServices = (JSONArray) mapConf.get("mapservices");
			for (Iterator iterator = mapServices.iterator(); iterator.hasNext();) {
				JSONObject mapService = (JSONObject) iterator.next();
				String mapServiceUrl = (String) mapService.get("url");
				if (mapServiceUrl.equalsIgnoreCase(layerInfo.getMapServiceUrl())) {
					JSONArray visibleLayers = (JSONArray) mapService.get("visibleLayers");
					String allString = "all";
					// getVisibleLayers writes either ["all"] or a list of Integer IDs, so the
					// Integer cast below holds only when "all" is absent.
					if (!visibleLayers.isEmpty() && allString.equalsIgnoreCase("" + visibleLayers.get(0))) {
						result = true;
						continue;
					}
					for (Object object : visibleLayers) {
						if (((Integer) object + "").equals(layerInfo.getLayerId() + "")) {
							result = true;
							break;
						}
					}
				}
			}
			return result;
		}

		/**
		 * Key must be built as service name, pipe, layer ID, matching setMapDataMappings; a layer
		 * name that is not its numeric ID will not be found, and null is returned.
		 */
		public String getGisObjectFromLayer(String serviceName, String layerName) {
			return layersToGisObject.get(serviceName + "|" + layerName);
		}

		/** Map of layer unique IDs to OID attribute names and aliases */
		private Map<String, String> layerOids = new HashMap<>();
		private Map<String, String> layerOidAliases = new HashMap<>();

		/**
		 * Returns "OBJECTID" for any service and layer, whatever setLayerOid has stored.
		 */
		public String layerOid(String serviceName, String layerName) {
			return "OBJECTID";
		}

		public String layerOid(String serviceName, int layerId) {
			return "OBJECTID";
		}

		/**
		 * Called from prefetchLayerAliases for the field whose type is esriFieldTypeOID; a later
		 * call for the same layer replaces the earlier value.
		 */
		public void setLayerOid(String serviceName, int layerId, String oidField) {
			String layerUid = getLayerUid(serviceName, layerId);
			layerOids.put(layerUid, oidField);
		}

		/**
		 * Returns "OBJECTID" for any arguments, independent of setLayerOidAlias.
		 */
		public String layerOidAlias(String serviceName, int layerId) {
			return "OBJECTID";
		}

		public String layerOidAlias(String serviceName, String layerName) {
			return "OBJECTID";
		}

		/**
		 * Stores the alias of the OID field under the same service|layerId key as setLayerOid.
		 */
		public void setLayerOidAlias(String serviceName, int layerId, String alias) {
			String layerUid = getLayerUid(serviceName, layerId);
			layerOidAliases.put(layerUid, alias);
		}

		/**
		 * Produces keys such as "Parcels|3"; the same format is used for layerToObject keys and
		 * the session alias cache, which is what lets updateReturnAttrs match them.
		 */
		public String getLayerUid(String serviceName, int layerId) {
			return serviceName + "|" + layerId;
		}

		public String getLayerUid(String serviceName, String layerName) {
			return serviceName + "|" + layerName;
		}
	}

	/**
	 * Returns a command for highlighting the current record only when it has a PLUSSFEATURECLASS
	 * value and a linked GIS record exists; otherwise null. Its layers are the layer URLs mapped
	 * to that feature class, which may be null when the class has no layer on this map.
	 */
	private ShowCurRecCommand getCurrent(MboRemote curMbo, MapData mapData) throws RemoteException, MXException {
		ShowCurRecCommand command = null;
		if (curMbo != null && !curMbo.isNull("PLUSSFEATURECLASS")) {
			String preSelectedFeatureClass = curMbo.getString("PLUSSFEATURECLASS");
			MboRemote linkedGisMbo = LinkUtil.getLinkedGISMbo(curMbo);
			if (linkedGisMbo != null) {
				command = new ShowCurRecCommand();
				command.setLayers(mapData.gisObjectToLayers.get(preSelectedFeatureClass));
				GISDataBean.setShowCurrentCommandAttributes(curMbo, command, linkedGisMbo);
			}
		}
		return command;
	}

	/**
	 * Reads featureClassToEdit, so setFeatureClassToEdit must be called before
	 * getMapConfiguration. A null or empty class yields featureSelected "false" and, since the
	 * HashMap lookup returns null, the JSON is returned with only that flag. MXAccessException
	 * from the sig option check is not caught here; it reaches getMapConfiguration, which then
	 * removes the edit tool. A RemoteException is logged and the partly filled JSON is returned.
	 */
	private JSONObject getEditingToolJSON(Map<String, List> editPermissions, String parentName, MboRemote map,
			MapData mapData, DataBean dataBean) throws MXException {
		JSONObject editingToolJSON = new JSONObject();
		if (featureClassToEdit != null && featureClassToEdit.length() != 0) {
			editingToolJSON.put("featureSelected", "true");
		} else {
			editingToolJSON.put("featureSelected", "false");
		}
		try {
			String mapName = map.getString("MAPNAME");
			List<LayerInfo> layers = mapData.gisObjectToLayerInfos.get(featureClassToEdit);
			if (layers == null || layers.size() < 1) {
				return editingToolJSON;
			}
			LayerInfo layerInfo = layers.get(0);
			String mapServiceId = layerInfo.getMapServiceName();
			int layerId = layerInfo.getLayerId();
			// Key format is PLUSSL-<MAPNAME>-<PLUSSMAPSERVICEID of the LayerInfo's service>-<layer ID>,
			// as the layer's sig option is saved. Only the first layer mapped to featureClassToEdit is
			// checked and offered for editing.
			String serviceUid = null;
			// When several services share the SERVICENAME, the last one read supplies serviceUid.
			for (Iterator iterator = new IterableMboSet(map.getMboSet("PLUSSMAPSERVICE")).iterator(); iterator.hasNext();) {
				MboRemote service = (MboRemote) iterator.next();
				if (mapServiceId.equals(service.getString("SERVICENAME")))
					serviceUid = service.getString("PLUSSMAPSERVICEID");
			}
			String appOptionKey = "PLUSSL" + "-" + mapName + "-" + serviceUid + "-" + layerId;
			dataBean.getZombie().sigOptionAccessAuthorized(appOptionKey);
			// If the previous line didn't throw an exception, then add this
			// line to show the edit tool
			editingToolJSON.put("mapServiceId", mapServiceId);
			editingToolJSON.put("layerId", Integer.toString(layerId));

			// Linkable columns are computed against parentName, which getMapConfiguration passes
			// as the current application's object name.
			editingToolJSON.put("linkableInfo", getLinkableJSON((PlusSMapManagerRemote) map, parentName));
			ShowCurRecCommand currentRecord = null;

			JSONArray layersJSONArray = new JSONArray(0);
			JSONObject matchAttributes = new JSONObject();
			// The current record comes from the data bean, so the layers and match attributes
			// describe that record; when it has no linked GIS record both stay empty.
			currentRecord = getCurrent(dataBean.getMbo(), mapData);
			if (currentRecord != null) {
				List<String> customLayers = currentRecord.getLayers();
				if (customLayers != null) {
					layersJSONArray = new JSONArray(customLayers.size());
					for (String layer : customLayers) {
						layersJSONArray.add(layer);
					}
				}
				matchAttributes = (JSONObject) ((JSONObject) (currentRecord.toJson().get("params")))
						.get("matchAttributes");
			}
			editingToolJSON.put("layers", layersJSONArray);
			editingToolJSON.put("matchAttributes", matchAttributes);
		} catch (RemoteException e) {
			SpatialLogger.getLogger().debug(e.getMessage(), e);
		}

		return editingToolJSON;
	}

	/**
	 * Returns null when no active map is assigned to the user's insert site. Steps run in a fixed
	 * order: mappings first because the edit tool reads them, services before updateReturnAttrs
	 * and aliasesToJson because computing visible layers fills the session alias cache they read,
	 * and tool removals before createToolbar so the chosen toolset already reflects permissions.
	 * The elapsed time is logged at debug level.
	 */
	public MapData getMapConfiguration(WebClientSession clientSession, String parentName, String gisMap)
			throws RemoteException, MXException {
		long startTime = System.currentTimeMillis();
		MapData mapData = new MapData();
		JSONObject editingToolJSON = null;

		PlusSMapManagerRemote map = getMap(clientSession.getUserInfo());

		if (map == null) {
			return null;
		}

		// Must precede getEditingToolJSON, which looks up gisObjectToLayerInfos.
		setMapDataMappings(map, mapData);
		// Getting attached MapServices to populate tool's plussmapservice list
		// of allowed data
		Map<String, List> allowedLayers = getEditPermissionList(map, clientSession);
		// Service name to IDs of layers whose GIS object's SPATIAL_ relationship has the current
		// application's object as parent.
		JSONObject conf = new JSONObject();

		// Services come back in descending SERVICEORDER; as a side effect each authorized layer's
		// field aliases are fetched into the session cache.
		JSONArray mapServices = getMapServicesArray(clientSession, map, mapData);
		// Creating Geocoders
		JSONObject geocoders = getGeocodesObject(map);
		JSONObject layerToMaximoObject = getLayerToMaximoObject(map, mapData);
		JSONObject mapInfo = new JSONObject();
		mapInfo.put("parentMboType", parentName);
		mapInfo.put("mapName", map.getString("MAPNAME"));
		mapInfo.put("siteID", clientSession.getUserInfo().getInsertSite());
		mapInfo.put("currentAppMbo", clientSession.getCurrentApp().getAppBean().getMboName());

		Map<MapTool, JSONObject> toolsMap = new HashMap<>();
		JSONObject toolDescriptor;
		List toolbar = null;

		// IDENTIFY gets linkable columns for parentName, while LINK below gets them for the
		// current application's object name.
		toolDescriptor = getLinkerToolsJSON(allowedLayers, parentName, map);
		
		toolsMap.put(MapTool.IDENTIFY, toolDescriptor);
		toolDescriptor = getLinkerToolsJSON(allowedLayers,
				clientSession.getCurrentApp().getAppBean().getMboName(), map);
		
		toolsMap.put(MapTool.LINK, toolDescriptor);
		// An unauthorized edit layer surfaces as MXAccessException; the tool is then removed from
		// the toolsets instead of failing the whole configuration.
		try {
			editingToolJSON = getEditingToolJSON(allowedLayers,
					clientSession.getCurrentApp().getAppBean().getMboName(), map, mapData,
					clientSession.getCurrentApp().getAppBean());
			toolsMap.put(MapTool.EDIT_TOOL, editingToolJSON);
		} catch (MXAccessException e1) {
			removeTool(MapTool.EDIT_TOOL);
		}
		toolDescriptor = geocoders;
		toolsMap.put(MapTool.FIND_ADDRESS, toolDescriptor);
		toolDescriptor = getHelpDataJson(clientSession);
		toolsMap.put(MapTool.HELP, toolDescriptor);

		// FIND_ADDRESS is dropped when the map has no geocode services.
		if (((JSONArray) geocoders.get("geocoders")).size() == 0) {
			removeTool(MapTool.FIND_ADDRESS);
		}

		// A sig option missing from the map set by setSigOptions counts as not granted, so without
		// that call both LINK and EDIT_TOOL are removed.
		if (!checkSigoption("PLUSSLINKTOOL")) {
			removeTool(MapTool.LINK);
		}

		if (!checkSigoption("PLUSSEDIT")) {
			removeTool(MapTool.EDIT_TOOL);
		}

		JSONArray tools = new JSONArray();
		// Both query-filter contexts share one toolset. A tool in the chosen set with no
		// descriptor in toolsMap is emitted with a null config.
		switch (OpenMapContext.fromValue(gisMap)) {
		case MAP_TAB:
			toolbar = createToolbar(mapTab, toolsMap);
			break;
		case OPEN_MAP_DIALOG:
			toolbar = createToolbar(openMapDialog, toolsMap);
			break;
		case OPEN_MAP_DIALOG_QUERY_FILTER:
		case OPEN_MAP_DIALOG_FILTER_AUTO_SELECT:
			toolbar = createToolbar(openMapDialogQueryFilter, toolsMap);
			break;
		case OPEN_MAP_DIALOG_FEATURE_CLASS:
			toolbar = createToolbar(openMapDialogFeatureClass, toolsMap);
			break;
		default:
			break;
		}
		tools.addAll(toolbar);
		JSONObject geometryService = getGeometryObject(map);

		conf.put("gisMode", OpenMapContext.fromValue(gisMap).toString());
		conf.put("mapInfo", mapInfo);
		conf.put("mapservices", mapServices);
		conf.put("tools", tools);
		conf.put("geometryService", geometryService);
		conf.put("layerToMaximoObject", layerToMaximoObject);
		conf.put("elementSeparatorString", elementSeparatorString);
		conf.put("elementSeparatorRegex", elementSeparatorRegex);
		// The extent saved in the HTTP session by earlier map use; null when none is stored.
		String lastExtent = (String) GISSessionController.getAttribute(clientSession.getHttpSession(),
				GISSessionController.SessionKeys.LASTEXTENT.name());
		conf.put("initialExtent", lastExtent);

		JSONArray relatedObjArray = new JSONArray(relatedObjects.length);
		for (String s : relatedObjects) {
			relatedObjArray.add(s);
		}
		conf.put("relatedObjects", relatedObjArray);
		// Relies on layerToMaximoObject already being in conf and on the alias cache filled by
		// getMapServicesArray.
		updateReturnAttrs(conf, clientSession);
		conf.put("aliasesMap", aliasesToJson(clientSession));
		mapData.mapConf = conf;
		long endTime = System.currentTimeMillis();
		SpatialLogger.getLogger().debug("Seconds to load the map conf :" + (endTime - startTime) + " (ms)");
		return mapData;
	}

	/**
	 * Rebuilds mapTab, openMapDialog and openMapDialogFeatureClass without the tool; removing a
	 * tool that is absent leaves an array unchanged. List.remove drops only the first occurrence.
	 */
	private void removeTool(MapTool tool) {
		List<MapTool> mapTabList = new ArrayList<>(Arrays.asList(mapTab));
		mapTabList.remove(tool);
		mapTab = new MapTool[mapTabList.size()];
		mapTab = mapTabList.toArray(mapTab);

		List<MapTool> openMapDialogList = new ArrayList<>(Arrays.asList(openMapDialog));
		openMapDialogList.remove(tool);
		openMapDialog = new MapTool[openMapDialogList.size()];
		openMapDialog = openMapDialogList.toArray(openMapDialog);

		List<MapTool> openMapDialogFeatureClassList = new ArrayList<>(Arrays.asList(openMapDialogFeatureClass));
		openMapDialogFeatureClassList.remove(tool);
		openMapDialogFeatureClass = new MapTool[openMapDialogFeatureClassList.size()];
		openMapDialogFeatureClass = openMapDialogFeatureClassList.toArray(openMapDialogFeatureClass);
	}

	/**
	 * One descriptor per tool, in toolset order, each holding the tool's JavaScript name and its
	 * toolsMap entry as config.
	 */
	private List<JSONObject> createToolbar(MapTool[] toolset, Map<MapTool, JSONObject> toolsMap) {
		JSONObject toolDescriptor;
		List<JSONObject> toolbar = new ArrayList<>(toolset.length);
		for (int i = 0; i < toolset.length; i++) {
			toolDescriptor = getToolsObject(toolset[i].getJavascriptToolName(), toolsMap.get(toolset[i]));
			toolbar.add(toolDescriptor);
		}
		return toolbar;
	}

	/**
	 * Walks every layer of every service on the map; layers with no OBJECTNAME are skipped. For
	 * example if layers 1 and 4 of service "Assets" link to the current application's object, the
	 * result holds "Assets" to [1, 4]. Each layer costs one relationship query in
	 * getParentObjectNameForLayer.
	 */
	private Map<String, List> getEditPermissionList(PlusSMapManagerRemote map, WebClientSession session)
			throws RemoteException, MXException {

		String curAppBeanName = session.getCurrentApp().getAppBean().getMboName();
		Map<String, List> allowedLayers = new HashMap<>();

		for (Iterator iterator = new IterableMboSet(map.getMboSet("PLUSSMAPSERVICE")).iterator(); iterator.hasNext();) {
			MboRemote mapService = (MboRemote) iterator.next();
			String mapServiceId = mapService.getString("SERVICENAME");
			for (Iterator iterator2 = new IterableMboSet(mapService.getMboSet("PLUSSMAPSERVICELAYER"))
					.iterator(); iterator2.hasNext();) {
				MboRemote layer = (MboRemote) iterator2.next();
				String gisObject = layer.getString("OBJECTNAME");

				if (!(gisObject == null || gisObject.length() == 0)) {
					String parentForThisLayer = getParentObjectNameForLayer(layer);
					if (curAppBeanName.equals(parentForThisLayer)) {
						Integer layerId = layer.getInt("ID");
						List layers = allowedLayers.get(mapServiceId);
						if (layers == null) {
							layers = new ArrayList(1);
							layers.add(layerId);
							allowedLayers.put(mapServiceId, layers);
						} else {
							layers.add(layerId);
						}
					}
				}
			}
		}
		return allowedLayers;
	}

	/**
	 * A layer is visible when the PLUSSL-map-service-layer sig option is granted; any exception,
	 * including a failed alias fetch, hides it. With no hidden layers the result is ["all"].
	 * Otherwise the service's full layer list is read from its URL and hidden IDs removed, for
	 * example layers [0, 1, 2] with 1 hidden give [0, 2].
	 */
	private JSONArray getVisibleLayers(WebClientSession clientSession, MboRemote mapService, String mapName,
			MapData mapData) throws RemoteException, MXException {
		// This key uses PLUSSMAPSERVICEID, the same identifier getEditingToolJSON resolves for its
		// check.
		String mapServiceId = mapService.getString("PLUSSMAPSERVICEID");
		JSONArray layers;
		int layerId;
		List<Integer> invisibleLayers = new ArrayList<>();
		for (Iterator iterator = new IterableMboSet(mapService.getMboSet("PLUSSMAPSERVICELAYER")).iterator(); iterator
				.hasNext();) {
			MboRemote layer = (MboRemote) iterator.next();
			layerId = layer.getInt("ID");
			String appOptionKey = "PLUSSL" + "-" + mapName + "-" + mapServiceId + "-" + layerId;
			try {
				clientSession.getCurrentApp().getAppBean().getZombie().sigOptionAccessAuthorized(appOptionKey);
				// Only layers tied to a GIS object need field aliases, so others skip the remote
				// fetch.
				if (!layer.isNull("OBJECTNAME")) {
					prefetchLayerAliases(mapService, layerId, clientSession, mapData);
				}
			} catch (MXAccessException mae) {
				invisibleLayers.add(layerId);
			} catch (Exception e) {
				invisibleLayers.add(layerId);
			}
		}
		if (invisibleLayers.size() > 0) {
			String serviceUrl = mapService.getString("URL");
			Collection<Integer> layerList = MapUtil.readListOfLayers(serviceUrl);
			layerList.removeAll(invisibleLayers);
			layers = new JSONArray(layerList.size());
			for (Integer i : layerList) {
				layers.add(i);
			}
		} else {
			layers = new JSONArray(1);
			layers.add("all");
		}
		return layers;
	}

	/**
	 * Filled by getLayerToMaximoObject and never cleared, so entries from earlier calls on the
	 * same instance remain.
	 */
	protected JSONObject layerToObject = new JSONObject();
	private String featureClassToEdit;

	public JSONObject getLayerToObject() {
		return layerToObject;
	}

	/**
	 * Adds one entry per layer whose GIS object has a SPATIAL_ relationship, keyed
	 * service|layerId, for example "Assets|2". Layers without OBJECTNAME or without a relationship
	 * are left out; a parent with no main attribute makes getParentObjectDataForLayer throw,
	 * aborting the whole configuration.
	 */
	public JSONObject getLayerToMaximoObject(PlusSMapManagerRemote map, MapData mapData) throws RemoteException,
			MXException {

		for (Iterator iterator = new IterableMboSet(map.getMboSet("PLUSSMAPSERVICE")).iterator(); iterator.hasNext();) {
			MboRemote mapService = (MboRemote) iterator.next();
			String serviceName = mapService.getString("SERVICENAME");
			MboSetRemote pssl = mapService.getMboSet("PLUSSMAPSERVICELAYER");

			for (Iterator iterator2 = new IterableMboSet(pssl).iterator(); iterator2.hasNext();) {
				MboRemote layer = (MboRemote) iterator2.next();
				String gisObject = layer.getString("OBJECTNAME");
				String layerName;
				if (gisObject == null || gisObject.length() == 0) {
					// Nothing to do with this layer
				} else {
					int layerId = layer.getInt("ID");
					layerName = serviceName + "|" + layerId;

					JSONObject parentObjectData = getParentObjectDataForLayer(layer);
					if (parentObjectData == null)
						continue;
					// The entry is stored before the OID fields are added; the same object is
					// changed, so the stored entry gets them too.
					layerToObject.put(layerName, parentObjectData);

					parentObjectData.put("oidAttr", mapData.layerOid(serviceName, layerId));
					parentObjectData.put("oidAttrAlias", mapData.layerOidAlias(serviceName, layerId));
				}
			}
		}

		return layerToObject;
	}

	/**
	 * Looks up the relationship named SPATIAL_<OBJECTNAME> whose child is that object. keyAttrs
	 * are the mapped values of its where clause. returnAttr is the index of the key whose
	 * mapped-back side equals the parent's main attribute. It throws when the parent has no main
	 * attribute or none of the keys maps to it, so every entry put into layerToObject carries both
	 * returnAttr and keyAttrs. Null when there is no such relationship; the layer is then left out.
	 */
	private JSONObject getParentObjectDataForLayer(MboRemote mbo) throws RemoteException, MXException {
		JSONObject parentObjectData = new JSONObject();

		String gisObject = mbo.getString("OBJECTNAME");
		MaxRelationshipSetRemote mrs = (MaxRelationshipSetRemote) MXServer.getMXServer().getMboSet("MAXRELATIONSHIP",
				mbo.getUserInfo());
		// Exact match is set so the NAME and CHILD values are not treated as patterns.
		mrs.setQbe(new String[] { "CHILD", "NAME" }, new String[] { gisObject, "SPATIAL_" + gisObject });
		mrs.setQbeExactMatch(true);
		mrs.reset();
		MboRemote maxRelMbo = mrs.moveFirst();
		if (maxRelMbo == null) {
			SpatialLogger.getLogger().error("Missing relationship called SPATIAL_" + gisObject + " with child "
					+ gisObject);
			mrs.close();
			return null;
		}
		String parentObject = maxRelMbo.getString("PARENT");
		String childColumns = maxRelMbo.getString("WHERECLAUSE");
		parentObjectData.put("maximoObject", parentObject);
		JSONArray keyAttrs = getAttributesFromWhereClause(childColumns);
		String mainAttribute = getMainAttribute(parentObject);

		if (mainAttribute == null) {
			String[] params = { gisObject };
			if (BidiUtils.isBidiEnabled()) {
				String langCode = maxRelMbo.getUserInfo().getLangCode();
				params[0] = BidiUtils.buildAndPush(maxRelMbo.getThisMboSet().getName(), "PARENT", params[0], langCode);
			}
			mrs.close();
			throw new MXApplicationException("plussgis", "spatial_object_without_main_attr", params);
		}
		// Each key attribute is mapped back through the where-clause mapping and compared with the
		// main attribute ignoring case; the first hit gives the index. For example keyAttrs ["X1",
		// "X2"] where "X2" maps back to "ASSETNUM" gives returnAttr 1 for ASSET.
		BijectiveMap childColumnsMap = LinkUtil.extractColumnMapping(childColumns);
		int mainAttributeIndex = -1;
		for (int i = 0; i < keyAttrs.size(); i++) {
			if (mainAttribute.equalsIgnoreCase((String) childColumnsMap.rightToLeft((String) keyAttrs.get(i)))) {
				mainAttributeIndex = i;
				break;
			}
		}

		if (mainAttributeIndex >= 0) {
			parentObjectData.put("returnAttr", mainAttributeIndex);
			parentObjectData.put("keyAttrs", keyAttrs);
		} else {
			String[] params = { gisObject };
			if (BidiUtils.isBidiEnabled()) {
				String langCode = maxRelMbo.getUserInfo().getLangCode();
				params[0] = BidiUtils.buildAndPush(maxRelMbo.getThisMboSet().getName(), "PARENT", params[0], langCode);
			}
			SpatialLogger.getLogger().error(
					"Error reading relationship from " + parentObject + " object with " + gisObject + " GIS Object");
			mrs.close();
			throw new MXApplicationException("plussgis", "spatial_object_without_main_attr", params);
		}
		mrs.close();
		return parentObjectData;
	}

	/**
	 * Returns null for any object outside these five, which getParentObjectDataForLayer treats as
	 * an error.
	 */
	public static String getMainAttribute(String parentObject) {
		String mainAttribute = null;

		if ("ASSET".equalsIgnoreCase(parentObject)) {
			mainAttribute = "ASSETNUM";
		} else if ("LOCATIONS".equalsIgnoreCase(parentObject)) {
			mainAttribute = "LOCATION";
		} else if ("WORKORDER".equalsIgnoreCase(parentObject)) {
			mainAttribute = "WONUM";
		} else if ("SR".equalsIgnoreCase(parentObject)) {
			mainAttribute = "TICKETID";
		} else if ("PLUSSSERVICEADDRESS".equalsIgnoreCase(parentObject)) {
			mainAttribute = "ADDRESSCODE";
		}
		return mainAttribute;
	}

	/**
	 * Same lookup as getParentObjectDataForLayer but returns only PARENT, or null when the layer's
	 * GIS object has no SPATIAL_ relationship.
	 */
	private String getParentObjectNameForLayer(MboRemote mbo) throws RemoteException, MXException {
		String gisObject = mbo.getString("OBJECTNAME");

		MaxRelationshipSetRemote mrs = (MaxRelationshipSetRemote) MXServer.getMXServer().getMboSet("MAXRELATIONSHIP",
				mbo.getUserInfo());
		mrs.setQbe(new String[] { "CHILD", "NAME" }, new String[] { gisObject, "SPATIAL_" + gisObject });
		mrs.setQbeExactMatch(true);
		mrs.reset();
		String parentObject = null;
		MboRemote maxRelMbo = mrs.moveFirst();
		if (maxRelMbo != null) {
			parentObject = maxRelMbo.getString("PARENT");
		}
		mrs.close();
		return parentObject;
	}

	/**
	 * Keeps only the mapping's values, in the map's iteration order; that order fixes the indices
	 * stored as returnAttr and read back by updateReturnAttrs.
	 */
	private JSONArray getAttributesFromWhereClause(String attributesStr) {

		Map attributesMap = LinkUtil.extractColumnMapping(attributesStr);
		JSONArray result = new JSONArray(attributesMap.size());
		for (Iterator iterator = attributesMap.values().iterator(); iterator.hasNext();) {
			String attribute = (String) iterator.next();
			result.add(attribute);
		}
		return result;
	}

	/**
	 * Builds all four MapData maps in one pass over services and layers, then a second pass over
	 * SPATIAL_ relationships. Layers without OBJECTNAME are ignored. A GIS object on several
	 * services collects one entry per layer in each of the lists.
	 */
	private void setMapDataMappings(PlusSMapManagerRemote map, MapData mapData) throws RemoteException, MXException {

		// gisObject -> list of layer URLs (mapServiceUrl/layerId)
		Map<String, List<String>> gisObjectToLayers = new HashMap<String, List<String>>();
		Map<String, List<LayerInfo>> gisObjectToLayerInfos = new HashMap<String, List<LayerInfo>>();
		Map<String, String> layersToGisObject = new HashMap<String, String>();
		Map<String, List<LayerInfo>> maxObjectToLayers = new HashMap<String, List<LayerInfo>>();

		for (Iterator iterator = new IterableMboSet(map.getMboSet("PLUSSMAPSERVICE")).iterator(); iterator.hasNext();) {
			MboRemote mapService = (MboRemote) iterator.next();
			String mapServiceUrl = mapService.getString("URL");
			String mapServiceName = mapService.getString("SERVICENAME");
			String rootUrl = mapServiceUrl + "/";
			MboSetRemote pssl = mapService.getMboSet("PLUSSMAPSERVICELAYER");

			for (Iterator iterator2 = new IterableMboSet(pssl).iterator(); iterator2.hasNext();) {
				MboRemote layer = (MboRemote) iterator2.next();
				String gisObject = layer.getString("OBJECTNAME");
				int layerId = layer.getInt("ID");

				if (gisObject == null || gisObject.length() == 0) {
					// Do nothing with this layer
				} else {
					// layersToGisObject map
					layersToGisObject.put(mapServiceName + "|" + layerId, gisObject);
					// gisObjectToLayers map
					if (gisObjectToLayers.get(gisObject) == null) {
						List<String> layers = new ArrayList<String>(1);
						layers.add(rootUrl + layerId);
						gisObjectToLayers.put(gisObject, layers);
					} else {
						gisObjectToLayers.get(gisObject).add(rootUrl + layerId);
					}
					// gisObjectToLayerInfos
					if (gisObjectToLayerInfos.get(gisObject) == null) {
						List<LayerInfo> layersData = new ArrayList<LayerInfo>(1);
						layersData.add(new LayerInfo(layerId, mapServiceName, mapServiceUrl));
						gisObjectToLayerInfos.put(gisObject, layersData);
					} else {
						LayerInfo layerInfo = new LayerInfo(layerId, mapServiceName, mapServiceUrl);
						gisObjectToLayerInfos.get(gisObject).add(layerInfo);
					}
				}
			}
		}
		MaxRelationshipSetRemote mrs = (MaxRelationshipSetRemote) MXServer.getMXServer().getMboSet("MAXRELATIONSHIP",
				map.getUserInfo());
		// Here SPATIAL_% is a pattern, so every relationship whose name starts with SPATIAL_ is
		// read, not only those for this map's layers.
		mrs.setQbe(new String[] { "NAME" }, new String[] { "SPATIAL_%" });
		mrs.reset();
		for (Iterator iterator = new IterableMboSet(mrs).iterator(); iterator.hasNext();) {
			MboRemote maxRelMbo = (MboRemote) iterator.next();
			String mboParentKey = maxRelMbo.getString("PARENT");
			String mboChildKey = maxRelMbo.getString("CHILD");
			if (!maxObjectToLayers.containsKey(mboParentKey)) {
				maxObjectToLayers.put(mboParentKey, new LinkedList<LayerInfo>());
			}
			// If two relationships link the same parent and child, that child's layers are
			// appended twice.
			List<LayerInfo> l = gisObjectToLayerInfos.get(mboChildKey);
			if (l != null) {
				maxObjectToLayers.get(mboParentKey).addAll(l);
			}
		}
		mrs.close();

		mapData.gisObjectToLayers = gisObjectToLayers;
		mapData.layersToGisObject = layersToGisObject;
		mapData.gisObjectToLayerInfos = gisObjectToLayerInfos;
		mapData.maxObjectToLayers = maxObjectToLayers;
	}

	/**
	 * Each geocoder gets a fixed minimum score of 3; an empty array here later makes
	 * getMapConfiguration remove FIND_ADDRESS.
	 */
	private JSONObject getGeocodesObject(PlusSMapManagerRemote map) throws RemoteException, MXException {
		PlusSGeocodeServiceSetRemote geocoderSet = (PlusSGeocodeServiceSetRemote) map.getMboSet("PLUSSGEOCODESERVICE");

		geocoderSet.reset();
		JSONObject result = new JSONObject();
		JSONArray geocoders = new JSONArray(geocoderSet.count());
		String url;
		String name;
		int minScore = 3;
		for (Iterator iterator = new IterableMboSet(geocoderSet).iterator(); iterator.hasNext();) {
			MboRemote geocoder = (MboRemote) iterator.next();
			url = geocoder.getString("url");
			name = geocoder.getString("GEOCODENAME");
			JSONObject geocObj = new JSONObject();
			geocObj.put("url", url);
			geocObj.put("name", name);
			geocObj.put("minGeocodeScore", minScore);
			geocoders.add(geocObj);
		}
		result.put("geocoders", geocoders);
		return result;
	}

	private JSONObject getGeometryObject(PlusSMapManagerRemote map) throws RemoteException, MXException {
		JSONObject result = new JSONObject();
		result.put("name", "Geometry");
		boolean hasGeometryService = false;

		// A non-null geomservurl replaces the built-in default URL below.
		if (map.getString("geomservurl") != null) {
			hasGeometryService = true;
		}

		String url = "http://sampleserver1.arcgisonline.com/ArcGIS/rest/services/Geometry/GeometryServer";

		if (hasGeometryService) {
			url = map.getString("geomservurl");
		}

		result.put("url", url);
		return result;
	}

	/**
	 * Services are sorted by SERVICEORDER descending before conversion. TRANSPARENCY is a
	 * percentage turned into opacity as a string: 25 gives 1.0 - 0.25, so "0.75", and 0 gives
	 * "1.0".
	 */
	private JSONArray getMapServicesArray(WebClientSession clientSession, PlusSMapManagerRemote map, MapData mapData)
			throws RemoteException, MXException {
		JSONArray result;
		MboRemote mapService;
		String serviceName, mapServiceUrl, mapServiceId;
		JSONObject mapServiceJson;
		JSONArray visibleLayers;
		PlusSMapServiceSetRemote mapServices = (PlusSMapServiceSetRemote) map.getMboSet("PLUSSMAPSERVICE");
		mapServices.setOrderBy("SERVICEORDER desc");
		mapServices.reset();
		result = new JSONArray(mapServices.count());
		
		for (Iterator iterator = new IterableMboSet(mapServices).iterator(); iterator.hasNext();) {
			mapService = (MboRemote) iterator.next();
			int transparencyInt = mapService.getInt("TRANSPARENCY");
			float transparencyFloat = 1.0f - transparencyInt / 100f;
			String transparency = transparencyFloat + "";
			mapServiceJson = new JSONObject();
			serviceName = mapService.getString("SERVICENAME");
			mapServiceUrl = mapService.getString("URL");
			mapServiceId = mapService.getString("MAPSERVICEUID");
			// Also fills the session alias cache for each authorized layer, which later steps
			// depend on.
			visibleLayers = getVisibleLayers(clientSession, mapService, map.getString("MAPNAME"), mapData);
			mapServiceJson.put("name", serviceName); // service name
			mapServiceJson.put("url", mapServiceUrl); // URL
			mapServiceJson.put("transparency", transparency);
			mapServiceJson.put("visibleLayers", visibleLayers);
			mapServiceJson.put("id", mapServiceId);
			result.add(mapServiceJson);
		}
		return result;
	}

	/**
	 * PARENT and CHILD are prefixed with "=" for exact matches while NAME stays a SPATIAL_
	 * pattern; only the first matching relationship is used. Returns its where-clause attributes,
	 * or null when none matches.
	 */
	private JSONArray getLinkableLayers(MboRemote map, String parentObjName, String gisObjName)
			throws RemoteException, MXException {
		MboRemote maxRelMbo;
		MaxRelationshipSetRemote mrs = (MaxRelationshipSetRemote) MXServer.getMXServer().getMboSet("MAXRELATIONSHIP",
				map.getUserInfo());
		mrs.setQbe(new String[] { "PARENT", "NAME", "CHILD" },
				new String[] { "=" + parentObjName, "SPATIAL_%", "=" + gisObjName });
		mrs.reset();
		maxRelMbo = mrs.moveFirst();

		if (maxRelMbo != null) {
			String parentObject= maxRelMbo.getString("PARENT");
			String childColumns = maxRelMbo.getString("WHERECLAUSE");
			mrs.close();
			return getAttributesFromWhereClause(childColumns);
		}
		mrs.close();
		return null;
	}

	/**
	 * Lists every service, each with only the layers whose GIS object links to parentName, so a
	 * service may appear with an empty layers array. This runs one relationship query per layer.
	 */
	private JSONArray getLinkableJSON(PlusSMapManagerRemote map, String parentName) throws RemoteException, MXException {
		MboRemote mapService;
		String serviceName, mapServiceUrl;
		JSONObject mapServiceJson;
		MboRemote layer;
		JSONObject layerJson;
		int layerId;
		JSONArray layerJsonArray;
		MboSetRemote mapServices = map.getMboSet("PLUSSMAPSERVICE");
		JSONArray result = new JSONArray(mapServices.count());
		for (Iterator iterator = new IterableMboSet(mapServices).iterator(); iterator.hasNext();) {
			mapService = (MboRemote) iterator.next();
			mapServiceJson = new JSONObject();
			mapServiceUrl = mapService.getString("URL");
			serviceName = mapService.getString("servicename");

			MboSetRemote listOfLayers = mapService.getMboSet("PLUSSMAPSERVICELAYER");
			layerJsonArray = new JSONArray(listOfLayers.count());
			for (Iterator layerIterator = new IterableMboSet(listOfLayers).iterator(); layerIterator.hasNext();) {
				layer = (MboRemote) layerIterator.next();
				layerId = layer.getInt("ID");
				layerJson = new JSONObject();
				JSONArray linkableLayers = getLinkableLayers(map, parentName, layer.getString("OBJECTNAME"));
				if (linkableLayers != null) {
					layerJson.put("layerId", layerId);
					layerJson.put("linkableColumns", linkableLayers);
					layerJsonArray.add(layerJson);
				}
			}
			mapServiceJson.put("url", mapServiceUrl);
			mapServiceJson.put("serviceName", serviceName);
			mapServiceJson.put("layers", layerJsonArray);

			result.add(mapServiceJson);
		}
		return result;
	}

	private JSONArray getFromList(List listFor) {
		JSONArray result = new JSONArray(listFor.size());
		for (Object object : listFor) {
			result.add(object);
		}
		return result;
	}

	/**
	 * The help link is the morehelplink setting resolved with the user's language and "maps"
	 * twice; the window name is the morehelp message with one empty argument.
	 */
	private JSONObject getHelpDataJson(WebClientSession clientSession) {
		String windowLink, windowNameMessage;
		JSONObject helpData = new JSONObject();

		String[] args = { "" };
		windowLink = clientSession.getSettingsProperty("morehelplink", new String[] {
				clientSession.getUserLanguageCode(), "maps", "maps" });

		windowNameMessage = clientSession.getMessage("jspmessages", "morehelp", args);
		helpData.put("url", windowLink);
		helpData.put("windowName", windowNameMessage);
		return helpData;
	}

	/**
	 * Turns the service-to-layer-IDs map into an allowedLayers array and adds linkableInfo.
	 * currentLink is a fixed string, not a nested JSON object. If linkable columns cannot be read,
	 * the error is logged at debug level and linkableInfo is left out.
	 */
	private JSONObject getLinkerToolsJSON(Map<String, List> layersMap, String parentName, MboRemote map) {
		JSONObject toolJson;
		String serviceName;
		List listOfLayers;
		JSONArray layersList;
		JSONArray result = new JSONArray(layersMap.size());
		for (Map.Entry<String, List> entry : layersMap.entrySet()) {
			serviceName = entry.getKey();
			listOfLayers = entry.getValue();
			toolJson = new JSONObject();
			layersList = getFromList(listOfLayers);
			toolJson.put("serviceName", serviceName);
			toolJson.put("layerIds", layersList);
			result.add(toolJson);
		}
		JSONObject resultToAppend = new JSONObject();
		resultToAppend.put("allowedLayers", result);
		resultToAppend.put("currentLink", "{ idName: 'OBJECTID', idValue: null  } ");
		try {
			resultToAppend.put("linkableInfo", getLinkableJSON((PlusSMapManagerRemote) map, parentName));
		} catch (RemoteException e) {
			SpatialLogger.getLogger().debug(e.getMessage(), e);
		} catch (MXException e) {
			SpatialLogger.getLogger().debug(e.getMessage(), e);
		}
		return resultToAppend;
	}

	/**
	 * A null configuration becomes the string "{}", so config is always present for this overload.
	 */
	private JSONObject getToolsObject(String javascriptToolName, String configurationOptions) {
		JSONObject tool = new JSONObject();
		if (configurationOptions == null) {
			configurationOptions = "{}";
		}
		tool.put("type", javascriptToolName);
		tool.put("config", configurationOptions);
		return tool;
	}

	private JSONObject getToolsObject(String javascriptToolName, JSONArray configuration) {
		JSONObject tool = new JSONObject();
		tool.put("type", javascriptToolName);
		tool.put("config", configuration);
		return tool;
	}

	/**
	 * Chosen by createToolbar because toolsMap values are JSONObject; a null config is stored as
	 * null here.
	 */
	private JSONObject getToolsObject(String javascriptToolName, JSONObject configuration) {
		JSONObject tool = new JSONObject();
		tool.put("type", javascriptToolName);
		tool.put("config", configuration);
		return tool;
	}

	/**
	 * The cast selects the String overload, giving a config of "{}".
	 */
	private JSONObject getToolsObject(String javascriptToolName) {
		return getToolsObject(javascriptToolName, (String) null);
	}

	/**
	 * The first unfiltered read only supplies an object for SqlFormat; with no map records at all
	 * the result is null. The set is then restricted to the active map named for the user's insert
	 * site in plussmapsites, and the first match, or null, is returned.
	 */
	public PlusSMapManagerRemote getMap(UserInfo usi) throws RemoteException, MXException {
		MboSetRemote mapSet = MXServer.getMXServer().getMboSet("PLUSSMAPMANAGER", usi);
		MboRemote firstMap = mapSet.moveFirst();

		if (firstMap == null) {
			return null;
		}

		SqlFormat sql = new SqlFormat(firstMap, "mapname=(select mapname from plussmapsites where siteid=:1) and active=1");
		sql.setObject(1, "plussmapsites", "SITEID", usi.getInsertSite());
		mapSet.setWhere(sql.format());
		mapSet.reset();
		PlusSMapManagerRemote map = (PlusSMapManagerRemote) mapSet.moveFirst();

		return map;
	}

	/**
	 * Must be set before getMapConfiguration; null or empty means no feature class is selected for
	 * editing.
	 */
	public void setFeatureClassToEdit(String featureClassToEdit) {
		this.featureClassToEdit = featureClassToEdit;
	}

	private Map<String, Boolean> sigoptions = new HashMap<String, Boolean>();

	/**
	 * Replaces the whole map; only names mapped to TRUE count as granted in checkSigoption.
	 */
	public void setSigOptions(Map<String, Boolean> sigoptions) {
		this.sigoptions = sigoptions;
	}

	/**
	 * A missing name or a FALSE value both give false.
	 */
	private boolean checkSigoption(String sig) {
		if (sigoptions.get(sig) != null && sigoptions.get(sig).equals(Boolean.TRUE)) {
			return true;
		} else {
			return false;
		}
	}

	public static final String GIS_ALIASES_MAP = "GIS_ALIASES_MAP";

	/**
	 * Builds one JSON object per cached layer key, swapping each entry so its value becomes the
	 * key, which lets the client look up by field name.
	 */
	public JSONObject aliasesToJson(WebClientSession session) {
		Map<String, BijectiveMap<String, String>> aliasesMap = getAliasesMap(session);

		JSONObject result = new JSONObject();

		for (Map.Entry<String, BijectiveMap<String, String>> layerEntry : aliasesMap.entrySet()) {

			JSONObject layerAliases = new JSONObject();
			for (Map.Entry<String, String> fieldEntry : ((Map<String, String>) layerEntry.getValue()).entrySet()) {
				layerAliases.put(fieldEntry.getValue(), fieldEntry.getKey());
			}

			result.put(layerEntry.getKey(), layerAliases);
		}
		return result;
	}

	/**
	 * Fetches a layer's field list from service URL, slash, layer ID only when the session has no
	 * aliases for that service|layerId key, so the cache is shared by every map in the session
	 * using that service name. Any fetch or parsing error propagates; getVisibleLayers catches it
	 * and hides the layer.
	 */
	public void prefetchLayerAliases(MboRemote mapService, int layerId, WebClientSession clientSession, MapData mapData)
			throws IOException, MXException {
		String serviceName = mapService.getString("SERVICENAME");
		String layerUid = mapData.getLayerUid(serviceName, layerId);

		Map<String, BijectiveMap<String, String>> aliasesMap = getAliasesMap(clientSession);

		if (!aliasesMap.containsKey(layerUid)) {

			String layerUrl = mapService.getString("URL") + "/" + layerId;
			JSONObject layerJson = MapUtil.getJsonFromUrl(layerUrl, null);
			JSONArray fieldsJson = (JSONArray) layerJson.get("fields");
			BijectiveMap<String, String> layerAliases = new BijectiveHashMap<>();
			for (Iterator iterator = fieldsJson.iterator(); iterator.hasNext();) {
				JSONObject field = (JSONObject) iterator.next();
				String alias = (String) field.get("alias");
				String fieldName = (String) field.get("name");
				layerAliases.associate(alias, fieldName);
				// Only the OID-type field is recorded as the layer's OID name and alias.
				if ("esriFieldTypeOID".equals((String) field.get("type"))) {
					mapData.setLayerOid(serviceName, layerId, fieldName);
					mapData.setLayerOidAlias(serviceName, layerId, alias);
				}
			}
			aliasesMap.put(layerUid, layerAliases);
		}
	}

	/**
	 * Lazily creates the cache and stores it in the HTTP session, so later calls in the same
	 * session get the same map instance and see earlier fetches.
	 */
	public Map<String, BijectiveMap<String, String>> getAliasesMap(WebClientSession clientSession) {
		HttpSession httpSession = clientSession.getHttpSession();
		Map<String, BijectiveMap<String, String>> aliasesMap = (Map<String, BijectiveMap<String, String>>) httpSession
				.getAttribute(GIS_ALIASES_MAP);
		if (aliasesMap == null) {
			aliasesMap = new HashMap<>();
			httpSession.setAttribute(GIS_ALIASES_MAP, aliasesMap);
		}
		return aliasesMap;
	}

	/**
	 * For each layer entry, keyAttrs[returnAttr] names the return attribute and its alias is
	 * looked up in the cached aliases, first as written and then in upper case. For example
	 * keyAttrs ["assetnum"] with returnAttr 0 tries "assetnum", then "ASSETNUM". returnAttrAlias
	 * is set only when aliases exist for the layer, and is null when neither spelling is found.
	 */
	protected void updateReturnAttrs(JSONObject conf, WebClientSession clientSession) {
		Map<String, BijectiveMap<String, String>> aliasesMap = getAliasesMap(clientSession);
		JSONObject layerToMaximoObject = (JSONObject) conf.get("layerToMaximoObject");
		for (Map.Entry<String, JSONObject> entry : ((Set<Map.Entry>) layerToMaximoObject.entrySet())) {
			String layerUid = entry.getKey();
			JSONObject jo = entry.getValue();
			int returnAttr = (Integer) jo.get("returnAttr");
			String returnAttrName = (String) ((JSONArray) jo.get("keyAttrs")).get(returnAttr);
			BijectiveMap<String, String> aliases = aliasesMap.get(layerUid);
			if (aliases != null) {
				String alias = aliases.rightToLeft(returnAttrName);
				if (alias == null) {
					alias = aliases.rightToLeft(returnAttrName.toUpperCase());
				}
				jo.put("returnAttrAlias", alias);
			}
		}

	}
}
