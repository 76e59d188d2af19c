/*
 * Maps a business object name to the application name used for it, such as WORKORDER to WOTRACK.
 * Any name outside the five fixed entries gives null.
 */
package psdi.pluss.app.plussgis.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility to return the application name for a MAXIMO object.
 *
 */
public class SpatialUtil {

	private static Map<String, String> appMapping = new HashMap<String, String>();
	
	static {
		appMapping.put("ASSET","ASSET");
		appMapping.put("LOCATIONS","LOCATION");
		appMapping.put("WORKORDER","WOTRACK");
		appMapping.put("SR","SR");
		appMapping.put("PLUSSSERVICEADDRESS","PLUSSSRVAD");
	}
	
	public static String getAppForObject(String objectName) {
		return appMapping.get(objectName);
	}
}
