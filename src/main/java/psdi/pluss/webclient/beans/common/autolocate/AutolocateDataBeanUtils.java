package psdi.pluss.webclient.beans.common.autolocate;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.util.SpatialLogger;
import psdi.server.MaxVarServiceRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * 
 * Common utils class for autolocating an entity with a feature class
 *
 */
public class AutolocateDataBeanUtils {
	
	/**
	 * Priority order: the location, then the asset reached through the multi-asset relationships,
	 * then the service address of the third relationship. The first one with a non-null
	 * PLUSSFEATURECLASS wins; the result is null if none has one or the owner is null.
	 */
	public MboRemote autoLocateEntity(MboRemote ownerMbo, String multiAssetRelationship,  String multiAssetLocationRelationship, String addressRelationship) throws RemoteException, MXException{
		if(ownerMbo == null){
			return null;
		}
		MboRemote entity = null;
		
		//Get related Location:
		MboRemote relatedLocation = null;
		relatedLocation = this.getMultiAssetLocTableRelated(multiAssetLocationRelationship, "Location", ownerMbo);
		
		if(relatedLocation != null && this.getFeatureClass(relatedLocation) != null){
			entity = relatedLocation;
		}else{
			entity = null;
		}
		
		if(entity == null){
			//Get related asset
			MboRemote relatedAsset = null;
			relatedAsset = this.getMultiAssetLocTableRelated(multiAssetRelationship, "Asset", ownerMbo);
			if(relatedAsset != null && this.getFeatureClass(relatedAsset) != null){
				entity = relatedAsset;
			}else{
				entity = null;
			}
		}
		
		if(entity == null){
			//Get related service address
			MboRemote address = null;
			address = this.getRelatedEntity(addressRelationship, ownerMbo);
			if(address != null && this.getFeatureClass(address) != null){
				entity = address;
			}else{
				entity = null;
			}
		}
		return entity;
	}
	
	private MboRemote getRelatedEntity(String relationship, MboRemote ownerMbo) throws RemoteException, MXException{
		MboSetRemote relatedMboSet = ownerMbo.getMboSet(relationship);
		int relatedMboSetCount = relatedMboSet.count();
		if(SpatialLogger.getLogger().isDebugEnabled()){
			SpatialLogger.getLogger().debug("Relationship whereclause: " + relatedMboSet.getCompleteWhere());
			SpatialLogger.getLogger().debug("Found " + relatedMboSetCount + " related records of " + relationship);
		}

		// Only the first related record is used, in the order the relationship returns them.
		if(relatedMboSetCount > 0) {
			return relatedMboSet.getMbo(0);
		}
		return null;
	}
	
	private MboRemote getMultiAssetLocTableRelated(String multiAssetRelationshipName, String multiAssetObjectName, MboRemote ownerMbo) throws RemoteException, MXException{
		MboRemote relatedEntity = getRelatedEntity(multiAssetRelationshipName, ownerMbo);
		
		if(relatedEntity != null){
			MboSetRemote relatedEntitySet = relatedEntity.getMboSet(multiAssetObjectName);
			// The first record is taken before the set is closed and is returned afterwards.
			MboRemote firstentity = relatedEntitySet.moveFirst();//callers check the result for null
			relatedEntitySet.close();//close this set
			relatedEntitySet = null;

			return firstentity;
		}
		return null;
	}
	
	private String getFeatureClass(MboRemote entity) throws RemoteException, MXException{
		String featureClass = null;
		// An entity whose PLUSSFEATURECLASS is null counts as not locatable.
		if(!entity.isNull("PLUSSFEATURECLASS")) {
			featureClass = entity.getString("PLUSSFEATURECLASS");
			return featureClass;
		}
		return null;
	}
	
	/**
	 * Both remote and Maximo errors are logged and replaced by plussgis/unknown_error, so the
	 * cause appears only in the log.
	 */
	public boolean isAutolocateEnabled(MaxVarServiceRemote remoteService) throws MXApplicationException {
		boolean enabled = false;
		try {
			enabled = remoteService.getBoolean("PLUSSAUTOLOCATE", null);
		} catch(RemoteException e) {
			SpatialLogger.getLogger().error(e);
			throw new MXApplicationException("plussgis", "unknown_error");
		} catch(MXException e) {
			SpatialLogger.getLogger().error(e);
			throw new MXApplicationException("plussgis", "unknown_error");
		}

		return enabled;
	}


}
