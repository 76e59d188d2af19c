/*
 * Describes a saved map query: layer id, server object name, map name, feature class and query
 * text, plus a map from layer id to layer name given at construction. getLayerName narrows the
 * long layer id to an Integer and looks it up in that map.
 */
package psdi.pluss.common.action;

import java.util.Map;

public class SaveQueryMXAction extends MXGISAction {
    public static final String TYPE = SaveQueryMXAction.class.getName();
    
    /**
     * -1 means no layer chosen; getLayerName then returns null without touching the map.
     */
    private long layerId = -1;
    private String serverObjectName = null;
    private String mapname = null;
    private String featureClass = null;
    private String query = null;
    private Map layerNameMap = null;
    
    public SaveQueryMXAction(Map layerNameMap){
        this.layerNameMap = layerNameMap;
    }
    
    public String getFeatureClass() {
        return featureClass;
    }
    
    public void setFeatureClass(String featureClass) {
        this.featureClass = featureClass;
    }
    
    public long getLayerId() {
        return layerId;
    }
    
    public void setLayerId(long layerId) {
        this.layerId = layerId;
    }
    
    public String getMapname() {
        return mapname;
    }
    
    public void setMapname(String mapname) {
        this.mapname = mapname;
    }
    
    public String getServerObjectName() {
        return serverObjectName;
    }
    
    public void setServerObjectName(String serverObjectName) {
        this.serverObjectName = serverObjectName;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Starts with Object's default class-and-hash text, then one line of the field values;
        // layerNameMap is left out.
        sb.append(super.toString());
        sb.append("\n");
        sb.append("layerId=");
        sb.append(layerId);
        sb.append(" serverObjectName=");
        sb.append(serverObjectName);
        sb.append(" mapname=");
        sb.append(mapname);
        sb.append(" featureclass=");
        sb.append(featureClass);
        sb.append(" query=");
        sb.append(query);
        return sb.toString();
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
    public String getLayerName(){
        // Narrowing keeps the low 32 bits, so an id above Integer.MAX_VALUE wraps; the map must be
        // keyed by Integer, since a Long key never equals an Integer.
        Integer layerid=Long.valueOf(getLayerId()).intValue();
        if( layerid!=-1 && layerNameMap!=null){
            return (String)layerNameMap.get(layerid);
        }
        return null;
    }
    
    public Map getLayerNameMap(){
        return layerNameMap;
    }
    
    public Integer getLayerIdAsInteger(){
        return Long.valueOf(layerId).intValue();
    }
}
