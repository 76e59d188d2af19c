/*
 * Holds one map layer as a service name, a service URL and a numeric layer id, with getters and
 * setters for each and a URL built from the last two.
 */
package psdi.pluss.webclient.beans.common;

public class LayerInfo {
	private int layerId;
	private String mapServiceName;
	private String mapServiceUrl;
	
	public LayerInfo(){}
	
	public LayerInfo(int layerId, String mapServiceName, String mapServiceUrl){
		this.layerId = layerId;
		this.mapServiceName = mapServiceName;
		this.mapServiceUrl = mapServiceUrl;
	}

	public int getLayerId() {
		return layerId;
	}

	public void setLayerId(int layerId) {
		this.layerId = layerId;
	}

	public String getMapServiceName() {
		return mapServiceName;
	}

	public void setMapServiceName(String mapServiceName) {
		this.mapServiceName = mapServiceName;
	}

	public String getMapServiceUrl() {
		return mapServiceUrl;
	}

	public void setMapServiceUrl(String mapServiceUrl) {
		this.mapServiceUrl = mapServiceUrl;
	}
	
	/**
	 * For service URL "svc" and layer id 3 this gives "svc/3"; an unset URL gives "null/3".
	 */
	public String getLayerUrl(){
		return this.getMapServiceUrl() + "/" + this.getLayerId();
	}
	
}
