package psdi.pluss.common.action;

/**
 * GISAction handlers implement this interface. handleGISAction is invoked
 * when the server requests the web client to perform some action.
 *
 */

public interface GISActionHandler {
	/**
	 * @param action name of the GIS action
	 * @param featureClass name of the feature class
	 * @param key for GISAction. Different handlers may use different keys.
	 */
	public String handleGISAction(String action, String featureClass, Object key);
}
