/*
 * Connects a Maximo record list and its current record to a browser map. setupBean loads the map
 * configuration, the layer lookup tables and the GIS mode into fields, and almost every other
 * method reads them, so setup must succeed first. Request handlers read parameters such as
 * SERVICE, LAYER, OBJECTID or resultList from the current servlet request and find Maximo or GIS
 * records through MXServer mbo sets. They reply by turning FacesCommand objects into JSON in the
 * request attribute "gisJsonCommand". Commands are either collected with addMapCommand and sent by
 * processMapCommandQueue, or sent together through setOperationResultCommand. Linking, unlinking
 * and autolocate flows read or write PLUSSFEATURECLASS on the parent's record and save it through
 * the parent bean.
 */
package psdi.pluss.webclient.beans.common;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import psdi.mbo.MaxMessageCache;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.pluss.app.plussgis.helper.LinkUtil;
import psdi.pluss.common.action.SaveQueryMXAction;
import psdi.pluss.common.action.ShowRelatedAction;
import psdi.pluss.common.command.AddListToResultsCommand;
import psdi.pluss.common.command.AddResultsCommand;
import psdi.pluss.common.command.ClearCurRecCommand;
import psdi.pluss.common.command.DisplayMessageCommand;
import psdi.pluss.common.command.FacesCommand;
import psdi.pluss.common.command.LoadQueryCommand;
import psdi.pluss.common.command.QueryRegionCommand;
import psdi.pluss.common.command.ShowCurRecCommand;
import psdi.pluss.gis.linker.exception.MaximoLinkingException;
import psdi.pluss.gis.util.GISSessionController;
import psdi.pluss.gis.util.OpenMapContext;
import psdi.pluss.mbo.interfaces.SpatialAutolocateRelatedMbo;
import psdi.pluss.mbo.interfaces.SpatialRelatedMbo;
import psdi.pluss.util.BijectiveMap;
import psdi.pluss.util.SpatialLogger;
import psdi.pluss.webclient.beans.common.autolocate.AutolocateDataBeanUtils;
import psdi.pluss.webclient.system.beans.PlusSGoToMapDialogBean;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.webclient.beans.asset.SelectMoreAssetsMoveBean;
import psdi.webclient.beans.common.SelectMoreLocationsBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/**
 * Data bean placed under a parent bean whose current record is shown on the map. Protected and
 * public members such as processAutolocateUpdateGisList, getShowRelatedActions and createMapConfig
 * return default results here and can be overridden.
 */
public class GISDataBean extends DataBean
{
	
	/**
	 * True only when the isAutolocated request parameter is exactly "true". A missing parameter or
	 * any other text, including "TRUE", gives false.
	 */
	protected boolean checkIfIsAutolocate()
	{
		ServletRequest r = clientSession.getRequest();
		String isAutoLocated = r.getParameter("isAutolocated");
		
		if ((isAutoLocated == null) || !(isAutoLocated.equals("true")))
			return false;
		
		return true;
	}
	
	/**
	 * Resolves the feature clicked on the map to one Maximo record. In autolocate mode it
	 * delegates to getAutolocateSelectedMapFeature. Otherwise FIELDS and VALUES are parallel lists
	 * split by the configured elementSeparatorRegex. The field names are turned into Maximo
	 * attribute names, and the Maximo object is read from layerToMaximoObject under the key
	 * "SERVICE|LAYER". Any failure, such as a missing parameter or an unmapped layer, is logged
	 * and gives null.
	 */
	public MboRemote getSelectedMapFeature() {
		String separatorRegex = (String)mapConfigurationJson.get("elementSeparatorRegex"); 
		ServletRequest r = clientSession.getRequest();
		
		if(checkIfIsAutolocate()){ 
			return getAutolocateSelectedMapFeature();
		}		
		
		String service = JSUtil.htmlEntityDecodeForJSON(r.getParameter("SERVICE"));
		String layer = JSUtil.htmlEntityDecodeForJSON(r.getParameter("LAYER"));
		String fields = JSUtil.htmlEntityDecodeForJSON(r.getParameter("FIELDS"));
		String values = JSUtil.htmlEntityDecodeForJSON(r.getParameter("VALUES"));
		
		MboSetRemote gisMboSet;
		
		
		try {
			// setQbe pairs attributes and values by position, so both lists must split into the
			// same count. With a separator of "," for example, FIELDS "a,b" and VALUES "1,2" give
			// the criteria a=1 and b=2.
			String[] internalAttrs = internalAttributes(service,layer,fields.split(separatorRegex));

			JSONObject lm = (JSONObject) mapConfigurationJson.get("layerToMaximoObject");
			String maximoObjectName = (String)((JSONObject) lm.get(service+"|"+layer)).get("maximoObject");
			gisMboSet = MXServer.getMXServer().getMboSet(maximoObjectName, clientSession.getMXSession().getUserInfo());
	        // The QBE is applied only when reset runs, so clear, exact match and setQbe must all
	        // come before reset. moveFirst then returns the first match, or null when none
	        // matches.
	        gisMboSet.clear();
	        gisMboSet.setQbeExactMatch(true);

	        gisMboSet.setQbe(internalAttrs, values.split(separatorRegex));
	        gisMboSet.reset();
	        return gisMboSet.moveFirst();
	        
		} catch (Exception e) {
			getLogger().error(e.getMessage(),e);
			return null;
		}
		
	}
	
	/**
	 * Moves the parent bean to the record found by getSelectedMapFeature, matching by unique id.
	 * This expects the request to identify an existing record.
	 */
	public void setAsCurrent() throws RemoteException, MXException
	{						
			MboRemote gi = getSelectedMapFeature();														
			getParent().getMboForUniqueId(gi.getUniqueIDValue());
	}
	
	/**
	 * The autolocatedData parameter holds a JSON object with a maximoEntity name and the parallel
	 * arrays maximoFields and maximoValues. Those names are already Maximo attributes, so no
	 * translation through the spatial relationship happens. Errors are logged and give null.
	 */
	public MboRemote getAutolocateSelectedMapFeature()
	{
		ServletRequest r = clientSession.getRequest();
		MboSetRemote gisMboSet;
		
		try {			
			JSONObject json = JSONObject.parse(JSUtil.htmlEntityDecodeForJSON(r.getParameter("autolocatedData")));
			JSONArray maxFieldsJson = (JSONArray)json.get("maximoFields");			
       		// Sizing the target array to the JSON array length lets toArray fill it in place and
       		// return it typed as String[].
       		String [] maxFields = (String[])maxFieldsJson.toArray(new String[maxFieldsJson.size()]);
       		
       		JSONArray maxValuesJson = (JSONArray)json.get("maximoValues");
       		String [] maxValues = (String[])maxValuesJson.toArray(new String[maxValuesJson.size()]);
			
	        String maximoObjectName = (String) json.get("maximoEntity");
			gisMboSet = MXServer.getMXServer().getMboSet(maximoObjectName, clientSession.getMXSession().getUserInfo());
	        gisMboSet.clear();
	        gisMboSet.setQbeExactMatch(true);
	        gisMboSet.setQbe(maxFields, maxValues);
	        gisMboSet.reset();

	        return gisMboSet.moveFirst();	        
		} catch (Exception e) {
			getLogger().error(e.getMessage(),e);
			return null;
		}
		
	}
	
	/**
	 * Same as setAsCurrent but always uses the autolocate data, whatever the isAutolocated flag
	 * says.
	 */
	public void autolocateSetAsCurrent() throws RemoteException, MXException
	{						
			MboRemote gi = getAutolocateSelectedMapFeature();														
			getParent().getMboForUniqueId(gi.getUniqueIDValue());
	}
	
	
	/**
	 * Builds one AddResultsCommand titled from the clicked feature's LABEL parameter. It holds one
	 * query per GIS object name found among the feature's related records, and each related record
	 * adds one row of key values to its query. Nothing is sent when the selected feature does not
	 * implement SpatialRelatedMbo.
	 */
	public void showRelated() throws RemoteException, MXException
	{			
		List<FacesCommand> commands = new ArrayList<FacesCommand>();
		// Maps each service URL back to its configured name, because layer URLs are keyed by URL
		// while the layer tables use names.
		Map<String,String> urlToName= new HashMap();	
		
		JSONArray servicesList = (JSONArray)mapConfigurationJson.get("mapservices");
		
		for (Iterator iterator = servicesList.iterator(); iterator.hasNext();) {
			JSONObject lv = (JSONObject) iterator.next();
			String servName= (String)lv.get("name");
			String servURL =(String)lv.get("url");
			urlToName.put(servURL,servName);
		}
		
		// Caches the query per GIS object name, so later related records of the same object only
		// add value rows and do not build a second query.
		Map<String, AddResultsCommand.Query> queriesByGisObjectId = new HashMap<String, AddResultsCommand.Query>();
		
		// Get the current feature
		MboRemote feature = getSelectedMapFeature();
		
		if (feature instanceof SpatialRelatedMbo)
		{
			SpatialRelatedMbo spfeature = (SpatialRelatedMbo) feature;
		
			Set relatedFeatures;
			
			AddResultsCommand.Query query;
			
			MaxMessageCache messageCache = MXServer.getMXServer().getMaxMessageCache();
            String sLabel = JSUtil.htmlEntityDecodeForJSON(clientSession.getRequest().getParameter("LABEL"));
            // The related_to_feature message is formatted with the decoded label as its parameter.
            String resultTitle = messageCache.getMaxMessage("plussmap", "related_to_feature").getMessage(sLabel);
            
            AddResultsCommand command = new AddResultsCommand(resultTitle);
            
            // In autolocate mode the feature must also implement SpatialAutolocateRelatedMbo for
            // this cast to succeed.
            if (checkIfIsAutolocate()){         	
            	
            	relatedFeatures = ((SpatialAutolocateRelatedMbo) spfeature).findAutolocateRelatedFeatures();
            	
            }
            else
            {
     			relatedFeatures = spfeature.findRelatedFeatures();
            }
            
			for (Iterator rit = relatedFeatures.iterator(); rit.hasNext();)
			{
				MboRemote mbo = (MboRemote) rit.next();
				String gisObjectId = mbo.getName();
				
				query = queriesByGisObjectId.get(gisObjectId);
				if (query == null)
				{
					List layers = gisObjectToLayers.get(gisObjectId);
					// Related records whose object has no configured layer are skipped and
					// contribute no query.
					if (layers == null || layers.isEmpty())
						continue;
					
					// Get the first layer for that gis object
					String url = (String) layers.get(0);
					// Splits the first layer URL at its last slash. A URL ending in "/Water/3"
					// gives the service URL ending in "/Water" and layer id "3". The layer id must
					// be numeric because Integer.valueOf parses it below.
					int lastSlash = url.lastIndexOf('/');
					String mapServiceUrl = url.substring(0, lastSlash);
					String layerId = url.substring(lastSlash+1, url.length());
					
					String mapServiceName = urlToName.get(mapServiceUrl);
												
					// The "name|layerId" key matches the layerToMaximoObject entries. The entry's
					// keyAttrs array names the GIS attributes used to filter each query.
					String featureID = mapServiceName + '|' + layerId;
					JSONObject lm = (JSONObject) mapConfigurationJson.get("layerToMaximoObject");
					JSONObject ld = (JSONObject)lm.get(featureID);	
					
	                JSONArray cols = (JSONArray)ld.get("keyAttrs");
	                
					query = command.createQuery();
					query.setLayerUrl(url);			
					query.setServiceId(mapServiceName);
					query.setLayerId(layerId);
					query.setOidAttr(mapData.layerOid(mapServiceName, Integer.valueOf(layerId).intValue()));	
					
					
			        // Output fields come from the BijectiveMap stored under the same
			        // "service|layer" key in the session attribute GIS_ALIASES_MAP, which must
			        // already be present in the HTTP session.
			        Map aliasesMap = (Map)clientSession.getHttpSession().getAttribute("GIS_ALIASES_MAP");
					String key = mapServiceName + "|" + layerId;
					BijectiveMap bm = (BijectiveMap)aliasesMap.get(key);
					Collection c = bm.values();
					
					// Copies the alias map's values into an array in iteration order.
					String [] outFields = new String[c.size()];
					
					int i = 0;
					for (Iterator ig = c.iterator(); ig.hasNext();) {
						String e = (String) ig.next();
						outFields[i++] =e;						
					}		
					
					query.setOutputFields(outFields);
					query.setGisAttrs(JSUtil.fromJSONArray(cols));
					
					// Remember the query
					queriesByGisObjectId.put(gisObjectId, query);
				}
				
				if (query != null)
				{
					// Read the where attributes
					String[] whereAttrs = query.getGisAttrs();
					// One value per key attribute is read from the related record, with single
					// quotes doubled so the value stays a quoted literal. O'Neil becomes O''Neil.
					// addValue then adds the row to the shared query.
					String[] whereValues = new String[whereAttrs.length];
					
					// Read the values
					for (int i=0; i<whereAttrs.length; i++)
						whereValues[i] = mbo.getString(whereAttrs[i]).replaceAll("'", "''");
					
					// Remember the query
					query.addValue(whereValues);
				}
			}				
			
			// add query to command
			
			commands.add(command);

			// Set the return commands
			setOperationResultCommand(commands);			
		}
	}
	
	/**
	 * Turns GIS attribute names into Maximo attribute names using the SPATIAL relationship where
	 * clause between the layer's Maximo object and its feature class. Each GIS name is lowercased
	 * before lookup, so the mapping is matched against lowercase names. The output keeps the input
	 * order, so it stays aligned with the VALUES list. Any name missing from the mapping throws
	 * unknown_attr_in_spatial_relationship with the feature class as the parameter.
	 */
	protected String[] internalAttributes(String mapServiceName, String layerId, String[] gisAttrs)
			throws RemoteException, MXException {
		String gisObject = getFeatureClassFromLayerID(mapServiceName, layerId);
		JSONObject lm = (JSONObject) mapConfigurationJson.get("layerToMaximoObject");
		String maximoObjectName = (String)((JSONObject) lm.get(mapServiceName+"|"+layerId)).get("maximoObject");
		String whereClause = LinkUtil.getGISRelationshipWhereClause(maximoObjectName, gisObject, clientSession.getUserInfo());
		BijectiveMap whereBijectiveMap = LinkUtil.extractColumnMapping(whereClause);
		List<String> internalAttrs = new ArrayList<String>(gisAttrs.length);
		for (String gisAttr : gisAttrs) {
			gisAttr = gisAttr.toLowerCase();
			if (whereBijectiveMap.containsValue(gisAttr)) {
				internalAttrs.add((String) whereBijectiveMap.rightToLeft(gisAttr));
			} else {
				String[] params = new String[]{gisObject};

				// With bidirectional text support on, the feature class is wrapped for the user's
				// language before it goes into the message.
				if (BidiUtils.isBidiEnabled())
				{
					params[0] = BidiUtils.buildAndPush("", "", params[0], clientSession.getUserInfo().getLangCode());
				}
				throw new MXApplicationException("plussgis", "unknown_attr_in_spatial_relationship", params);
			}
		}
		
		String[] internalAttrsArr = new String[internalAttrs.size()];
		return internalAttrs.toArray(internalAttrsArr );
	}

	/**
	 * -1 means no parent record has been seen yet. structureChangedEvent compares against this
	 * value so it acts once per change of record, not once per event.
	 */
	private long lastKnownUniqueId = -1L;
	/**
	 * Set true after every structure change while GIS is enabled. isUpdated and setUpdated let
	 * callers poll and clear it.
	 */
	private boolean updated = true;
	/**
	 * Exception message used by processAutolocateUpdateGisList to say a record is not autolocated
	 * at all. processGetMXListAction tells it apart from real autolocate errors by this text.
	 */
	private static final String ENTITY_SHOULD_NOT_BE_AUTOLOCATED = "ENTITY_SHOULD_NOT_BE_AUTOLOCATED";

	/**
	 * Site used to build the per-site last-extent session key. It is filled lazily from the
	 * profile's default site.
	 */
	private String currentSiteID;
	private boolean siteChanged;
	LinkedHashMap<String,String> queryNames= new LinkedHashMap();
	HashMap<String,MboRemote> queryHash= new HashMap();	
	/**
	 * Map configuration sent to the browser, assigned at the end of setupBean. It stays null when
	 * GIS is disabled or setup fails. Several handlers read elementSeparatorRegex,
	 * layerToMaximoObject or mapservices from it directly, so they rely on a successful setup.
	 */
	protected JSONObject mapConfigurationJson;	
	/**
	 * Feature class name to its layer URLs. The first URL is treated as the object's main layer.
	 */
	protected Map<String, List<String>> gisObjectToLayers;
	/**
	 * Maximo object name to its layer infos. prepareQueryRegion reads it to find the target
	 * layers.
	 */
	protected Map<String, List<LayerInfo>> maxObjectToLayerInfos;
	protected Map<String, List<LayerInfo>> gisObjectToLayerInfos;
	/**
	 * Key "service|layer" to the feature class name, read by getFeatureClassFromLayerID.
	 */
	protected Map<String, String> layersToGisObject;
	
	/**
	 * Maximo object name to its unique id column, filled in the constructor.
	 */
	private Map<String, String> objectToUidColumn;

	/**
	 * Layer id to Maximo table name. A layer counts as a Maximo layer only when an entry exists.
	 */
	private HashMap layerMboMap = new HashMap();

	/**
	 * Layer id to a flag saying whether Maximo results are shown. A missing entry reads as true.
	 */
	private HashMap showQueryResultsMap = new HashMap();

	/**
	 * General attribute bag behind setAttribute and getAttribute. It holds sig-option flags and
	 * error details, and close clears it.
	 */
	private HashMap mapScopeMap = new HashMap();

	private Map layerNamesMap;
	/**
	 * Queue filled by loadQuery and cleared by close. It is separate from mapCommands, which is
	 * what gets sent to the map.
	 */
	protected Vector commandQueue = new Vector(2);
	/**
	 * Pending map commands. The list is created on the first add and set back to null once sent,
	 * so null means nothing is pending.
	 */
	protected List<FacesCommand> mapCommands;
	private SaveQueryMXAction lastSaveQueryMXAction;
	
	/**
	 * Configuration object from MapConfig, used for layer object id attributes, layer visibility
	 * and the geometry service.
	 */
	private MapConfig.MapData mapData; 
	/**
	 * Mode from the creator's "gismode" property, possibly replaced in setupBean when opened from
	 * the go-to-map dialog. The filter modes suppress showing the current record.
	 */
	private String gisMode;
	private DataBean resultdatasrc;

	/**
	 * Resolves once, then caches, the bean whose list receives map results. The order tried is the
	 * dialog's originating bean, then the data source control's "resultdatasrc" property, and
	 * finally the parent when that property is blank. When no current app exists the result stays
	 * null and is tried again next call. After caching, the id argument no longer matters.
	 */
	public DataBean getResultDataSrc(String id) {
		if (resultdatasrc == null) {
			if (parent instanceof PlusSGoToMapDialogBean) {
				resultdatasrc = ((PlusSGoToMapDialogBean)parent).getOriginatingBean();
			} else {
				DatasrcInstance ds = (DatasrcInstance) clientSession.findControl(id);
				String resultdatasrcName = ds.getProperty("resultdatasrc");
				if ((resultdatasrcName == null) || (resultdatasrcName.length() == 0)) {
					resultdatasrc = this.parent;
				} else {
					AppInstance app = clientSession.getCurrentApp();
					if (app != null)
						resultdatasrc = app.getDataBean(resultdatasrcName);
				}
			}
		}
		return resultdatasrc;
	}

	/**
	 * Reacts only to events from the parent and only when its unique id differs from the last one
	 * seen, so repeated events for the same record do not resend map commands. In the three dialog
	 * filter and feature-class modes, or with no mode, the id is still recorded but the map is not
	 * updated. Exceptions are logged, not rethrown.
	 */
	public synchronized void structureChangedEvent(DataBean speaker) {
		super.structureChangedEvent(speaker);
		if (clientSession.getDesignmode())
			return;
		if (isGisEnabled()) {
			if ((speaker != null) && (speaker.equals(parent))) {
				try {
					if (speaker.getUniqueIdValue() != this.lastKnownUniqueId) {
						this.lastKnownUniqueId = speaker.getUniqueIdValue();

						// The current record is drawn only in modes other than query filter,
						// filter auto-select and feature class. The queued show or clear command
						// is sent at once.
						if ((gisMode != null) && 
								(!gisMode.equals(OpenMapContext.OPEN_MAP_DIALOG_QUERY_FILTER.toString()) && 
								 !gisMode.equals(OpenMapContext.OPEN_MAP_DIALOG_FILTER_AUTO_SELECT.toString()) &&
								 !gisMode.equals(OpenMapContext.OPEN_MAP_DIALOG_FEATURE_CLASS.toString())))
						{
							showCurrentRecord();						
							processMapCommandQueue();
						}
						
						// only log this once a new unique id has been found
						if (getLogger().isDebugEnabled()) {
							StringBuffer logMsg = new StringBuffer("speaker.getCurrentRow()=");
							logMsg.append(speaker.getCurrentRow());
							logMsg.append('\n');
							logMsg.append("lastKnownUniqueId = ");
							logMsg.append(this.lastKnownUniqueId);
							getLogger().debug(logMsg.toString());
						}
					}
				} catch (Exception e) {
					getLogger().error(e.getMessage(), e);
				}
			}
			this.updated = true;
		}
	}

	/**
	 * Marks siteChanged when the given id differs from the stored one, then stores it. This class
	 * only ever sets the flag to true.
	 */
	public void setCurrentSiteID(String siteID) {
		if (this.currentSiteID != siteID)
			this.siteChanged = true;
		this.currentSiteID = siteID;
	}

	/**
	 * Falls back to the profile's default insert site when no site is stored. The result can still
	 * be null if that lookup fails.
	 */
	public String getCurrentSiteID() {
		if ((this.currentSiteID == null) || (this.currentSiteID.length() == 0))
			setCurrentSiteID(getProfileInsertSiteID());
		return this.currentSiteID;
	}

	/**
	 * Reads the default site from the parent set's profile. Remote and Maximo errors are logged
	 * and give null.
	 */
	private String getProfileInsertSiteID() {
		String siteId = null;
		try {
			siteId = getParent().getMboSet().getProfile().getDefaultSite();
		} catch (RemoteException e) {
			SpatialLogger.getLogger().error(e);
		} catch (MXException e) {
			SpatialLogger.getLogger().error(e);
		}
		return siteId;
	}

	/**
	 * A record counts as linked when the parent's current record has a non-null PLUSSFEATURECLASS.
	 */
	protected boolean isRecordLinked() {
		return getCurrentRecordFeatureClass() != null;
	}

	/**
	 * Chooses between showing the linked feature of the current record and clearing the map's
	 * current record. The show command carries the feature class, the unique id and its "MX" id
	 * name.
	 */
	protected FacesCommand getShowCurrentRecordCommand() {
		// Check if current record is a linked GIS feature
		FacesCommand command = null;
		if (isRecordLinked()) {
			// Gis feature should be displayed and selected on the map
			command = new ShowCurRecCommand();
			((ShowCurRecCommand) command).setFeatureClass(getCurrentRecordFeatureClass());
			((ShowCurRecCommand) command).setMxId(getCurrentRecordMXID());
			((ShowCurRecCommand) command).setMxIdName(getMXIDName());
			((ShowCurRecCommand) command).setLabel(getCurrentRecordLabel());
			((ShowCurRecCommand) command).setLabel(""); 
		} else {
			command = new ClearCurRecCommand();
		}
		return command;
	}

	/**
	 * Looks up the feature class under "service|layer". Service "Water" and layer "3" give the key
	 * "Water|3". The result is null when the pair is not configured.
	 */
	protected String getFeatureClassFromLayerID(String mapServiceName, String layerId) {
		return this.layersToGisObject.get(mapServiceName + "|" + layerId);
	}

	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException {
		return super.getMboSetRemote();
	}

	/**
	 * Returns the bean's unique id attribute name whatever the layer id. Errors are logged and
	 * give null.
	 */
	public String getMboKeyAttr(Integer layerID) {

		try {
			return super.getUniqueIdName();
		} catch (RemoteException rt) {
			if (getLogger().isErrorEnabled())
				getLogger().error(rt.getMessage());
		} catch (MXException mx) {
			if (getLogger().isErrorEnabled())
				getLogger().error(mx.getMessage());
		}
		return null;
	}

	/**
	 * The parent's unique id overrides this bean's own id whenever a parent exists. Ids below zero
	 * give null. The long is narrowed to int, so ids above Integer.MAX_VALUE do not keep their
	 * value.
	 */
	public Integer getCurrentRecordMXID() {
		try {
			long mxIntegerId = super.getUniqueIdValue();
			// the parent's unique id takes precedence when there is a parent
			if ((parent) != null)
				mxIntegerId = parent.getUniqueIdValue();
			if (mxIntegerId > -1)
				return getInteger(mxIntegerId);
		} catch (Exception e) {
			if (getLogger().isErrorEnabled())
				getLogger().error(e.getMessage());
		}
		return null;
	}

	/**
	 * DESCRIPTION of the parent's current record, or null when there is no parent, no record, an
	 * empty description or an error.
	 */
	public String getCurrentRecordLabel() {
		try {
			if (parent != null) {
				MboRemote mboRemote = parent.getMbo();
				if (mboRemote != null) {
					if (!(mboRemote.isNull("DESCRIPTION"))) {
						return parent.getMbo().getString("DESCRIPTION");
					}
				}
			}
		} catch (RemoteException rt) {
			if (getLogger().isErrorEnabled())
				getLogger().error(rt.getMessage());
		} catch (MXException mx) {
			if (getLogger().isErrorEnabled())
				getLogger().error(mx.getMessage());
		}
		return null;
	}

	/**
	 * PLUSSFEATURECLASS of the parent's current record, or null in the same cases. Both
	 * isRecordLinked and getShowCurrentRecordCommand rely on this null.
	 */
	public String getCurrentRecordFeatureClass() {
		try {
			if (parent != null) {
				MboRemote mboRemote = parent.getMbo();
				if (mboRemote != null) {
					if (!(mboRemote.isNull("PLUSSFEATURECLASS")))
						return parent.getMbo().getString("PLUSSFEATURECLASS");
				}
			}

		} catch (RemoteException rt) {
			if (getLogger().isErrorEnabled())
				getLogger().error(rt.getMessage());
		} catch (MXException mx) {
			if (getLogger().isErrorEnabled())
				getLogger().error(mx.getMessage());
		}
		return null;
	}

	/**
	 * Fills the unique id column table for five Maximo objects. For example, SR maps to TICKETUID.
	 */
	public GISDataBean() {
		if (getLogger().isInfoEnabled()) {
			getLogger().info("GISDataBean instantiated");
		}
		
		objectToUidColumn = new HashMap<String, String>();
		objectToUidColumn.put("ASSET", "ASSETUID");
		objectToUidColumn.put("LOCATIONS", "LOCATIONSID");
		objectToUidColumn.put("WORKORDER", "WORKORDERID");
		objectToUidColumn.put("SR", "TICKETUID"); 
		objectToUidColumn.put("PLUSSSERVICEADDRESS", "PLUSSSERVICEADDRESSID"); 

	}
	
	/**
	 * Checks the option against the first record of the app bean's set. sigOptionAccessAuthorized
	 * throws MXAccessException when access is denied, so reaching the next line means it was
	 * granted. Any other failure, such as an empty set, is logged and reads as disabled.
	 */
	protected Boolean isSigOptionEnabled(String sigOption) {
		Boolean isEnabled = false;
		try {
			DataBean appBean = app.getAppBean();
			appBean.getMboSet().getMbo(0).sigOptionAccessAuthorized(sigOption);
			isEnabled = true;

			if (SpatialLogger.getLogger().isDebugEnabled())
				SpatialLogger.getLogger().debug(sigOption + " Is enabled");

		} catch (MXAccessException e) {
			// No Access
			if (SpatialLogger.getLogger().isDebugEnabled())
				SpatialLogger.getLogger().debug(sigOption + " Is disabled");
		} catch (Exception ex) {
			SpatialLogger.getLogger().error(ex.getMessage(), ex);
		}
		return isEnabled;
	}
	
	protected MapConfig createMapConfig() {
		return new MapConfig();
	}

	/**
	 * Runs after the base setup and does nothing in design mode. With GIS disabled it only shows
	 * plussgisenabled, and mapConfigurationJson stays null. Otherwise it stores the sig options
	 * both in the attribute bag and in the MapConfig, settles gisMode, and loads mapData and the
	 * layer tables. A null mapData shows no_map and returns before any field is set. An
	 * MXException shows identify_no_mapservice. A RemoteException is only logged and leaves the
	 * configuration null.
	 */
	public void setupBean(WebClientSession clientsession) {
		super.setupBean(clientsession);
		if (clientSession.getDesignmode())
			return;

		if (isGisEnabled()) {
			setAttribute("PLUSSEDIT", isSigOptionEnabled("PLUSSEDIT"));
			setAttribute("PLUSSLINKTOOL", isSigOptionEnabled("PLUSSLINKTOOL"));
			
			MapConfig mapConfig = createMapConfig(); 
			
			Map<String,Boolean> sigOptions = new HashMap();
			sigOptions.put("PLUSSLINKTOOL", isSigOptionEnabled("PLUSSLINKTOOL"));
			sigOptions.put("PLUSSEDIT", isSigOptionEnabled("PLUSSEDIT"));
			mapConfig.setSigOptions(sigOptions);
			
			JSONObject json = null;
			try {
				DataBean obean = getParent();
				String owner = null;

				if (obean != null)
					owner = obean.getMboName();
				
				gisMode = getCreator().getProperty("gismode");
				
				if (obean != null &&  obean instanceof PlusSGoToMapDialogBean) {
					PlusSGoToMapDialogBean dialog = (PlusSGoToMapDialogBean)obean;
					
					// Opening from a feature-class field selects feature-class mode and the class
					// to edit. Opening from a filter list selects auto-select for the asset and
					// location select-more beans, and query filter for any other originating bean.
					if (dialog.isOpeningFromFeatureClassField()) {
						gisMode = OpenMapContext.OPEN_MAP_DIALOG_FEATURE_CLASS.toString();
						mapConfig.setFeatureClassToEdit(dialog.getFeatureClassValue());
					}
					else if (dialog.getIsOpeningFromFilterList()) {
						DataBean originatingBean = dialog.getOriginatingBean();
						
						if (originatingBean instanceof SelectMoreAssetsMoveBean || originatingBean instanceof SelectMoreLocationsBean)
							gisMode = OpenMapContext.OPEN_MAP_DIALOG_FILTER_AUTO_SELECT.toString();
						else
							gisMode = OpenMapContext.OPEN_MAP_DIALOG_QUERY_FILTER.toString();
					}											
				}
				
				// owner is null when there is no parent. The mode passed here is the final one
				// chosen above.
				mapData = mapConfig.getMapConfiguration(clientSession, owner, gisMode);
					
				if (mapData == null)
				{
					clientSession.showMessageBox(new MXApplicationException("pluss", "no_map"));
					return;
				}
					
				json = mapData.mapConf;
				gisObjectToLayers = mapData.gisObjectToLayers;
				maxObjectToLayerInfos = mapData.maxObjectToLayers;
				layersToGisObject = mapData.layersToGisObject;

			} catch (RemoteException e) {
				SpatialLogger.getLogger().error(e);
			} catch (MXException e) {
				SpatialLogger.getLogger().error(e);
				clientSession.showMessageBox(new MXApplicationException("plussmap", "identify_no_mapservice"));
				return;
			}		

			mapConfigurationJson = json;
			
		} else {
			clientSession.showMessageBox(new MXApplicationException("plussgis", "plussgisenabled"));
		}
	}

	/**
	 * Acts only in filter auto-select mode. It takes PLUSSFEATURECLASS from the app bean's current
	 * record and finds the SPATIAL_ relationship between that record's object and the class. It
	 * then builds a GIS-side QBE from the record's key attributes, queues a QueryRegionCommand
	 * from the class's first layer to the visible layers of the parent's object, and sends it. The
	 * relationship must exist, since its first row is read directly.
	 */
	public void prepareQueryRegion() throws RemoteException, MXException {
        String mode = (String)mapConfigurationJson.get("gisMode");       
        if (!OpenMapContext.OPEN_MAP_DIALOG_FILTER_AUTO_SELECT.toString().equals(mode))
            return;
		
		MboRemote mboRemote = app.getDataBean().getMbo();
		if (mboRemote != null && !mboRemote.isNull("PLUSSFEATURECLASS")) {
			String gisObject = mboRemote.getString("PLUSSFEATURECLASS");
			MboSetRemote relationshipsSet = MXServer.getMXServer().getMboSet("MAXRELATIONSHIP",
					mboRemote.getUserInfo());
			relationshipsSet.setQbe(new String[] { "PARENT", "NAME" }, new String[] { mboRemote.getName(),
					"SPATIAL_" + gisObject });
			relationshipsSet.setQbeExactMatch(true);
			relationshipsSet.reset();
			BijectiveMap relationshipMapping = LinkUtil.extractColumnMapping(relationshipsSet.moveFirst().getString(
					"WHERECLAUSE"));

			Map<String, String> featureQbe = new HashMap<String, String>();
			String[] keyAttributes = app.getDataBean().getKeyAttributes();
			for (String keyAttribute : keyAttributes) {
				// Each key attribute is lowercased and looked up in the where-clause mapping to
				// get the GIS attribute, which is paired with the record's value. For example,
				// ASSETNUM is looked up as "assetnum".
				featureQbe.put((String) relationshipMapping.get(keyAttribute.toLowerCase()), mboRemote.getString(keyAttribute));
			}
			
			String layer = gisObjectToLayers.get(gisObject).get(0);
			List<String> relatedLayers = new LinkedList<String>();
			// When the parent's object has no layer infos, nothing is queued or sent.
			List<LayerInfo> infos = maxObjectToLayerInfos.get(getParent().getMboName());
			if (infos != null)
			{		
				for (LayerInfo info : infos) {
					if (mapData.isLayerVisible(info))
						relatedLayers.add(info.getLayerUrl());
				}				
	
				QueryRegionCommand command = new QueryRegionCommand();
				command.setInputLayerUrl(layer);
				command.setInputQbe(featureQbe);
				command.setFinalLayerUrls(relatedLayers);
	
				addMapCommand(command);
				processMapCommandQueue();
			}
		}
	}

	/**
	 * Stores the per-layer choice read back by isShowMaximoResults.
	 */
	public void setShowMaximoResults(Integer layerId, boolean showMaximoResults) {
		this.showQueryResultsMap.put(layerId, showMaximoResults);
	}

	/**
	 * Layers never set default to showing Maximo results.
	 */
	public boolean isShowMaximoResults(Integer layerId) {
		Boolean showMaximoResults = (Boolean) this.showQueryResultsMap.get(layerId);
		if (showMaximoResults != null)
			return showMaximoResults.booleanValue();
		return true;
	}

	public boolean isUpdated() {
		return this.updated;
	}

	public void setUpdated(boolean b) {
		this.updated = b;
	}

	/**
	 * Values stored here are read back by name. gisException reads its error group, key and
	 * parameters from this bag.
	 */
	public void setAttribute(String sKey, Object oValue) {
		this.mapScopeMap.put(sKey, oValue);
	}

	public Object getAttribute(String sKey) {
		return this.mapScopeMap.get(sKey);
	}

	public Iterator getAttributeNames() {
		return this.mapScopeMap.keySet().iterator();
	}

	public Map getAttributeMap() {
		return this.mapScopeMap;
	}

	/**
	 * Id name of this bean's record, or of the parent's record when this bean has none. A unique
	 * id name of assetuid gives "MXASSETUID". It returns "" when no record exists and null on an
	 * error.
	 */
	public String getMXIDName() {
		try {
			return getMxIdName(getMbo(), this.parent);
		} catch (Exception e) {
			if (getLogger().isErrorEnabled()) {
				getLogger().error(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Falls back to the parent's current record, or its zombie, only when no record is given.
	 */
	public String getMxIdName(MboRemote mbo, DataBean parent) {
		try {
			if (mbo == null && parent != null) {
				mbo = parent.getMboOrZombie();
			}
				
			if (mbo != null) {
				return "MX" + mbo.getUniqueIDName().toUpperCase();
			} else {
				if (SpatialLogger.getLogger().isErrorEnabled())
					SpatialLogger.getLogger().error("ERROR: Can\u00b4t find current mbo");
				return "";
			}
		} catch (Exception ex) {
			SpatialLogger.getLogger().error(ex.getMessage());
		}
		return null;
	}

	/**
	 * True when the layer has a Maximo table in layerMboMap.
	 */
	public boolean isMaximoLayer(Integer layerID) {
		return this.layerMboMap.get(layerID) != null;
	}

	/**
	 * Single select is never allowed here, whatever the layer.
	 */
	public boolean isAllowSingleSelect(Integer layerID) {
		return false;
	}

	public String getMaximoTable(Integer layerID) {
		return (String) this.layerMboMap.get(layerID);
	}

	/**
	 * Narrows the long to int, keeping only the low 32 bits.
	 */
	private Integer getInteger(long lvalue) {
		return Long.valueOf(lvalue).intValue();
	}

	/**
	 * Clears the attribute bag and the load-query queue after the base close.
	 */
	public synchronized void close() {
		super.close();
		this.mapScopeMap.clear();
		this.commandQueue.clear();
	}

	public Locale getLocale() {
		return clientSession.getLocale();
	}

	/**
	 * Reads the system variable PLUSSGISMAX with no org or site qualifier. processGetMXListAction
	 * compares the list size against it.
	 */
	public int getMaxRecordSize() throws RemoteException, MXException {
		String sMAXVARS = "PLUSSGISMAX";
		String sWhatClause = null;
		MaxVarServiceRemote mvs = (MaxVarServiceRemote) clientSession.getMXSession().lookup("MAXVARS");
		return mvs.getInt(sMAXVARS, sWhatClause);
	}

	/**
	 * Always ends by throwing, so the int result is never produced. The parameter attribute is
	 * cleared first so it does not carry over to the next error. The group defaults to "system"
	 * and the key to "unknownerror".
	 */
	public int gisException() throws MXException, RemoteException {
		String[] messageParams = (String[]) getAttribute("ErrorMessageParameters");
		setAttribute("ErrorMessageParameters", null);
		String messageGroup = (String) getAttribute("ErrorGroup");
		if (messageGroup == null) {
			messageGroup = "system";
		}
		String messageKey = (String) getAttribute("ErrorMessage");
		if (messageKey == null) {
			messageKey = "unknownerror";
		}
		if (messageParams == null) {
			throw new MXApplicationException(messageGroup, messageKey);
		}
		throw new MXApplicationException(messageGroup, messageKey, messageParams);
	}

	/**
	 * Shows a message box built from request parameters and returns 1. Empty values count as
	 * missing and take the same defaults as gisException. Parameters are split with the configured
	 * separator regex.
	 */
	public int gisMxMessage() throws MXException, RemoteException {
		String separatorRegex = (String)mapConfigurationJson.get("elementSeparatorRegex"); 
		String messageGroup = clientSession.getRequest().getParameter("ErrorGroup");
		if ((messageGroup == null) || (messageGroup.length() == 0)) {
			messageGroup = "system";
		}
		String messageKey = clientSession.getRequest().getParameter("ErrorMessage");
		if ((messageKey == null) || (messageKey.length() == 0)) {
			messageKey = "unknownerror";
		}

		String temp = clientSession.getRequest().getParameter("ErrorMessageParameters");
		String[] messageParams = null;
		if ((temp != null) && (temp.length() != 0)) {
			messageParams = temp.split(separatorRegex);
		}
		
		WebClientEvent event = clientSession.getCurrentEvent();
		clientSession.showMessageBox(event, messageGroup, messageKey, messageParams);
		return 1;
	}

	public Map getLayerNameMap() {
		return this.layerNamesMap;
	}

	public String getPrimaryKey(MboRemote mbo) throws MXException, RemoteException {
		return mbo.getRecordIdentifer();
	}

	/**
	 * Queues a LoadQueryCommand and tells the browser which callback to run. The gisParams text
	 * starts with "1|" and is followed by the layer id, query and map name, each wrapped in
	 * escaped single quotes and separated by commas.
	 */
	public synchronized void loadQuery(int layerID, String queryExpression, String mapName) {
		LoadQueryCommand loadQueryCommand = new LoadQueryCommand();
		loadQueryCommand.setLayerId(layerID);
		loadQueryCommand.setQuery(queryExpression);
		loadQueryCommand.setMapName(mapName);
		this.commandQueue.add(loadQueryCommand);
		clientSession.getRequest().setAttribute("gisMethodName", "loadQueryAttributesCallBack");
		clientSession.getRequest().setAttribute("gisParams",
				"1|\\\'" + layerID + "\\\'," + "\\\'" + queryExpression + "\\\'," + "\\\'" + mapName + "\\\'");
	}

	/**
	 * Default of no related actions. The methods below likewise return null until overridden.
	 */
	public HashMap<String, String> getShowRelatedActions() {
		return new HashMap<String, String>();
	}

	public HashMap getRelatedRecords(ShowRelatedAction showRelatedAction) throws MXException, RemoteException {
		return null;
	}

	public HashMap<String, String> getCallerData(String idField) throws MXException, RemoteException {
		return null;
	}

	public String getRelatedRecordsUID(ShowRelatedAction showRelatedAction) {
		return null;
	}

	public MXLogger getLogger() {
		return SpatialLogger.getLogger();
	}

	/**
	 * Fixed name "MX". createShowCurrentAutolocateCommand compares this value when choosing a
	 * message key.
	 */
	public String getAppName() {
		return "MX";
	}

	/**
	 * Reads the PLUSSGISENB system variable. A failed lookup is logged and counts as disabled.
	 */
	public boolean isGisEnabled() {
		boolean isGisEnabled;
		isGisEnabled = false;
		try {
			isGisEnabled = ((MaxVarServiceRemote) getMXSession().lookup("MAXVARS")).getBoolean("PLUSSGISENB", null);
		} catch (Exception e) {
			SpatialLogger.getLogger().error(e.getMessage(), e);
		}
		return isGisEnabled;
	}

	public MXApplicationException getNoFeatureClassException() throws RemoteException, MXException {
		return new MXApplicationException("plussgis", "nofeatureclass");
	}

	/**
	 * Finds a record of the GIS object by OBJECTID, binding the value through SqlFormat rather
	 * than pasting it into the where text. The parent's current record supplies the format
	 * context, so it must exist. When given, the transaction is attached so changes to the found
	 * record are saved with the caller's work.
	 */
	private MboRemote findGisEntity(String gisObject, String objectId, final WebClientSession clientSession,	MXTransaction mxTransaction)
		throws RemoteException, MXException {
		MboSetRemote mboSet = null;
		SqlFormat sqf = new SqlFormat(parent.getMbo(), "OBJECTID=:1");
		sqf.setObject(1, gisObject, "OBJECTID", objectId);
		mboSet = MXServer.getMXServer().getMboSet(gisObject, clientSession.getUserInfo());
		mboSet.setWhere(sqf.format());
		mboSet.reset();
		if (mxTransaction != null) {
			mboSet.setMXTransaction(mxTransaction);
		}
		return mboSet.moveFirst();
	}

	/**
	 * Removes a link between a GIS feature and a Maximo record, returning 2 on success. If the
	 * clicked feature is the one linked to the parent's current record, the map's current record
	 * is cleared and that record loses its feature class. Otherwise the feature's own Maximo
	 * record is found through the spatial relationship and unlinked, and the user is told which
	 * record it was. Any exception, including a record not found, shows failed_to_delink and
	 * returns 1.
	 */
	public int unLinkIt() throws MXException, RemoteException {
		try {
			HttpServletRequest r = clientSession.getRequest();
			String objectID = r.getParameter("OBJECTID");
			String layerID = r.getParameter("LAYERID");
			String mapService = r.getParameter("MAPSERVICENAME");
			
			String gisObject = getFeatureClassFromLayerID(mapService,layerID);
            MboRemote mboMaximo = parent.getMbo();
			MboRemote mboGIS = LinkUtil.getLinkedGISMbo(mboMaximo);

			List<FacesCommand> listCommands = new ArrayList<FacesCommand>();
			boolean isLinkRemoved = false;
			// A non-numeric OBJECTID makes parseInt throw, which ends in the failure message.
			if (mboGIS != null && mboGIS.getInt("OBJECTID") == Integer.parseInt(objectID)) {
				// the current maximo entity is linked to the gis feature to unlink
				// -> get rid of the current record in the map
				listCommands.add(new ClearCurRecCommand());
			} else {
				// retrieve the gis feature to unlink
				mboGIS = findGisEntity(gisObject, objectID, clientSession, mboMaximo.getMXTransaction());
				if (mboGIS == null) {
					throw new MaximoLinkingException(gisObject + " with objectid=" + objectID + " not found.");
				}
				// find the maximo entity of the feature to unlink; it should be of the same type of the current
				// maximo entity; retrieve it using the gis relationship: this way unlink occurs for the right maximo entity
				mboMaximo = findMaximoEntity(mboGIS, gisObject, clientSession, mboMaximo.getMXTransaction());
				isLinkRemoved = true;
			}

			// Clearing the feature class is what ends the link, since isRecordLinked and the list
			// handlers test this attribute.
			mboMaximo.setValueNull("PLUSSFEATURECLASS");
			 
			// Save before refresh, so the refreshed table shows the stored change.
			parent.save();
			parent.refreshTable();
			
			if (isLinkRemoved) {
				// inform the user the maximo entity pointed out by the mboMaximo to which the gis
				// feature has been unlinked
				DisplayMessageCommand command = new DisplayMessageCommand();
				command.setMessageGroup("plussgis");
				command.setMessageParams(new String[] { mboMaximo.getName(), getPrimaryKey(mboMaximo) });
				command.setMessageKey("link_removed");
				listCommands.add(command);
			}

			setOperationResultCommand(listCommands);

			return 2;
		} catch (Exception e) {
			WebClientEvent event = clientSession.getCurrentEvent();
			clientSession.showMessageBox(event, "plussgis", "failed_to_delink", new String[] {});
			return 1;
		}
	}

	/**
	 * Searches the parent set's object for the record whose mapped columns equal the GIS record's
	 * values; each mapping key is a Maximo attribute, and each value is a GIS attribute. Null when
	 * none matches, a GIS value is empty or no SPATIAL_ relationship links the two objects.
	 */
	private MboRemote findMaximoEntity(MboRemote mboGIS, String gisObject, final WebClientSession clientSession, MXTransaction mxTransaction)
			throws RemoteException, MXException {
		String maximoObject = parent.getMboSet().getName();
		MboSetRemote maximoSet = MXServer.getMXServer().getMboSet(maximoObject, clientSession.getUserInfo());

		String whereClause = LinkUtil.getGISRelationshipWhereClause(maximoObject, gisObject, clientSession.getUserInfo());
		if (whereClause == null)
			return null;
		BijectiveMap relationshipMapping = LinkUtil.extractColumnMapping(whereClause);
		Set<Map.Entry> mapSet = ((Map) relationshipMapping).entrySet();
		for (Map.Entry entry : mapSet) {
			// An empty GIS value gives null before any query runs, so an empty value never becomes
			// a criterion.
			if (mboGIS.getString((String) entry.getValue()).length() == 0)
				return null;
			maximoSet.setQbe((String) entry.getKey(), mboGIS.getString((String) entry.getValue()));
		}

		maximoSet.setQbeExactMatch(true);
		maximoSet.reset();
		if (mxTransaction != null) {
			maximoSet.setMXTransaction(mxTransaction);
		}
		return maximoSet.moveFirst();
	}

	/**
	 * Stores the decoded LAST_EXTENT under a per-site session key and returns 1.
	 * getMapConfiguration reads it back as the initial extent.
	 */
	public int saveLastExtent() throws MXException, RemoteException {
		String extent = JSUtil.htmlEntityDecodeForJSON(clientSession.getRequest().getParameter("LAST_EXTENT"));
		
		if (SpatialLogger.getLogger().isDebugEnabled()) {
	        SpatialLogger.getLogger().debug("Saving last extent " + extent);
	        SpatialLogger.getLogger().debug("Using session key: " + getLastExtentSessionKey());
	    }
	    GISSessionController.setAttribute(clientSession.getHttpSession(), getLastExtentSessionKey(), extent);
		return 1;
	}

	/**
	 * Splits KEY with the configured separator and passes the ids and FILTERATTR to the go-to-map
	 * dialog. For any other parent it does nothing and still returns 1.
	 */
	public int lookupResults() throws MXException, RemoteException { 
		String separatorRegex = (String)mapConfigurationJson.get("elementSeparatorRegex"); 
		HttpServletRequest r = clientSession.getRequest();
		String keys = r.getParameter("KEY");
		String filterAttr = r.getParameter("FILTERATTR");
		String[] arrKeys = keys.split(separatorRegex);
		if (parent != null) {
			if (parent instanceof PlusSGoToMapDialogBean) {
				PlusSGoToMapDialogBean sgtmdb = (PlusSGoToMapDialogBean)parent;
				sgtmdb.setReturnedListIdsFromMapResults(arrKeys, filterAttr);
			}
		}
		
		return 1;
	}

	/**
	 * Links the parent's current record to the clicked feature and returns 2. A record that
	 * already has a linked GIS record throws already_linked. The feature is found by its layer's
	 * object id attribute through the $PLUSSFEATURE set of the current record. It then sets
	 * PLUSSFEATURECLASS and PLUSSISGIS, saves, refreshes and sends a command showing the feature.
	 */
	public int linkIt() throws MXException, RemoteException {

		HttpServletRequest r = clientSession.getRequest();
		String objectID = r.getParameter("OBJECTID");
		String layerID = r.getParameter("LAYERID");
		String mapServiceName = r.getParameter("MAPSERVICENAME");
		
		String gisObject = getFeatureClassFromLayerID(mapServiceName, layerID);
		MboRemote mboMaximo = parent.getMbo();
		MboRemote mboGIS = LinkUtil.getLinkedGISMbo(mboMaximo);
		if (mboGIS != null) {
			String[] messageParams = { parent.getMboName(), getPrimaryKey(parent.getMbo()) };

			if (BidiUtils.isBidiEnabled())
			{
				String langCode = clientSession.getUserInfo().getLangCode();
				messageParams[0] = BidiUtils.buildAndPush("", "", messageParams[0], langCode);
				messageParams[1] = BidiUtils.buildAndPush("", "", messageParams[1], langCode);
			}
			throw new MXApplicationException("plussgis", "already_linked", messageParams);
		}

		// The layer's object id attribute name becomes the where clause; an attribute OBJECTID
		// gives "OBJECTID=:1". The value is bound typed as that attribute of the GIS object.
		String oid = mapData.layerOid(mapServiceName, layerID);		        		  						  
		String sqfString = oid + "=:1";

		SqlFormat sqf = new SqlFormat(parent.getMbo(), sqfString);
		sqf.setObject(1, gisObject, oid, objectID);

		MboSetRemote mboSet = parent.getMbo().getMboSet("$PLUSSFEATURE", gisObject, sqf.format());
		// Sharing the current record's transaction lets changes made by linkFeature be saved
		// together with the parent's save.
		mboSet.setMXTransaction(parent.getMbo().getMXTransaction());
		mboGIS = mboSet.moveFirst();
		// No feature with that id logs the object id and class, then throws
		// no_linkable_entity_found with the object name and id.
		if (mboGIS == null) {
			SpatialLogger.getLogger().error(
					"Linking failed. Mbo for objectId:'" + objectID + "' and featureclass='" + gisObject
							+ "' cannot be found.");

			String[] messageParams = { parent.getMboName(), objectID };

			if (BidiUtils.isBidiEnabled())
			{
				String langCode = clientSession.getUserInfo().getLangCode();
				messageParams[0] = BidiUtils.buildAndPush("", "", messageParams[0], langCode);
				messageParams[1] = BidiUtils.buildAndPush("", "", messageParams[1], langCode);
			}
			throw new MXApplicationException("plussgis", "no_linkable_entity_found", messageParams);
		}

		try {
			LinkUtil.linkFeature(mboGIS, parent.getMbo());
		} catch (MXException e) {
			// On a failed link the GIS set is detached from the transaction before rethrowing, so
			// its partial changes are not saved with the parent.
			mboSet.setMXTransaction(null);
			throw e;
		}

		parent.getMbo().setValue("PLUSSFEATURECLASS", gisObject);
		parent.getMbo().setValue("PLUSSISGIS", true);
		 
		parent.save();
		parent.refreshTable();

		List<FacesCommand> listCommands = new ArrayList<FacesCommand>();
		if (mboGIS != null) {
			ShowCurRecCommand showCommand = new ShowCurRecCommand();
			showCommand.setLayers(gisObjectToLayers.get(gisObject));
			setShowCurrentCommandAttributes(showCommand, mboGIS);
			
			listCommands.add(showCommand);
		}
		setOperationResultCommand(listCommands);

		clientSession.getCurrentEvent();

		return 2;
	}

	/**
	 * Wraps every command as {"operation":"operationResult","params":{"subOperations":[...]}} and
	 * stores the text in gisJsonCommand. A later call in the same request replaces the earlier
	 * value. An empty list gives an empty subOperations array.
	 */
	protected void setOperationResultCommand(List<FacesCommand> listCommands) throws MXApplicationException {
		JSONObject json = new JSONObject();
        json.put("operation", "operationResult");
        JSONArray commandsArray = new JSONArray(listCommands.size());
		for (FacesCommand command : listCommands) {
			commandsArray.add(command.toJson());
		}
		JSONObject params = new JSONObject();
		params.put("subOperations", commandsArray);
        json.put("params", params);
		clientSession.getRequest().setAttribute("gisJsonCommand", json.toString());
	}

	/**
	 * Null when there is no parent or no current record.
	 */
	private ShowCurRecCommand getShowCurCommand() throws RemoteException, MXException {
		if (parent != null && parent.getMbo() != null)
			return getShowCurCommand(parent.getMbo());
		else
			return null;
	}

	/**
	 * Null when the record has no feature class or its linked GIS record is not found. Otherwise
	 * the command carries the class's layers and the linked feature's key columns and values.
	 */
	private ShowCurRecCommand getShowCurCommand(MboRemote mboMaximo) throws RemoteException, MXException {
		if (!mboMaximo.isNull("PLUSSFEATURECLASS")) {
			String gisObject = mboMaximo.getString("PLUSSFEATURECLASS");
			MboRemote mboGIS = LinkUtil.getLinkedGISMbo(mboMaximo);
			if (mboGIS != null) {
				ShowCurRecCommand showCommand = new ShowCurRecCommand();
				showCommand.setLayers(gisObjectToLayers.get(gisObject));
				setShowCurrentCommandAttributes(showCommand, mboGIS);
	
				return showCommand;
			}
		}
		return null;
	}

	/**
	 * Queues the show or clear command and sends it in the same request.
	 */
	public void showCurrentRecordFromMap() throws RemoteException, MXException {		
		showCurrentRecord();
		processMapCommandQueue();
	}
	
	/**
	 * Only queues the command, so callers must call processMapCommandQueue afterwards. It does
	 * nothing in the two filter modes or when gisMode is null. A linked record is shown; anything
	 * else clears the map's current record.
	 */
	public void showCurrentRecord() throws RemoteException, MXException {

		if ((gisMode != null) && 
			(!gisMode.equals(OpenMapContext.OPEN_MAP_DIALOG_QUERY_FILTER.toString()) && 
			 !gisMode.equals(OpenMapContext.OPEN_MAP_DIALOG_FILTER_AUTO_SELECT.toString())))
		{

			 ShowCurRecCommand showCurCommand = getShowCurCommand();
			// process the current maximo entity, if it is linked to a GIS feature
			// remember this entity must have the PLUSSFEATURECLASS set
			if (showCurCommand != null) {
				addMapCommand(showCurCommand);
			} else {
				// otherwise clear the current record from the map
				addMapCommand(new ClearCurRecCommand());
			}
		}
	}

	private void setShowCurrentCommandAttributes(ShowCurRecCommand showCommand, MboRemote mboGIS) throws MXException,
			RemoteException {
		setShowCurrentCommandAttributes(parent.getMbo(), showCommand, mboGIS);
	}

	/**
	 * Finds the MAXRELATIONSHIP row named SPATIAL_ plus the GIS object name whose parent is the
	 * Maximo object. The values of its column mapping become the command's column names. The
	 * values read from the GIS record fill the columns in the same order, so names and values stay
	 * paired. The relationship must exist, since its first row is read directly.
	 */
	public static void setShowCurrentCommandAttributes(MboRemote mboMaximo, ShowCurRecCommand showCommand, MboRemote mboGIS)
			throws MXException, RemoteException {
		String gisRelationshipObject = "MAXRELATIONSHIP";
		MboSetRemote relationshipsSet = MXServer.getMXServer().getMboSet(gisRelationshipObject,
				mboMaximo.getUserInfo());
		relationshipsSet.setQbe(new String[] { "PARENT", "NAME" }, new String[] { mboMaximo.getName(),
				"SPATIAL_" + mboGIS.getName() });
		relationshipsSet.setQbeExactMatch(true);
		relationshipsSet.reset();
		BijectiveMap relationshipMapping = LinkUtil.extractColumnMapping(relationshipsSet.moveFirst().getString(
				"WHERECLAUSE"));
		showCommand.setColumnNames((String[]) ((Map) relationshipMapping).values().toArray(new String[0]));

		// Read the values
		String[] colVals = new String[showCommand.getColumnNames().length];
		for (int i = 0; i < showCommand.getColumnNames().length; i++) {
			colVals[i] = mboGIS.getString(showCommand.getColumnNames()[i]);
		}
		showCommand.setColumnValues(colVals);
	}

	/**
	 * Queues the command and also writes its JSON at once. A later processMapCommandQueue in the
	 * same request overwrites that attribute.
	 */
	@Deprecated
	protected void setCommandToExecuteInGIS(WebClientSession clientSession, FacesCommand command)
			throws MXApplicationException {
		addMapCommand(command);
		clientSession.getRequest().setAttribute("gisJsonCommand", command.toJson());
	}

	/**
	 * Creates the list on first use, so a non-null list always holds at least one command.
	 */
	protected void addMapCommand(FacesCommand command) {
		if (mapCommands == null)
			mapCommands = new LinkedList();
		mapCommands.add(command);
	}

	/**
	 * One pending command is sent on its own. Two or more are wrapped through
	 * setOperationResultCommand. Resetting to null makes sure each command is sent only once.
	 */
	public void processMapCommandQueue() throws MXApplicationException {
		if (mapCommands != null) {
			if (mapCommands.size() > 1)
				setOperationResultCommand(mapCommands);
			else {
				// There is just one command to execute
				FacesCommand command = mapCommands.get(0);
				clientSession.getRequest().setAttribute("gisJsonCommand", command.toJson());
			}
			mapCommands = null;
		}
	}
	
	/**
	 * Callback that runs an operation against one record.
	 */
	protected interface MboAction {
		public void execute(MboRemote mbo) throws RemoteException, MXException;
	}

	/**
	 * Joins the LASTEXTENT key name with the site id. Site SITE1 gives "LASTEXTENTSITE1". A failed
	 * site lookup is logged and leaves the suffix empty.
	 */
	private String getLastExtentSessionKey() {
	    String siteID = "";
	    try {
	        siteID = getCurrentSiteID();
	    } catch (Exception e) {
	        SpatialLogger.getLogger().error("Cannot get the site id saving last extent.", e);
	    }
	    return GISSessionController.SessionKeys.LASTEXTENT.name() + siteID;
	}
	
	/**
	 * Publishes the extent key in the session attribute LAST_EXTENT_SESSION_KEY. It then writes
	 * the saved extent, possibly null, as initialExtent and adds openingFromFilterList to the
	 * shared mapInfo object. The fields change the configuration object in place, so each call
	 * overwrites the previous values. It returns null before a successful setup.
	 */
	public String getMapConfiguration() throws RemoteException, MXException
	{
	    clientSession.getHttpSession().setAttribute("LAST_EXTENT_SESSION_KEY", getLastExtentSessionKey());
        String extent = (String)GISSessionController.getAttribute(clientSession.getHttpSession(), getLastExtentSessionKey());

	    if (mapConfigurationJson != null)
	    {
	    	mapConfigurationJson.put("initialExtent", extent);
	    	
	    	boolean openingFromFilterList = false;
	    	DataBean parent = this.getParent();
	    	if (parent instanceof PlusSGoToMapDialogBean) {
	    		Boolean isOpening = ((PlusSGoToMapDialogBean)parent).getIsOpeningFromFilterList();
	    		if (isOpening != null && isOpening)
	    			openingFromFilterList = true;
	    	}
    		
    		// Add the 'openingFromFilterList' property to the mapInfo object
    		((JSONObject) mapConfigurationJson.get("mapInfo")).put("openingFromFilterList", openingFromFilterList);

	        return mapConfigurationJson.toString();	        
	    }
	    else
	    {
	    	return null;
	    }
	}
	
	/**
	 * The first record gives the feature class, unique id, id name, feature number, layers and
	 * linked GIS key values. The second gives the entity name, its key column and key value. The
	 * first record must have a linked GIS record for the relationship lookup to succeed.
	 */
	private ShowCurRecCommand getAutolocateShowCurrentCommand(MboRemote mboMaximo,MboRemote mboMax) throws RemoteException, MXException{
				
			String gisObject = mboMaximo.getString("PLUSSFEATURECLASS");
			ShowCurRecCommand showCommand = new ShowCurRecCommand();
				showCommand.setFeatureClass(gisObject);										
				showCommand.setMxId(Long.valueOf(mboMaximo.getUniqueIDValue()));										
				showCommand.setMxIdName(getMxIdName(mboMaximo, this.parent));				
				showCommand.setLabel("");
				showCommand.setAutolocateEntity(mboMax.getName());
				showCommand.setAutolocateEntityColumn(getAutoLocateEntityColumn(mboMax));
				showCommand.setAutolocateEntityNum(getAutoLocateEntityNum(mboMax));
				showCommand.setAutolocateFeatureNum(getAutoLocateFeatureNum(mboMaximo));
				showCommand.setAutolocate(true);
				showCommand.setLayers(gisObjectToLayers.get(gisObject));
				setShowCurrentCommandAttributes(mboMaximo, showCommand, LinkUtil.getLinkedGISMbo(mboMaximo));
			return showCommand;
			
		
}

/**
 * Key value by object name: ASSETNUM for ASSET, LOCATION for LOCATIONS, ADDRESSCODE for
 * PLUSSSERVICEADDRESS. Any other object gives "".
 */
private String getAutoLocateFeatureNum(MboRemote mbo) throws RemoteException, MXException{

	if (mbo.getName().equals("ASSET"))
	{
		return mbo.getString("ASSETNUM");
	}

	
	if (mbo.getName().equals("LOCATIONS"))
	{
		return mbo.getString("LOCATION");
	}
		
	if (mbo.getName().equals("PLUSSSERVICEADDRESS"))
	{
		return mbo.getString("ADDRESSCODE");
	}					
		
	return "";

}

/**
 * Key value by object name: WONUM for WORKORDER, TICKETID for SR. Any other object gives "".
 */
private String getAutoLocateEntityNum (MboRemote mbo) throws RemoteException, MXException{
	if (mbo.getName().equals("WORKORDER"))
	{
		return mbo.getString("WONUM");
	}
	
	if (mbo.getName().equals("SR"))
	{
		return mbo.getString("TICKETID");
	}			
	
	return "";
		
}

/**
 * Returns the column names used above for the same two objects, and "" for any other object.
 */
private String getAutoLocateEntityColumn (MboRemote mbo) throws RemoteException, MXException{
		
	if (mbo.getName().equals("WORKORDER"))
	{
		return "WONUM";
	}
	
	if (mbo.getName().equals("SR"))
	{
		return "TICKETID";
	}		
	
	return "";
		
}

/**
 * Always starts by clearing the map's current record, then adds either a show command or a
 * message. The message key ends with a unique id name in lower case, such as
 * "no_autolocate_curr_workorderid". That name is taken from the second record, or else from the
 * app-name check, falling back to ticketuid. An MXException adds err_autolocating_curr_ plus the
 * parent record's id name, with the exception text as parameter. The result is sent as one
 * operation.
 */
public void createShowCurrentAutolocateCommand(MboRemote mboMaximo, MboRemote mboMax) throws RemoteException, MXException
{			
	List<FacesCommand> listCommands = new ArrayList<FacesCommand>();
	// Always clear current
	listCommands.add(new ClearCurRecCommand());
	
	try {
		if (mboMaximo != null) 			
		{						
				ShowCurRecCommand showCommand = getAutolocateShowCurrentCommand(mboMaximo,mboMax);						
				listCommands.add(showCommand);
		} else  
		{			 				  
			   DisplayMessageCommand command = new DisplayMessageCommand();				   		
			   String uniqueId;
			   
			   if (mboMax != null)
			   {
				   uniqueId = mboMax.getUniqueIDName().toLowerCase();
			   }
			   else if(getAppName().equals("AppName.WorkOrder"))
			   {
				   uniqueId = "workorderid";
			   }
			   else
			   {
				   uniqueId = "ticketuid";
			   }
						   				    				   						   
			   command.setMessageGroup("plussgis");
			   command.setMessageKey("no_autolocate_curr_"+uniqueId);
			   command.setMsgType(DisplayMessageCommand.MessageType.MAXMSG);
			   listCommands.add(command);								
		}		
	} catch (MXException e)
	{
		SpatialLogger.getLogger().error(e);
		 
		DisplayMessageCommand command = new DisplayMessageCommand();
		String uniqueId = parent.getMbo().getUniqueIDName().toLowerCase();			
		command.setMessageGroup("plussgis");
		command.setMessageKey("err_autolocating_curr_"+uniqueId);
		command.setMessageParams(new String[]{e.getMessage()});
		command.setMsgType(DisplayMessageCommand.MessageType.MAXMSG);
		listCommands.add(command);
	}
		
	setOperationResultCommand(listCommands);
}

/**
 * Overridable hook that returns the record located for the given one, or null when none is found.
 * Throwing with ENTITY_SHOULD_NOT_BE_AUTOLOCATED means the record is skipped without any message.
 */
protected MboRemote processAutolocateUpdateGisList(MboRemote mboMax) throws Exception
{
	// For the base class autolocate should be ignored
	throw new Exception(ENTITY_SHOULD_NOT_BE_AUTOLOCATED);
}

	/**
	 * Sends the result bean's whole list to the map. The set is reset and forced to fetch from the
	 * database, then counted. Above the PLUSSGISMAX limit only an error message is sent. Otherwise
	 * linked records become features, and unlinked ones go through the autolocate hook when
	 * autolocate is enabled.
	 */
	public void processGetMXListAction() throws RemoteException, MXException { 
		DataBean bean = getResultDataSrc(getId());

		bean.getMboSet().reset();
		bean.getMboSet().setNoNeedtoFetchFromDB(false);

		int recordCount = bean.getMboSet().count();
		int maxRecords = getMaxRecordSize();
		if (SpatialLogger.getLogger().isInfoEnabled())
		{
			SpatialLogger.getLogger().info("MAXRECORDS=" + maxRecords);
		}		
		
		// With 600 records and a limit of 500, exceedplusgismax is sent with parameters "600" and
		// "500" and nothing is drawn.
		if (recordCount > maxRecords) { 
			// Create the error display command
			DisplayMessageCommand command = new DisplayMessageCommand();
			command.setMessageKey("exceedplusgismax"); 
			command.setMessageGroup("plussgis");
			String[] mParams = new String[2];
			mParams[0] = String.valueOf(recordCount);
			mParams[1] = String.valueOf(maxRecords);

		    if (BidiUtils.isBidiEnabled())
		    {
		    	String langCode = clientSession.getUserInfo().getLangCode();
		    	mParams[0] = BidiUtils.buildAndPush("", "", mParams[0], langCode);
		    	mParams[1] = BidiUtils.buildAndPush("", "", mParams[1], langCode);
		    }
		    
		    command.setMessageParams(mParams);
			addMapCommand(command);
			processMapCommandQueue(); 
		} else { 
			List<FacesCommand> listCommands = new ArrayList<FacesCommand>();
			MaxVarServiceRemote mvs = (MaxVarServiceRemote) getMXSession().lookup("MAXVARS");
			boolean autoLocateEnabled = new AutolocateDataBeanUtils().isAutolocateEnabled(mvs);
			AddListToResultsCommand addResultsCommand = new AddListToResultsCommand();

			MboSetRemote mboSet = bean.getMboSet();
			MboRemote mbo = null;
			MboRemote mboMax = null;
			
			DisplayMessageCommand autolocateError = null;
			DisplayMessageCommand autolocateWarnning = null;
			
			// Each unlinked record is autolocated separately. Only the most recent warning and
			// error survive the loop.
			for (int i = 0, cnt = mboSet.count(); i < cnt; i++) {

				mbo = mboSet.getMbo(i);
				if (mbo != null) {
		
					if(!mbo.isNull("PLUSSFEATURECLASS")){
						
						String gisObject = mbo.getString("PLUSSFEATURECLASS");				
						
						if (SpatialLogger.getLogger().isDebugEnabled())
						{
							SpatialLogger.getLogger().debug("Adding " + gisObject + "   " + mbo.getUniqueIDValue());
						}	
						
						ShowCurRecCommand showCommand =  getShowCurCommand(mbo); 					
						addResultsCommand.addFeature(showCommand);
					} else 
					
					
					try {
						if (autoLocateEnabled)							
						{	
							// The first argument below is the located record and the second the
							// list record, matching getAutolocateShowCurrentCommand's order.
							mboMax = processAutolocateUpdateGisList(mbo);
							if (mboMax != null)
							{
								ShowCurRecCommand showCommand = getAutolocateShowCurrentCommand(mboMax,mbo);
								addResultsCommand.addFeature(showCommand);
							}
							else
							{								
								autolocateWarnning = new DisplayMessageCommand();
								String uniqueId = mbo.getUniqueIDName().toLowerCase();
								autolocateWarnning.setMessageGroup("plussgis");
								autolocateWarnning.setMessageKey("no_autolocate_feature_"+uniqueId);			   		
								autolocateWarnning.setMsgType(DisplayMessageCommand.MessageType.MAXMSG);
							}
						}
					} catch (Exception ex)
					{
						// The not-autolocated message is silent. Any other exception is logged and
						// becomes an err_autolocating_ message for that record's id name.
						if (!ENTITY_SHOULD_NOT_BE_AUTOLOCATED.equals(ex.getMessage()))
						{
							SpatialLogger.getLogger().error(ex);
							autolocateError = new DisplayMessageCommand();
							String uniqueId = mbo.getUniqueIDName().toLowerCase();
							autolocateError.setMessageGroup("plussgis");
							autolocateError.setMessageKey("err_autolocating_"+uniqueId);		
							autolocateError.setMsgType(DisplayMessageCommand.MessageType.MAXMSG);
						}
					}								
								
				}
			}
		 	
			listCommands.add(addResultsCommand);		 		
				 	 
			// At most one message goes with the results: an error takes precedence over a warning,
			// and a warning over the "no_results_found" notice for an empty result.
			if (autolocateError != null)
			{
				listCommands.add(autolocateError);
			}
			else if (autolocateWarnning != null)
			{
				listCommands.add(autolocateWarnning);
			}
			// Check the list
			else if (addResultsCommand.getFeatues().size() == 0)
			{
				// Create the warning showing that nothing was found
				DisplayMessageCommand command = new DisplayMessageCommand();
				command.setMessageGroup("plussmap");
				command.setMessageKey("no_results_found");			   		
				command.setMsgType(DisplayMessageCommand.MessageType.MAXMSG);
				listCommands.add(command);
			}	
			

			setOperationResultCommand(listCommands);
		}
	}
	
	/**
	 * Replaces or extends the result bean's list with records chosen on the map. Each entry is
	 * either autolocate data, which becomes an AND group of attribute equalities, or a GIS feature
	 * mapped to a Maximo unique id. The groups and the id list are joined with OR and set as the
	 * user where clause, and the app moves to the results tab. An empty list sends a message
	 * instead. A JSON parse failure sends unknownerror.
	 */
	public void processUpdateMXListAction() throws RemoteException, MXException { 
		String sResultList = JSUtil.htmlEntityDecodeForJSON(clientSession.getRequest().getParameter("resultList"));
		String replaceListItems = JSUtil.htmlEntityDecodeForJSON(clientSession.getRequest().getParameter("replaceListItems"));
		try { 
			JSONObject jsonObj = JSONObject.parse(sResultList);
			JSONArray resultList = (JSONArray)jsonObj.get("resultList");
 
 
			if (resultList.size() == 0) { 
				DisplayMessageCommand command = new DisplayMessageCommand();
				command.setMessageGroup("plussmap");
				// With replaceListItems "false" the request merges into the list, so an empty
				// result reports no_results_to_merge_found.
				if ("false".equals(replaceListItems))
					command.setMessageKey("no_results_to_merge_found");
				else
					command.setMessageKey("no_results_found");			   		
				command.setMsgType(DisplayMessageCommand.MessageType.MAXMSG);
				addMapCommand(command); 
			} 
			else { 
				StringBuilder sbIds = new StringBuilder(); // unique ids of the matching Maximo records
				
				StringBuilder sAutolocateWhere = new StringBuilder();
				
				
				for(int i = 0; i < resultList.size(); ++i) { 
					JSONObject resultListObject = (JSONObject)resultList.get(i);
					
					// AUTOLOCATE may arrive as text, so entries are compared through
					// getStringObject.
					if("true".equals(getStringObject(resultListObject.get("AUTOLOCATE"))) )
					{
						JSONArray arrMaximoFields = (JSONArray) resultListObject.get("MAXIMOFIELDS");
						JSONArray arrMaximoValues = (JSONArray) resultListObject.get("MAXIMOVALUES");					
										
						StringBuilder sb = new StringBuilder("(");
						for (int j = 0; j < arrMaximoFields.size(); j++)
						{								
							String field = getStringObject(arrMaximoFields.get(j));
							// Field names go into the where text unquoted, so anything that is not
							// a plain identifier aborts the request with unknownerror.
							if (!isAttributeName(field))
								throw new MXApplicationException("system", "unknownerror");
							String value = getStringObject(arrMaximoValues.get(j));
							// escape quotes so the value stays a string literal
							if (value != null)
								value = value.replace("'", "''");
							
							// Fields ASSETNUM and SITEID with values A1 and S1 build
							// "(ASSETNUM='A1' AND SITEID='S1')", after the trailing " AND " is cut
							// below.
							sb.append(field).append("='").append(value).append("' AND ");
						}
						sb.setLength(sb.length() - " AND ".length());
						sb.append(")");
						sAutolocateWhere.append(sb.toString()).append(" OR ");
					} else 
					{
						String objectId = getStringObject(resultListObject.get("OBJECTID"));
						String layerID = getStringObject(resultListObject.get("LAYERID"));
						
						String mapService = (String) resultListObject.get("MAPSERVICENAME");
						String gisObject = getFeatureClassFromLayerID(mapService,layerID);
						
						// Either lookup can give null, and such an entry is skipped without a
						// message.
						MboRemote mboGIS = findGisEntity(gisObject, objectId, clientSession, null);			    
						MboRemote mbo = mboGIS == null ? null : findMaximoEntity(mboGIS, gisObject, clientSession, null);
					
						if (mbo != null)
							sbIds.append(mbo.getUniqueIDValue()).append(',');
					}
				}
				if (SpatialLogger.getLogger().isDebugEnabled())
				{
					SpatialLogger.getLogger().debug("Ids returned: '" +sbIds+"'");
					SpatialLogger.getLogger().debug("autolocateWhereClause: '" +sAutolocateWhere+"'");
				}
				
				// Cuts the trailing " OR " and ",", so "(…) OR " becomes "(…)" and "12,40,"
				// becomes "12,40".
				if (sAutolocateWhere.length()>0) 
					sAutolocateWhere.setLength(sAutolocateWhere.length()-" OR ".length());
				
				if (sbIds.length()>0) 
					sbIds.setLength(sbIds.length()-1);
				
				// Returns when nothing was matched, leaving the list unchanged. This also skips
				// the final flush, but nothing is queued on this path.
				if (sbIds.length()==0&&sAutolocateWhere.length()==0)
					return;

				StringBuilder sbAppWhere = new StringBuilder();
				if (sbIds.length()>0)
				{
					// Ids 12 and 40 with a unique id name of ASSETUID give "ASSETUID IN (12,40)".
					// An autolocate part is joined after it with OR.
					sbAppWhere.append(parent.getUniqueIdName()).append(" IN (").append(sbIds.toString()).append(")");
				}
				
				if (sbIds.length()!=0&&sAutolocateWhere.length()!=0)
					sbAppWhere.append(" OR ");
				
				if (sAutolocateWhere.length()>0)
					sbAppWhere.append(sAutolocateWhere.toString());
			 
				DataBean bean = getResultDataSrc(getId());
				
				// Append the original qbe to the current list
				if ("false".equals(replaceListItems)) {
					// The existing user and QBE where clause is joined with OR, so the list keeps
					// its current records as well.
					String userWhere = bean.getUserAndQbeWhere(); //This is done to capture both qbe and user where clause
					if (userWhere != null && userWhere.length() > 0) {
						sbAppWhere.append(" OR (").append(userWhere).append(")");
					}
				}
				 					
				if (SpatialLogger.getLogger().isDebugEnabled())
				{
					SpatialLogger.getLogger().debug("Update App List query: '" +sbAppWhere.toString() +"'");
				}	
				
				// Clearing QBE, filters and saved settings first makes the new where clause alone
				// decide the list after reset.
				bean.resetQbe();
 				bean.clearfilter();
 				bean.clearSavedQbeSettings();
 				bean.clearSavedFilterSettings();
 				
				bean.setUserWhere(sbAppWhere.toString());
				bean.reset();
 				 
				// Queues a tab change to "results" so the user sees the updated list.
				WebClientEvent event = new WebClientEvent("changetab", "maintabs", "results", clientSession);
				event.setSourceControl(app);
				clientSession.queueEvent(event);
			} 
		} catch (IOException e) { 
			SpatialLogger.getLogger().error("Failed to update MX list", e);
 
			DisplayMessageCommand command = new DisplayMessageCommand();
			command.setMessageGroup("system");
			command.setMessageKey("unknownerror");			   		
			command.setMsgType(DisplayMessageCommand.MessageType.MAXMSG);
			addMapCommand(command); 
		} 
 
		processMapCommandQueue(); 
	}
	
	/**
	 * Accepts a letter or underscore followed by letters, digits or underscores. "ASSETNUM"
	 * passes, while "1X" and "A;B" fail.
	 */
	private static boolean isAttributeName(String name)
	{
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
	}

	/**
	 * JSON strings are returned as they are and JSON integers, which arrive as Long, as text. Null
	 * stays null.
	 */
	private String getStringObject(Object value)
	{
		String returnValue;
		try {
			returnValue = (String)value;
		}
		catch(ClassCastException e)
		{
			Long lValue = (Long)value;
			returnValue = lValue.toString();
		}		

		return returnValue;		
	}

	/**
	 * Hands the decoded geometryData and geometryInfo, with the configured geometry service URL,
	 * to the parent. The parent must be the go-to-map dialog for the cast to succeed.
	 */
	public void storeGeometry() throws RemoteException, MXException {
		String geometryInfo;
		String geometryData = JSUtil.htmlEntityDecodeForJSON(clientSession.getRequest().getParameter("geometryData"));
        geometryInfo = JSUtil.htmlEntityDecodeForJSON(clientSession.getRequest().getParameter("geometryInfo"));
		
		JSONObject gsURL = (JSONObject)this.mapData.mapConf.get("geometryService");
		String geometryService = (String)gsURL.get("url"); // gis server
		
		PlusSGoToMapDialogBean gtmb = (PlusSGoToMapDialogBean)this.parent;
		gtmb.setGeometryData(geometryData);
		gtmb.setGeometryInfo(geometryInfo);
		gtmb.setGeometryService(geometryService);
	}
	
	/**
	 * Current GIS mode, which decides whether showCurrentRecord queues anything.
	 */
	public String getGisMode() {
		return this.gisMode;
	}
	
	/**
	 * Changing the mode changes which of showCurrentRecord and structureChangedEvent still update
	 * the map.
	 */
	public void setGisMode(String gisMode) {
		this.gisMode = gisMode;
	}

}
