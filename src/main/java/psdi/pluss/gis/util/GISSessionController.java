/*
 * Keeps GIS values in one HashMap stored under a single HTTP session attribute, addressed by
 * string key or SessionKeys name. Each call fetches that map, or a new empty one if none is
 * stored. Writes and takes store the map back, while a plain read leaves a new map unstored.
 */
package psdi.pluss.gis.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class GISSessionController {

	public static enum SessionKeys{
		/**
		 * Used to store the last extent of the map.
		 */
		LASTEXTENT,
		/**
		 * When creating a new geometry
		 */
		CREATE_GEOMETRY
	}
	
	private static final String SPATIAL_SESSION_KEY = "SPATIAL_SESSION_KEY";

	@SuppressWarnings("unchecked")
	public static Object getAttribute(HttpSession session, String key){
		Map<String,Object> sessionObject = getSpatialObject(session);
		return sessionObject.get(key);
	}
	
	/**
	 * The key is removed after reading, so a second call for it returns null.
	 */
	public static Object retrieveAttribute(HttpSession session,String key) {
		Map<String,Object> sessionObject = getSpatialObject(session);
		Object result = sessionObject.get(key);
		sessionObject.remove(key);
		storeSession(sessionObject, session);
		return result;
	}
	
	/**
	 * Enum overloads use key.name(), so SessionKeys.LASTEXTENT and "LASTEXTENT" address the same
	 * entry.
	 */
	public static Object retrieveAttribute(HttpSession session,SessionKeys key) {
		return retrieveAttribute(session, key.name());
	}
	
	public static void setAttribute(HttpSession session,String key, Object value) {
		Map<String,Object> sessionObject = getSpatialObject(session);
		sessionObject.put(key, value);
		storeSession(sessionObject, session);		
	}
	
	public static void setAttribute(HttpSession session,SessionKeys key, Object value) {
		setAttribute(session, key.name(),value);		
	}
	
	private static void storeSession(Map<String,Object> sessionObject,HttpSession session){
		session.setAttribute(SPATIAL_SESSION_KEY, sessionObject);
	}
	
	@SuppressWarnings("unchecked")
	private static Map<String,Object> getSpatialObject(HttpSession session){
		Map<String,Object> o = (Map<String, Object>) session.getAttribute(SPATIAL_SESSION_KEY);
		if(o == null) {
			o = createSessionObject();
		}
		return o;
	}
	
	private static Map<String,Object> createSessionObject() {
		return new HashMap<String,Object>();
	}
}
