package psdi.pluss.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps two maps in step: feature class to a set of entries, and entry id back to feature class.
 */
public class MxIdHolder {
	//TODO add thread safe support
	public void addMxData(String fc, MxDataHolder mxData) {
		// A set is created the first time a feature class is seen. A set emptied by removeMxId
		// stays in the map.
		HashSet list = (HashSet)fcMxIdMap.get(fc);
		if (list == null) {
			list = new HashSet();
			fcMxIdMap.put(fc, list);
		}
		list.add(mxData);
		mxIdFcMap.put(mxData.getMxId(), fc);
	}
	public void addMxId(String fc, Integer mxId) {
		HashSet list = (HashSet)fcMxIdMap.get(fc);
		if (list == null) {
			list = new HashSet();
			fcMxIdMap.put(fc, list);
		}
		list.add(mxId);
		mxIdFcMap.put(mxId, fc);
	}
	public boolean isHasFeatureClass(String fc) {
		return fcMxIdMap.containsKey(fc);
	}
	public String getFeatureClass(Integer mxId) {
		return (String)mxIdFcMap.get(mxId);
	}
	/**
	 * Returns the map's own set, not a copy, or null for an unknown class.
	 */
	public Set getMxIdList(String fc) {
		return (Set)fcMxIdMap.get(fc);
	}
	
	public Set getMxDataList(String fc) {
		return (Set)fcMxIdMap.get(fc);
	}
	public Set getFeatureClasses() {
		return fcMxIdMap.keySet();
	}
	public void removeMxId(Integer mxId) {
		String fc = getFeatureClass(mxId);
		if (fc != null) {
			Set list = getMxIdList(fc);
			list.remove(mxId);
		}
		mxIdFcMap.remove(mxId);
	}
	public void removeAll(String fc) {
		Set list = getMxIdList(fc);
		if (list!= null) {
			// Drops from the reverse map every id that points to this class, before the class is
			// removed. The set may hold data objects rather than ids.
			mxIdFcMap.values().removeAll(Collections.singleton(fc));
		}
		fcMxIdMap.remove(fc);
	}
	public void removeAll() {
		fcMxIdMap.clear();
		mxIdFcMap.clear();
	}
	
	private HashMap fcMxIdMap = new HashMap();
	private HashMap mxIdFcMap = new HashMap();
}
