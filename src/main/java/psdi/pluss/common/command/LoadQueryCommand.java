/*
 * Uses the base reflective toJson. For example, layer 1, query "a is not null" and map "default"
 * give params LayerId "1", Query and MapName, all as strings; unset fields become empty strings.
 */
package psdi.pluss.common.command;

public class LoadQueryCommand extends FacesCommand {
	private Integer layerId = null;
	public void setLayerId(int id) {
		this.layerId = id;
	}
	public Integer getLayerId() {
		return layerId;
	}
	
	private String query = null;
	public void setQuery(String query) {
		this.query = query;
	}
	public String getQuery() {
		return query;
	}
	
	private String mapName = null;
	public void setMapName(String mapName) {
		this.mapName = mapName;
	}
	public String getMapName() {
		return mapName;
	}
	
	@Override
	public String[] getParamMethods() {
		return new String[] { "getLayerId", "getQuery", "getMapName" };
	}
	
}
