/*
 * Links business records to GIS feature records, and converts geometry JSON into point, polygon or
 * polyline objects. Linking looks up the relationship named SPATIAL_ plus the GIS object name,
 * pulls the column pairs out of its where clause, and copies values across them. Unlinking nulls
 * the same GIS columns, and both first run the editing-access check. The business record keeps its
 * link in PLUSSFEATURECLASS and PLUSSISGIS, which the one-argument lookup reads back. Geometry
 * conversion may call a remote geometry service to simplify polygons and to reproject when spatial
 * references differ and are not listed as equivalent. Shared state is the fixed uid-column map and
 * a lazily loaded spatial-reference table.
 */
package psdi.pluss.app.plussgis.helper;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.pluss.mbo.helper.GISGeometry;
import psdi.pluss.mbo.helper.GISPoint;
import psdi.pluss.mbo.helper.GISPolygon;
import psdi.pluss.mbo.helper.GISPolyline;
import psdi.pluss.util.BijectiveHashMap;
import psdi.pluss.util.BijectiveMap;
import psdi.pluss.util.SpatialLogger;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.session.WebClientSession;

public class LinkUtil
{
	/**
	 * Maps an object name to the unique-id column that linkFeature copies into the GIS column
	 * named MX plus that column. For example, ASSET gives ASSETUID and so MXASSETUID. Objects
	 * outside these five have no entry.
	 */
	private static Map<String, String> objectToUidColumn = new HashMap<String, String>();
	static
	{
		objectToUidColumn.put("ASSET","ASSETUID");
		objectToUidColumn.put("LOCATIONS","LOCATIONSID");
		objectToUidColumn.put("WORKORDER","WORKORDERID");
		objectToUidColumn.put("SR","TICKETUID");
		objectToUidColumn.put("PLUSSSERVICEADDRESS","PLUSSSERVICEADDRESSID");
	}
	
	/**
	 * Returns the map itself, not a copy, so any change a caller makes is seen by linkFeature and
	 * unLinkFeature.
	 */
	public static Map<String, String> getObjectToUidColumn()
	{
		return objectToUidColumn;
	}
    
    // Matches "column = column" pairs where one side may be a ":"-bound parameter
    private static final Pattern pattern =
        Pattern.compile("(:?\\w+)\\s*=\\s*(:?\\w+)");


    /**
     * Turns a relationship where clause into a map from each bound parameter name, with its colon
     * dropped, to the column on the other side of the equals sign. For example, "GISID = :ASSETNUM
     * and GISSITE = :SITEID" gives ASSETNUM to GISID and SITEID to GISSITE. Callers treat the keys
     * as business-object columns and the values as GIS columns.
     */
    public static BijectiveMap<String, String> extractColumnMapping(String whereClause)
    {
        Matcher matcher = pattern.matcher(whereClause);
        BijectiveMap<String, String> map = new BijectiveHashMap<String, String>();
        
        while(matcher.find())
        {
            String lhs = matcher.group(1);
            String rhs = matcher.group(2);
            
            // Only pairs with a colon on one side are kept. "STATUS = ACTIVE" has no colon and is
            // skipped. A comparison against a quoted literal never matches the pattern at all,
            // since a quote is not a word character.
            if (lhs.startsWith(":"))
            {
                // When both sides carry a colon this branch is taken, and the stored value keeps
                // its colon.
                map.associate(lhs.substring(1), rhs);
            }
            else if (rhs.startsWith(":"))
            {
                map.associate(rhs.substring(1), lhs);
            }
        }
        
        return map;
    }
    
    
    /**
     * Detaches a business record from its GIS feature by clearing PLUSSFEATURECLASS. The set is
     * first joined to unlinkedMbo's transaction, so the cleared value is saved with that record.
     */
    public static void removeLink(MboRemote linked, MboRemote unlinkedMbo) throws RemoteException, MXException
    {
    	linked.getThisMboSet().setMXTransaction(unlinkedMbo.getMXTransaction());
    	// Only a non-empty value is cleared and flagged as modified; an already empty one leaves
    	// the record untouched.
    	if (!(linked.getString("PLUSSFEATURECLASS") == null || linked.getString("PLUSSFEATURECLASS").length() == 0))
    	{
    		linked.setValueNull("PLUSSFEATURECLASS");
    		linked.setModified(true);
    	}	
    }

    /**
     * Get the linked GIS Mbo;
     * 
     * @param mbo the MAXIMO Object
     * @return The Linked mbo or null if it doesn't exist
     * @throws RemoteException
     * @throws MXException
     */
    public static MboRemote getLinkedGISMbo(MboRemote mbo) throws RemoteException, MXException
    {
        if (mbo == null)
        {
            return null;
        }
       
        String featureClass =  mbo.getString("PLUSSFEATURECLASS");
        
        if (featureClass == null || featureClass.length() == 0)
        {
            return null;
        }
        
        // The relationship name is SPATIAL_ plus the feature class, so PIPES gives SPATIAL_PIPES,
        // and its first record is taken as the linked one.
        MboSetRemote mboSet = mbo.getMboSet("SPATIAL_" + featureClass);
        MboRemote gisMbo = null;
        
        // Failures while fetching are logged with a hint to check the relationship, and null is
        // returned as if no link existed. Errors from getMboSet itself still propagate.
        try 
        {
			gisMbo = mboSet.moveFirst();
		} catch (Exception e) {
			SpatialLogger.getLogger().error("Error trying to access GIS Object: " + featureClass);
			SpatialLogger.getLogger().error("Check relationship configuration between Maximo Object and GIS Object.");
			SpatialLogger.getLogger().error(e.getMessage(),e);
		}
        		
        
        return gisMbo;
    }
    
    /**
     * Get the linked GIS Mbo;
     * 
     * @param mbo the MAXIMO Object
     * @param featureClass the GIS object name
     * @return The Linked mbo or null if it doesn't exist
     * @throws RemoteException
     * @throws MXException
     */
    public static MboRemote getLinkedGISMbo(MboRemote mbo, String featureClass) throws RemoteException, MXException
    {
        if (mbo == null)
        {
            return null;
        }
       
        if (featureClass == null || featureClass.length() == 0)
        {
            return null;
        }
        
        MboSetRemote mboSet = mbo.getMboSet("SPATIAL_" + featureClass);
        // Unlike the one-argument form, errors from moveFirst propagate to the caller here.
        MboRemote gisMbo = mboSet.moveFirst();
        
        return gisMbo;
    }

    /**
     * Finds the MAXIMO record related to a GIS record through the spatial relationship.
     * @param maximoName
     * @param linkedTo
     * @param gisName
     * @param clientSession
     * @param activeTransaction
     * @return
     * @throws RemoteException
     * @throws MXException
     */
    public static MboRemote findMaximoEntity(String maximoName, MboRemote linkedTo, String gisName, WebClientSession clientSession, MXTransaction activeTransaction) throws RemoteException, MXException
    {
        UserInfo info = linkedTo.getUserInfo();
        MXServer mxServer = MXServer.getMXServer();
        MboSetRemote mboSet = mxServer.getMboSet(maximoName, info);
        
        String relationshipWhereClause = getGISRelationshipWhereClause(maximoName, gisName, info);
        BijectiveMap<String, String> mapping = LinkUtil.extractColumnMapping(relationshipWhereClause);
        
        // Each key is a business-object column and each value is the GIS column holding its value
        // on linkedTo. For example, ASSETNUM to GISID queries for ASSETNUM equal to linkedTo's
        // GISID.
        for (Map.Entry<String, String> entry : mapping.entrySet())
        {
            String lhs = entry.getKey();
            String rhs = entry.getValue();
            
			String value = linkedTo.getString(rhs);
            mboSet.setQbe(lhs, value);
        }
       
        // Exact match keeps the query-by-example values from acting as partial patterns; reset
        // then runs the query with them.
        mboSet.setQbeExactMatch(true);
        mboSet.reset();
        
        // The transaction is attached after reset and only when one is given, so the returned
        // record joins the caller's transaction.
        if (activeTransaction != null)
        {
            mboSet.setMXTransaction(activeTransaction);
        }
        
        return mboSet.moveFirst();
    }

    /**
     * @param object
     * @param gisName
     * @param info
     * @return
     * @throws MXException 
     * @throws RemoteException 
     */
    public static String getGISRelationshipWhereClause(String object, String gisName, UserInfo info) throws RemoteException, MXException
    {
        // Finds the relationship whose parent is object and whose name is SPATIAL_ plus gisName.
        // Returns its where clause, or null when no such relationship exists.
        MXServer mxServer = MXServer.getMXServer();
        MboSetRemote mboSet = mxServer.getMboSet("MAXRELATIONSHIP", info);
        
        String[] names = {"PARENT", "NAME"};
        String[] values = {object, "SPATIAL_" + gisName};
        mboSet.setQbe(names, values);
        mboSet.setQbeExactMatch(true);
        mboSet.reset();
        
        String whereClause = null;
        MboRemote mbo = mboSet.moveFirst();
        
        if (mbo != null)
        {
            whereClause = mbo.getString("WHERECLAUSE");
        }
        
        return whereClause;
    }
    
    /**
     * Breaks the link from the GIS side. After the access check, every GIS column mapped by the
     * relationship is set to null, and so is the MX uid column when the GIS object has it. The
     * business record's own PLUSSFEATURECLASS is left as it is. Returns the GIS record, or null
     * when none is linked.
     */
    public static MboRemote unLinkFeature(MboRemote maximoMbo, String gisName) throws MXException, RemoteException
    {
    	checkEditingAccess(maximoMbo, gisName);
        MboRemote gisMbo = getLinkedGISMbo(maximoMbo, gisName);
        
        if (gisMbo != null)
        {
        	// Joined to the business record's transaction before any change, so the nulled columns
        	// are saved with it.
        	gisMbo.getThisMboSet().setMXTransaction(maximoMbo.getMXTransaction());
        	BijectiveMap<String, String> columnMap = extractColumnMapping(
            		getGISRelationshipWhereClause(maximoMbo.getName(), gisName, maximoMbo.getUserInfo()));
            
            for (String gisColumn : columnMap.values())
            {
            	gisMbo.setValueNull(gisColumn);
            }
           
            // For WORKORDER this is WORKORDERID, so MXWORKORDERID is cleared only if the GIS
            // object defines that attribute.
            String uidColumn = getObjectToUidColumn().get(maximoMbo.getName());
            if (gisMbo.getThisMboSet().getMboSetInfo().getAttribute("MX"+uidColumn) != null)
            	gisMbo.setValueNull("MX"+uidColumn );
        }
        
        return gisMbo;
    }

	/**
	 * To check if when linking there is a related PLUSSFEATUREOBJECT, which means we are trying to 
	 * edit a restricted object
	 * @param maximoMbo
	 * @param gisObjectName
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static void checkEditingAccess(MboRemote maximoMbo, String gisObjectName) throws RemoteException, MXException
	{
		// Only a feature object listed exactly once in PLUSSFEATUREOBJECT triggers the check. With
		// no row, or with several, the method returns without checking.
		MXServer mxServer = MXServer.getMXServer();
		MboSetRemote objectTable = mxServer.getMboSet("PLUSSFEATUREOBJECT", maximoMbo.getUserInfo());
		objectTable.setQbe("OBJECTNAME", gisObjectName);
		objectTable.setQbeExactMatch(true);
		objectTable.reset();
		if (objectTable.count() == 1)
		{//if count()= 1 means we have a PLUSSFEATUREOBJECT related.
			// The row's id names the option, so id 12 checks PLUSS-GISADMIN-12.
			objectTable.moveFirst();
			//the sigOption decides whether the user can edit this object
			maximoMbo.sigOptionAccessAuthorized("PLUSS-GISADMIN-"+ objectTable.getInt("PLUSSFEATUREOBJECTID"));
		}
		
		
	}

	/**
     * @throws RemoteException
     * @throws MXException
     */
    public static MboRemote unLinkFeature(MboRemote maximoMbo) throws MXException, RemoteException
    {
        // Uses the GIS object name that linkFeature stored in the record.
        return unLinkFeature(maximoMbo, maximoMbo.getString("PLUSSFEATURECLASS"));
    }
    
    
    public static void checkIsLinkedOnBothSides(MboRemote inspectedMbo) throws MXException, RemoteException
    {
        // Repairs a one-sided link: with GIS enabled, a record that names a feature class while
        // PLUSSISGIS is false has the class cleared. NOACCESSCHECK and NOACTION skip the field's
        // access check and its field actions.
        if (isGisEnabled() && inspectedMbo.getString("PLUSSFEATURECLASS").length() != 0 && !inspectedMbo.getBoolean("PLUSSISGIS"))
        {
            inspectedMbo.setValueNull("plussfeatureclass", MboConstants.NOACCESSCHECK | MboConstants.NOACTION);
        }
    }

    public static boolean isGisEnabled()
    {
        // Reads the boolean system variable PLUSSGISENB. Any failure in the lookup is logged and
        // treated as disabled.
        boolean isEnabled = false;
        
        try
        {
            MXServer mxServer = MXServer.getMXServer();
            MaxVarServiceRemote maxVars = (MaxVarServiceRemote) mxServer.lookup("MAXVARS");
            isEnabled =  maxVars.getBoolean("PLUSSGISENB", null);
        } 
        catch (Exception e)
        {
            SpatialLogger.getLogger().error(e.getMessage(),e);
        }
        
        return isEnabled;
    }

    /**
     * @param gisMbo
     * @param maximoMbo
     * @throws MXException 
     * @throws RemoteException 
     */
    public static void linkFeature(MboRemote gisMbo, MboRemote maximoMbo) throws MXException, RemoteException
    {
    	checkEditingAccess(maximoMbo, gisMbo.getName());
        BijectiveMap<String, String> map = extractColumnMapping(
        		getGISRelationshipWhereClause(maximoMbo.getName(), gisMbo.getName(), maximoMbo.getUserInfo()));
        
        // Copies each business-object column into its paired GIS column, passing the values as
        // strings. For example, ASSETNUM to GISID writes the record's ASSETNUM into GISID.
        for (Map.Entry<String, String> entry : map.entrySet())
        {
            String maximoColumn = entry.getKey();
            String gisColumn = entry.getValue();
            String value = maximoMbo.getString(maximoColumn);
            gisMbo.setValue(gisColumn, value);
           
        }
         
        // The unique id is written as an integer, for example LOCATIONSID into MXLOCATIONSID, and
        // only when the GIS object has that attribute.
        String uidColumn = objectToUidColumn.get(maximoMbo.getName());
        if (gisMbo.getThisMboSet().getMboSetInfo().getAttribute("MX"+uidColumn) != null)
        	gisMbo.setValue("MX" + uidColumn, maximoMbo.getInt(uidColumn));
          
        // Setting both fields matters: getLinkedGISMbo(mbo) reads the class, and
        // checkIsLinkedOnBothSides clears a class whose PLUSSISGIS is false.
        maximoMbo.setValue("PLUSSFEATURECLASS", gisMbo.getName());
        maximoMbo.setValue("PLUSSISGIS", true);
    }


	public static MboRemote findGisEntity( String attribute, String idValue, int pos, MboRemote linkedTo, String app, String gisName, WebClientSession clientSession, MXTransaction activeTransaction) throws RemoteException, MXException
	{
		// Builds "attribute=:1", e.g. "ASSETNUM=:1". SqlFormat fills parameter 1 with idValue,
		// formatted for the attribute of object app.
		String whereClause = attribute + "=:" + 1;
        SqlFormat format = new SqlFormat(linkedTo, whereClause);
        
        format.setObject(1, app, attribute, idValue);
    
        // Queries app with the linked record's user. The transaction, when given, is attached
        // after reset, and the first match or null is returned.
        MboSetRemote mboSet = MXServer.getMXServer().getMboSet(app, linkedTo.getUserInfo());
        mboSet.setWhere(format.format());
        mboSet.reset();
        if (activeTransaction != null)
        {
            mboSet.setMXTransaction(activeTransaction);
        }
        return mboSet.moveFirst();
	}
    
    
    
    
    /**
     * A String is parsed, so "1234" gives 1234. Anything that is not a String is cast to Long and
     * narrowed to int.
     */
    private static Integer getInteger(Object obj)
    {
        int value;
        
        try
        {
            value = Integer.parseInt((String) obj);
        }
        catch (ClassCastException e)
        {
            long lvalue = (Long) obj;
            value = (int) lvalue;
        }
        
        return value;
    }
    
    /**
     * Builds a point, polygon or polyline in the spatial reference GEO_SRID from geometry JSON.
     * GIS_INFO supplies the source spatialReference and the type. Polygons are simplified first.
     * Any geometry is then projected when its reference neither equals GEO_SRID nor is listed as
     * equivalent, so a projected polygon is the simplified one. Other types give null, and parse
     * or service I/O errors become an MXApplicationException.
     */
    public static GISGeometry getGeometryFromJSON(int GEO_SRID, String GEOMETRY, String GIS_INFO,
        String serverUrl) throws MXException
    {

        GISGeometry geoObject = null;

        try
        {

            JSONObject inspectedObject = JSONObject.parse(GEOMETRY);
            JSONObject GIS_JSON_INFO = JSONObject.parse(GIS_INFO);

            int currentSR_ID = getInteger(GIS_JSON_INFO.get("spatialReference"));
            String type = (String) GIS_JSON_INFO.get("type");

            JSONObject geometries = new JSONObject();
            JSONArray list = new JSONArray();
            geometries.put("geometries", list);
            // The service receives this copy without spatialReference and gets the reference as a
            // separate parameter. inspectedObject itself keeps the key.
            JSONObject geometry = (JSONObject) inspectedObject.clone();
            geometry.remove("spatialReference");
            list.add(geometry);

            if (type != null && type.equalsIgnoreCase("polygon"))
            {
                geometries = simplifyGeometry(currentSR_ID, type, geometries,
                    serverUrl);
                // The reply keeps the geometries array shape, so its first entry replaces the
                // parsed geometry.
                inspectedObject = (JSONObject) ((JSONArray) geometries.get("geometries"))
                    .get(0);
            }

            boolean isEquivalentSR = LinkUtil.isEquivalentSpatialReference(
                currentSR_ID, GEO_SRID);

            if ((GEO_SRID != currentSR_ID) && !isEquivalentSR)
            {
                geometries = projectGeometries(currentSR_ID, GEO_SRID, type, geometries,
                    serverUrl);
                inspectedObject = (JSONObject) ((JSONArray) geometries
                    .get("geometries")).get(0);
            }

            // When neither service call ran, x, y, rings or paths are read from the parsed input
            // directly.
            if (type.equals("point"))
            {
                Double x = (Double) inspectedObject.get("x");
                Double y = (Double) inspectedObject.get("y");
                geoObject = new GISPoint(x, y);

            }
            else if (type.equals("polygon"))
            {
                // All rings are concatenated in order into one point list for the polygon.
                List<GISPoint> points = LinkUtil.getPointsFromRings(currentSR_ID,
                    (JSONArray) inspectedObject.get("rings"));
                geoObject = new GISPolygon(points.toArray(new GISPoint[0]));
            }
            else if (type.equals("polyline"))
            {
                // Paths are flattened into one point list the same way.
                List<GISPoint> points = LinkUtil.getPointsFromRings(currentSR_ID,
                    (JSONArray) inspectedObject.get("paths"));
                geoObject = new GISPolyline(points.toArray(new GISPoint[0]));
            }
            

        }
        catch (IOException e)
        {
            throw new MXApplicationException("system", "unknownerror", e);

        }

        return geoObject;

    }
    
    /**
     * Two ids are equivalent when they are equal, or when both are keys in
     * spatial_srids_srtext.properties with identical values. For example, if 1111 and 2222 map to
     * the same text, the result is true. The method is synchronized so the table loads once. If
     * loading throws an IOException, the table stays empty and from then on only equal ids match.
     */
    public static synchronized boolean isEquivalentSpatialReference(int spatialId1, int spatialId2)
    {
        // Equal ids return before the table is ever loaded.
        if(spatialId1 == spatialId2)
            return true;

        if(srIDsDupList == null)
        {
            srIDsDupList = new Properties();
            try (InputStream in = LinkUtil.class.getResourceAsStream("/spatial_srids_srtext.properties"))
            {
                srIDsDupList.load(in); 
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        String key1 = String.valueOf(spatialId1);
        String key2 = String.valueOf(spatialId2);

        if(srIDsDupList.containsKey(key1) && srIDsDupList.containsKey(key2) &&
                srIDsDupList.getProperty(key1).equals(srIDsDupList.getProperty(key2)))
            return true;

        return false;

    }

    /**
     * Filled lazily by isEquivalentSpatialReference and read only there, under the class lock.
     */
    private static Properties srIDsDupList;
    
    /**
     * Sends the wrapped geometries to serverUrl plus /simplify with sr as their reference, and
     * returns the parsed reply. The polygon geometry type is written into the caller's geometries
     * object itself. A reply with an error key is logged in full and raised as an exception with
     * an empty group and key.
     */
    public static JSONObject simplifyGeometry(int sr, String type, JSONObject geometries,
        String serverUrl) throws MXApplicationException, IOException
    {

        Map<String, String> params = new HashMap<String, String>();

        geometries.put("geometryType", "esriGeometryPolygon");
        params.put("sr", sr + "");
        params.put("geometries", geometries.toString());

        String response = MapUtil.getContentFromURL(serverUrl + "/simplify",
            params);

        JSONObject resJson = JSONObject.parse(response);

        if (resJson.containsKey("error"))
        {
            SpatialLogger.getLogger().error(response);
            throw new MXApplicationException("", "");
        }

        return resJson;
    }

    /**
     * Sends geometries to serverUrl plus /project to convert them from inSR to outSR, and returns
     * the parsed reply. The type selects the geometry type tag written into geometries; a type
     * outside the five listed adds no tag. An error reply is logged with both ids and the
     * geometries, then raised.
     */
    public static JSONObject projectGeometries(int inSR, int outSR, String type,
        JSONObject geometries, String serverUrl) throws MXApplicationException,
        IOException
    {

        Map<String, String> params = new HashMap<String, String>();

        if (type.equals("point"))
            geometries.put("geometryType", "esriGeometryPoint");
        else if (type.equals("polygon"))
            geometries.put("geometryType", "esriGeometryPolygon");
        else if (type.equals("polyline"))
            geometries.put("geometryType", "esriGeometryPolyline");
        else if (type.equals("multipoint"))
            geometries.put("geometryType", "esriGeometryMultipoint");
        else if (type.equals("envelope"))
            geometries.put("geometryType", "esriGeometryEnvelope");

        params.put("inSR", inSR + "");
        params.put("outSR", outSR + "");
        params.put("geometries", geometries.toString());

        String response = MapUtil.getContentFromURL(serverUrl + "/project",
            params);

        JSONObject resJson = JSONObject.parse(response);

        if (resJson.containsKey("error"))
        {
            SpatialLogger.getLogger().error(response);
            SpatialLogger.getLogger().error("------");
            SpatialLogger.getLogger().error("Possible invalid projection");
            SpatialLogger.getLogger().error("Input Spatial Reference :" + inSR);
            SpatialLogger.getLogger().error("Output Spatial Reference :" + outSR);
            SpatialLogger.getLogger().error("Geometries :" + geometries.toString());
            SpatialLogger
                .getLogger()
                .error(
                    "If input and output SRIDs should be the same then a know ArcSDE issue related to 9.3.1 may be the problem");
            SpatialLogger
                .getLogger()
                .error(
                    "A fresh install of ArcSDE 9.3.1 fixes the problem. It only happens when upgrading ArcSDE from 9.3 to 9.3.1");
            SpatialLogger.getLogger().error("------");

            throw new MXApplicationException("", "");
        }

        return resJson;
    }
    
    /**
     * Flattens an array of rings or paths, each an array of [x, y] arrays, into points in order.
     * For example, [[[0,0],[1,0]],[[5,5]]] yields three points. Only the first two numbers of each
     * pair are read, and both must be Double.
     */
    private static List<GISPoint> getPointsFromRings(int sr, JSONArray array)
    {
        List<GISPoint> list = new ArrayList<GISPoint>(array.size());
        Iterator<?> it = array.iterator(); 
        
        while (it.hasNext())
        {
            JSONArray ring = (JSONArray) it.next();
            
            Iterator<?> it2 = ring.iterator();

            while (it2.hasNext())
            {
                JSONArray pointArr = (JSONArray) it2.next();
                GISPoint point = new GISPoint(((Double) pointArr.get(0)).doubleValue(),
                    ((Double) pointArr.get(1)).doubleValue());

                list.add(point);
                
            }
        }

        return list;
    }
}
