/*
 * Tells the client to clear what is currently shown: toJson sends the operation
 * "clearCurrentlyShown" with an empty JSON array as params, where the base class would send an
 * object.
 */
package psdi.pluss.common.command;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

public class ClearCurRecCommand extends FacesCommand {
	/* (non-Javadoc)
	 * @see psdi.pluss.common.command.FacesCommand#getParamMethods()
	 */
	@Override
	public String[] getParamMethods() {
		return new String[] { };
	}

	/* (non-Javadoc)
	 * @see psdi.pluss.common.command.FacesCommand#toJson()
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("operation","clearCurrentlyShown");
		json.put("params", new JSONArray(0));
		return json;
	}
}
