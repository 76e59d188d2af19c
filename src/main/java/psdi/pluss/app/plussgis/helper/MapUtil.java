/*
 * Reads JSON from map and geometry service URLs and turns a map service's layer list into leaf
 * layers. getContentFromURL is the single HTTP path: it adds the JSON format suffix, appends
 * encoded query parameters and returns the body as one string, which getJsonFromUrl and
 * getLayersFromURL parse. getLayersFromURL keeps only layers without sublayers, tags each with the
 * slash-joined names of its parent layers, and orders them by descending id. readListOfLayers
 * exposes just those ids. checkMapServiceURL rewrites wsdl or pjson service addresses into the
 * plain rest form.
 */
package psdi.pluss.app.plussgis.helper;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import psdi.pluss.util.SpatialLogger;
import psdi.util.MXApplicationException;

public class MapUtil
{
	/**
	 * JSON attributes names
	 */
    private static final String JSON_SUB_LAYER_IDS = "subLayerIds";
    private static final String JSON_LAYER_ID = "id";
    private static final String JSON_PARENT_LAYER_ID = "parentLayerId";
    private static final String JSON_NAME = "name";
    private static final String JSON_GROUP_SEPARATOR = "/";
    private static final String JSON_NULL = "null";
    /**
     * A set of characters for StringTokenizer, not a regex: each of '[', ',' and ']' splits
     * tokens.
     */
    private static final String SUBLAYERS_DELIMITERS = "[,]";
    
    /**
     * Appended to each request so the service answers in JSON; later parameters are joined after
     * it with &.
     */
    private static final String JSON_SERVICE_TYPE = "?f=json";


    /**
     * Read all the layer of the map service and generate a list of layer Id
     * @param mapServiceURL
     * @return List of layer Id
     * @throws MXApplicationException
     */
	public static Collection<Integer> readListOfLayers(String mapServiceURL) throws MXApplicationException
	{
		// Ids come back in descending order, because getLayersFromURL builds its map sorted that
		// way.
		Map<Integer, MapServiceLayerInfo> map = MapUtil.getLayersFromURL(mapServiceURL);
		
		// A null map means the reply was not JSON, had no layers array, or failed to parse.
		if (map == null)
		{
			SpatialLogger.getLogger().error("Invalid map service data, check if your map service is up and running.");
			throw new MXApplicationException("system","unknownerror");
		}
		
		
		return map.keySet();
	}
    
    /**
     * get the JSON Response from an URL
     * @param serviceURL
     * @return
     * @throws MXApplicationException
     */
    public static String getContentFromURL(String serviceURL) throws MXApplicationException
    {
    	return getContentFromURL(serviceURL, null);
    }
    
	/**
	 * Sends a GET to serviceURL plus ?f=json and any parameters, and returns the body lines
	 * joined. For example, ".../project" with inSR=1 becomes ".../project?f=json&inSR=1". Every
	 * I/O failure is logged and rethrown as MXApplicationException with key remoteexception, so
	 * success always returns a string.
	 */
	public static String getContentFromURL(String serviceURL, Map<String,  String> params) throws MXApplicationException
    {
	    // A URL that already ends in ?f=json is left as is, so callers may pass either form.
	    if (!serviceURL.endsWith(JSON_SERVICE_TYPE))
	    {
	        serviceURL += JSON_SERVICE_TYPE;
	    }
	    
		URL url = null;
		InputStream is = null;
		StringBuffer sb = new StringBuffer("");

		
		BufferedReader in = null;
		
		try {
			String urlWithParams = addParamsToUrl(serviceURL, params);
			url = new URL(urlWithParams);
			is = url.openConnection().getInputStream();
			in = new BufferedReader( new InputStreamReader( is, "UTF-8" ) );
			String line = null;
			
			// Lines are joined without separators. The reply is read as UTF-8, the encoding of JSON.
			while ((line = in.readLine()) != null) 
			{
				sb.append(line);
			}
		
		} catch (MalformedURLException e) {
			SpatialLogger.getLogger().error("[MalformedURLException]:" + e.getMessage(),e);
			throw new MXApplicationException("system","remoteexception");
		}catch (UnsupportedEncodingException e) {
            SpatialLogger.getLogger().error("[MalformedURLException]:" + e.getMessage(),e);
            throw new MXApplicationException("system","remoteexception");
        }catch (IOException e) {
			SpatialLogger.getLogger().error("[IOException]:" + e.getMessage(),e);
			throw new MXApplicationException("system","remoteexception");
		}
		finally
		{	
			// Closing the reader also closes the stream beneath it. Errors on close are ignored,
			// so content that was read is still returned.
			if (in != null)
			{
				try {
					in.close();
				} catch (IOException e) {
				
				}
			}
		}		
 
		return sb.toString();
    }

	
	/**
	 * Fetches and parses in one call; the IOException comes from parsing the reply.
	 */
	public static JSONObject getJsonFromUrl(String serviceUrl, Map<String,  String> params) throws MXApplicationException, IOException
	{
		String response = getContentFromURL(serviceUrl,params);
		return JSONObject.parse(response);
	}



    /**
     * Only values are UTF-8 URL-encoded; keys are appended as given. Each pair is joined with &,
     * which relies on the ? from the format suffix already being present. Entry order follows the
     * HashMap and is unspecified, and a null or empty map returns the URL unchanged.
     */
    private static String addParamsToUrl(String serviceURL,
        Map<String, String> params) throws UnsupportedEncodingException
    {
        if (params != null && params.size() != 0){
            StringBuilder finalURL = new StringBuilder(serviceURL);

            for (Map.Entry<String,  String> entry : params.entrySet()) {
                //params encoding
                String encoded = URLEncoder.encode(entry.getValue(), "UTF-8");
                finalURL.append("&").append(entry.getKey()).append( "=" ).append( encoded );
            }
            return finalURL.toString();
        }else
        {
            return serviceURL;
        }
    }
    
	/**
	 * Get all the layers of the map service that have no sublayers
	 * @param url
	 * @return Map
	 * @throws MXApplicationException
	 */
	public static Map<Integer,MapServiceLayerInfo> getLayersFromURL(String url) throws MXApplicationException
	{	
		// Returns null when the reply is not JSON, lacks a layers array, or fails to parse. Only
		// the parse failure is logged.
		String response = getContentFromURL(url);
		Map<Integer,MapServiceLayerInfo> map = null;
		
		try
		{		
			if (response == null)
				return null;
			
			JSONObject jsonObject = JSONObject.parse(response);
			
			if (jsonObject == null)
				return null;
			
			//Order the map by descending layer id
			map = new TreeMap<Integer, MapServiceLayerInfo>(new Comparator<Integer>(){
	            public int compare(Integer o1, Integer o2) {
	              // Negating the natural comparison orders ids 2, 5, 3 as 5, 3, 2.
	              return (o1.compareTo(o2))*(-1);
	            }}
	         );
			
			JSONArray layers = (JSONArray)jsonObject.get("layers");
			if (layers == null)
				return null;
			
			int size = layers.size();
			// Every layer, group layers included, goes in here first, so parent names can be
			// looked up by id in the second pass.
			HashMap<Integer,MapServiceLayerInfo> helpMap = new HashMap<Integer,MapServiceLayerInfo>();
			
			for (int i = 0; i < size; i++)
			{
				//Get the layer
				JSONObject layer = (JSONObject)layers.get(i);
				String name = getString(layer,JSON_NAME);
				String parentId = getString(layer,JSON_PARENT_LAYER_ID);
				String id = getString(layer,JSON_LAYER_ID);
				JSONArray subLayerid = (JSONArray)layer.get(JSON_SUB_LAYER_IDS);
				//Create the vo holder
				MapServiceLayerInfo vo = new MapServiceLayerInfo();
				vo.setLayerID(Integer.valueOf(id));
				vo.setLayerName(name);
				// getGroupLayer treats a parent id of -1 as having no parent.
				vo.setParentId(Integer.valueOf(parentId));
				vo.setSublayersId(getSublayersIds(subLayerid));
				
				helpMap.put(Integer.valueOf(id), vo);
			}
			
			//Fill the map if layer does not have sublayer
			Set<Integer> keys = helpMap.keySet();
			for(Integer key : keys)
			{
				MapServiceLayerInfo vo = helpMap.get(key);
				//In case does not have sublayers
				if (vo.getSublayersId() == null || vo.getSublayersId().length == 0)
				{
					// A leaf under layer 1 "Pipes", which sits under layer 0 "Water" with parent
					// -1, gets the group "Water/Pipes/". A top-level leaf gets "".
					String group = getGroupLayer(helpMap, vo.getParentId());
					vo.setLayerGroup(group);
					map.put(vo.getLayerID(), vo);
				}
					
			}
			
		}catch (IOException e) {
			SpatialLogger.getLogger().error("[ESRI Exception]:" + e.getMessage(),e);
		}
		
		return map;
	}

	/**
	 * Builds the path by prepending each ancestor's name plus / while following parentId links
	 * until -1. Every ancestor id must be present in helpMap.
	 */
	private static String getGroupLayer(HashMap<Integer,MapServiceLayerInfo> helpMap, Integer parentId)
	{
		String group = "";
		
		//There is not groups
		if (parentId == -1)
			return group;
		
		//We go to the parent to get its group 
		while(parentId != -1)
		{
			MapServiceLayerInfo vo = helpMap.get(parentId);
			group = vo.getLayerName() +  JSON_GROUP_SEPARATOR + group;
			
			parentId = vo.getParentId();
		}
		
		return group;
	}

	/**
	 * Reads ids from the array's text form rather than its elements: "[4,7]" splits into 4 and 7,
	 * and literal null entries are dropped. An empty array gives an empty result and a missing one
	 * gives null; getLayersFromURL treats both as a leaf layer.
	 */
	public static Integer[] getSublayersIds(JSONArray sublayerCSV)
	{
		if (sublayerCSV == null)
			return null;
		
		ArrayList<Integer> subLayersId = new ArrayList<Integer>(sublayerCSV.size());
		StringTokenizer st = new StringTokenizer(sublayerCSV.toString(),SUBLAYERS_DELIMITERS);
			 
		while(st.hasMoreTokens())
		{
			String subLayer = st.nextToken().trim();
			if (!subLayer.equals(JSON_NULL))
				subLayersId.add(Integer.valueOf(subLayer));
		}
		
		return subLayersId.toArray(new Integer[subLayersId.size()]);
	}
    /**
     * A missing or JSON-null key gives ""; any other value gives its string form, so numeric ids
     * arrive as text for Integer.valueOf.
     */
    private static String getString(JSONObject jsonObject, String key)
    {
        return ((jsonObject.get(key) == null)?"":jsonObject.get(key)+"");
    }
    
    /**
     * A ?wsdl address gets rest/ inserted before services/ and loses the suffix, so
     * "<base>/services/Water/MapServer?wsdl" becomes "<base>/rest/services/Water/MapServer". Such
     * an address must contain services/. A trailing ?f=pjson is cut off, and any other address is
     * returned unchanged.
     */
    public static String checkMapServiceURL(String mapServiceURL)
    {
    	if (mapServiceURL.endsWith("?wsdl"))
    	{
    		StringBuffer newURL = new StringBuffer(mapServiceURL.substring(0,(mapServiceURL.indexOf("services/"))));
    		newURL = newURL.append("rest/");
    		newURL = newURL.append(mapServiceURL.substring(mapServiceURL.indexOf("services/"), mapServiceURL.indexOf("?wsdl")));

    		return newURL.toString();
    	}
    	else if (mapServiceURL.endsWith("?f=pjson"))
    		return mapServiceURL.substring(0, mapServiceURL.indexOf("?f=pjson"));
    	
    	return mapServiceURL;
    }
    
    /**
     * Sends fixed sample parameters to a project endpoint on the local host and logs the raw reply
     * at error level.
     */
    public static void main(String[] args) throws UnsupportedEncodingException, MXApplicationException
    {
        Map<String,  String> params = new HashMap<String, String>();
        params.put("inSR","123");
        params.put("outSR","13");
        params.put("geometries","qweqwe");
        
        String url = "http://localhost:8399/arcgis/rest/services/Geometry/GeometryServer/project";
        String r = getContentFromURL(url,params);
        SpatialLogger.getLogger().error(r);
    }

}
