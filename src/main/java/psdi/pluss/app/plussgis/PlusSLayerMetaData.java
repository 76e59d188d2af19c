package psdi.pluss.app.plussgis;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Holds per-feature-class maps of layers, attributes, OBJECTID, geometry, display fields and
 * aliases. The layer map keeps feature classes in insertion order.
 */
public class PlusSLayerMetaData {
	
	//Map of Layers by featureclass
	private LinkedHashMap layerMap = new LinkedHashMap();
	
	//Map of Layer by name
	private HashMap layerNameMap = new HashMap();
	
	//Map of attributes by featureclass
	private HashMap attrMap = new HashMap();
	
	//stores OBJECTID attribute by featureclass
	private HashMap oidAttrMap = new HashMap();
	
	//stores Geometry attribute by featureclass
	private HashMap geometryAttrMap = new HashMap();
	
	//stores Display attribute by featureclass
	private HashMap displayAttrMap = new HashMap();
	
	//stores Attribute aliases by feature class
	private HashMap attrAliasMap = new HashMap();
	
	private String serverObjectName = null;
	
	private String mapName = null;
	
	public PlusSLayerMetaData() {
		super();
	}
	
	public void loadData(String serObjName, String mapNme, String layrName, String fldName, String fldAlias) {
		
	}

}
