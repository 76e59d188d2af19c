/*
 * Collects the ids of assets, locations and work orders from remote record sets into three maps
 * keyed by each record's number, so callers can read back just the ids. Each add method checks the
 * set's type, walks it by index from 0 to count-1, and logs and swallows remote or MX errors,
 * keeping whatever entries were added before the failure. The maps persist across calls, so adding
 * the same record number twice keeps only the later id.
 */
package psdi.pluss.common;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;

import psdi.app.asset.AssetSetRemote;
import psdi.app.location.LocationSetRemote;
import psdi.app.workorder.WOSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.util.SpatialLogger;
import psdi.util.MXException;

public class MxRelatedRecordsHolder {

	/**
	 * Maps location name to locationsid; the other two maps follow the same number-to-id shape.
	 */
	private HashMap locationIdMap = new HashMap();
	private HashMap assetIdMap = new HashMap();
	private HashMap workorderIdMap = new HashMap();
	
	/**
	 * A set of any other type is ignored without a log line, unlike addLocations.
	 */
	public void addAssets(MboSetRemote mboSet) {
		if (mboSet instanceof AssetSetRemote)
		{
			try {
				int count = mboSet.count();
				for(int i=0; i< count; i++) {
					MboRemote asset = mboSet.getMbo(i);
					assetIdMap.put(asset.getString("assetnum"), asset.getLong("assetuid"));
					SpatialLogger.getLogger().debug("assetnum=" + asset.getString("assetnum") + " id=" + asset.getLong("assetuid"));
				}
			} catch (RemoteException e) {
				SpatialLogger.getLogger().error(e);
			} catch (MXException e) {
				SpatialLogger.getLogger().error(e);
			}
		}
	}
	
	/**
	 * Returns the map's live values view, so later add calls show up in a collection already
	 * handed out.
	 */
	public Collection getRelatedAssets() {
		return  assetIdMap.values();
	}
	
	public void addLocations(MboSetRemote mboSet) {
		if (mboSet instanceof LocationSetRemote)
		{
			try {
				// count() is called twice on this path; an empty set only logs and adds nothing.
				if (mboSet.count() ==0) {
					SpatialLogger.getLogger().debug("locationset empty");
					
				} else {
					int count = mboSet.count();
					for(int i=0; i< count; i++) {
						MboRemote location = mboSet.getMbo(i);
						locationIdMap.put(location.getString("location"), location.getLong("locationsid"));
						SpatialLogger.getLogger().debug("location=" + location.getString("location") + " id=" + location.getLong("locationsid"));
					}
				}
			} catch (RemoteException e) {
				SpatialLogger.getLogger().error(e);
			} catch (MXException e) {
				SpatialLogger.getLogger().error(e);
			}
		} else {
			SpatialLogger.getLogger().debug("Not a locationset");
		}
	}

	public Collection getRelatedLocations() {
		return  locationIdMap.values();
	}

	public void addWorkOrders(MboSetRemote mboSet) {
		if (mboSet instanceof WOSetRemote)
		{
			try {
				int count = mboSet.count();
				for(int i=0; i< count; i++) {
					MboRemote wo = mboSet.getMbo(i);
					workorderIdMap.put(wo.getString("wonum"), wo.getLong("WORKORDERID"));
					SpatialLogger.getLogger().debug("wonum=" + wo.getString("wonum") + "id=" + wo.getLong("WORKORDERID"));
				}
			} catch (RemoteException e) {
				SpatialLogger.getLogger().error(e);
			} catch (MXException e) {
				SpatialLogger.getLogger().error(e);
			}
		}
	}
	
	public Collection getRelatedWorkOrders() {
		return  workorderIdMap.values();
	}	
}
