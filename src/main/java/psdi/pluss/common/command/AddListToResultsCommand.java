/*
 * Wraps a list of ShowCurRecCommand objects into one JSON operation whose params hold a "features"
 * array, one entry per command's own showCurrent JSON, in insertion order.
 */
package psdi.pluss.common.command;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AddListToResultsCommand extends FacesCommand {
	private List<ShowCurRecCommand> features = new ArrayList<ShowCurRecCommand>();

	/*
	 * (non-Javadoc)
	 * @see psdi.pluss.common.command.FacesCommand#getParamMethods()
	 */
	@Override
	public String[] getParamMethods() {
		return new String[] {  };
	}

	/*
	 * FEATURE
	 */
	public void addFeature(ShowCurRecCommand cmd) {
		this.features.add(cmd);
	}
	/**
	 * Returns the live list, so changes made through it appear in the next toJson.
	 */
	public List<ShowCurRecCommand> getFeatues() {
		return this.features;
	}

	@Override
	public JSONObject toJson() {
		// create outer object
		JSONObject obj = new JSONObject();
		obj.put("operation", this.getClass().getSimpleName());
		
		// put attributes in a json object
		JSONArray featuresJson = new JSONArray(features.size());
		for (ShowCurRecCommand curRecCmd : features) {
			// Null entries are skipped, so the array can be shorter than the list; an empty list
			// yields an empty array.
			if (curRecCmd != null)
				featuresJson.add(curRecCmd.toJson());
		}
		JSONObject params = new JSONObject();
		params.put("features", featuresJson);
		obj.put("params", params);
		
		// return
		return obj;
	}
}
