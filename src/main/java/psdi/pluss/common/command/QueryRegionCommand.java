/*
 * Serializes a region query as one flat JSON object. The input layer URL, the output layer URLs
 * and the QBE constraints sit at top level beside "operation":"queryRegion", with no "params"
 * wrapper. The accessors are final, so subclasses cannot change what toJson reads.
 */
package psdi.pluss.common.command;

import com.ibm.json.java.JSONObject;

import java.util.List;
import java.util.Map;

import psdi.pluss.webclient.beans.common.JSUtil;

public class QueryRegionCommand extends FacesCommand {
	/**
	 * URL of the input layer
	 */
	protected String inputLayerUrl;

	/**
	 * inputQBE constraints which will tailor the scope of the input feature
	 * result for instance mxassetnum=ALN0001
	 */
	protected Map<String, String> inputQbe;
	/**
	 * URLs of the output layers
	 */
	protected List<String> finalLayerUrls;

	public final String getInputLayerUrl() {
		return inputLayerUrl;
	}

	public final void setInputLayerUrl(String inputLayerUrl) {
		this.inputLayerUrl = inputLayerUrl;
	}

	public final Map<String, String> getInputQbe() {
		return inputQbe;
	}

	public final void setInputQbe(Map<String, String> inputQbe) {
		this.inputQbe = inputQbe;
	}

	public final List<String> getFinalLayerUrls() {
		return finalLayerUrls;
	}

	public final void setFinalLayerUrls(List<String> finalLayerUrls) {
		this.finalLayerUrls = finalLayerUrls;
	}
	
	/*
	 * JSON REPRESENTATION
	 */
	@Override
	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
    	json.put("inputLayerUrl", this.getInputLayerUrl());
    	json.put("finalLayerUrls", JSUtil.toJSONArray(this.getFinalLayerUrls()));
    	JSONObject qbeJ=new JSONObject();
    	// inputQbe must be set first, because Map.putAll rejects a null map. The entries are
    	// copied, so later changes to the map do not alter this JSON.
    	qbeJ.putAll(this.getInputQbe());
    	json.put("inputQbe", qbeJ);
    	
    	json.put("operation","queryRegion");

		return json;
	}

	@Override
	public String[] getParamMethods() {
		return new String[] {  };
	}
	
}
