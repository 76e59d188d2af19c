/*
 * Extends the work order record with service address, spatial link and locking rules. The asset
 * and location field classes call lock and unlock on this record, so only one of them decides
 * about copying an address at a time. inheritfromparent first tries the parent work order, then
 * falls back to the location and the primary asset chain. Show-related search adds work order
 * relationships to the asset and location ones that autolocate uses.
 */
package psdi.pluss.app.workorder;

import java.rmi.RemoteException;
import java.util.Set;

import psdi.app.workorder.WO;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.pluss.app.plussgis.helper.LinkUtil;
import psdi.pluss.app.plussgis.helper.ShowRelatedUtil;
import psdi.pluss.app.plusssrvad.PlusSServiceAddress;
import psdi.pluss.app.plusssrvad.PlusSServiceAddressServiceRemote;
import psdi.pluss.mbo.interfaces.SpatialAutolocateRelatedMbo;
import psdi.pluss.mbo.interfaces.SpatialRelatedMbo;
import psdi.pluss.util.SpatialLogger;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

@SuppressWarnings("serial")
public class PlusSWO extends WO implements PlusSWORemote, SpatialRelatedMbo, SpatialAutolocateRelatedMbo {
	
	public PlusSWO(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}
	
	// service address
    private PlusSServiceAddressServiceRemote serviceAddressServiceRemote = null;
    private PlusSServiceAddressServiceRemote getServiceAddressService() throws MXException, RemoteException {
        if (serviceAddressServiceRemote == null) {
            // Looked up under PLUSSSRVAD on first use and cached on this record object.
            serviceAddressServiceRemote = (PlusSServiceAddressServiceRemote) MXServer.getMXServer().lookupLocal("PLUSSSRVAD");
        }
        return serviceAddressServiceRemote;
    }
	
	/**
	 * Adds the link check before save
	 */
	protected void save() throws MXException, RemoteException {
		// If the link check throws, super.save is never reached.
		LinkUtil.checkIsLinkedOnBothSides(this);
		super.save();
	}
	
	public void appValidate() throws MXException, RemoteException {
		super.appValidate();
	}
	
	/**
	 * Holder object of the lock, or null when free.
	 */
	private Object currentLocker = null;

	// These two methods are used by PlusSFldWOLocation and PlusSFldWOAssetNum to lock and unlock
	public boolean lock(Object requestLocker) throws RemoteException {
	    // Not reentrant: only the first caller gets true, until that caller unlocks.
	    if (currentLocker == null) {
	        currentLocker = requestLocker;
	        return true;
	    }
	
	    return false;
	}

	public void unlock(Object requestLocker) throws RemoteException {
	    // Ignores unlock from anyone but the holder, so the field classes can call unlock after
	    // validate whether or not their lock succeeded.
	    if (currentLocker != null && currentLocker.equals(requestLocker)) {
	        currentLocker = null;
	    }
	}
	
	/* Need to clear out the link on duplicate */
	public MboRemote duplicate() throws MXException, RemoteException {
		MboRemote newWo = super.duplicate();
		// Clearing plussfeatureclass leaves the copy unlinked, so canDelete will not block it.
		newWo.setValue("plussfeatureclass", "", MboConstants.NOACCESSCHECK);
		return newWo;
	}
	
	public void canDelete() throws MXException, RemoteException {
         // Any non-empty plussfeatureclass blocks deletion with cantDeleteWorkOrderLinked before
         // the standard checks.
         if (
        		 getString("PLUSSFEATURECLASS") != null && getString("PLUSSFEATURECLASS").length() != 0  
         ) {
             throw new MXApplicationException("plussgis", "cantDeleteWorkOrderLinked");
         }
         super.canDelete();
	}
	/**
	 * Checks LOCATION first, then the asset reached through WOPRIMARYASSET and its ASSET
	 * relationship, then that asset's PARENT chain. The first record with address data is
	 * returned, and null means none had any.
	 */
	private MboRemote getParentWithAddress(MboRemote mbo) throws MXException, RemoteException {
		MboSetRemote parentSet;

		// has parent?
		parentSet = mbo.getMboSet("LOCATION");
		parentSet.reset();
		MboRemote parentloc = parentSet.getMbo(0);
	  
		if (parentloc != null) {
			if (getServiceAddressService().hasServiceAddressData(parentloc)) {
				return parentloc;
			}
		}
		parentSet = mbo.getMboSet("WOPRIMARYASSET");
		parentSet.reset();
		MboSetRemote assetSet;
		MboRemote parentasset = parentSet.getMbo(0);
		if (parentasset != null) {
			assetSet = parentasset.getMboSet("ASSET");
			assetSet.reset();
			MboRemote asset = assetSet.getMbo(0);
			if(asset != null)
			{
				if (getServiceAddressService().hasServiceAddressData(asset)) {
					return asset;
				}
				// if not, walk up the asset's parent chain
				parentSet = asset.getMboSet("PARENT");
				parentSet.reset();
				MboRemote cparent = parentSet.getMbo(0);
				// Stops at the first ancestor asset with address data or at the top of the chain.
				while (cparent != null) {
					if (getServiceAddressService().hasServiceAddressData(cparent)) {
						return cparent;
					}
					parentSet = cparent.getMboSet("PARENT");
					parentSet.reset();
					cparent = parentSet.getMbo(0);
				}
			}
		}
		return null;
	}
	public int inheritfromparent() throws MXException, RemoteException {
		   
		// Check for record relationship
		MboSetRemote parentSet = getMboSet("PARENT");
		parentSet.reset();
		MboRemote pwo = parentSet.getMbo(0);
		// A parent work order is used only if it has address data, and the result of its copy is
		// returned as is.
		if (pwo != null && getServiceAddressService().hasServiceAddressData(pwo)) {
			SpatialLogger.getLogger().debug("parent has data");
			return getServiceAddressService().copyServiceAddressData(pwo, this, getUserInfo(), "plusssrvad", "confirm_inherit_from_parent");
		} else {
			// Example: no parent work order, a location without an address and a primary asset
			// with one, so the asset becomes the source.
			MboRemote parent = getParentWithAddress(this);
			if (parent == null) {
				throw new MXApplicationException("plussserviceaddress", "nodatatoinherit");
			}
			return getServiceAddressService().copyServiceAddressData(parent, this, getUserInfo(), "plusssrvad", "confirm_inherit_from_parent");
		}
	}
	
	// Set the service address details read only at initialization
	public void init() throws MXException {
		super.init();
		// if address detail isn't required then make some of the service address fields read only
		try {
			// init declares only MXException, so a RemoteException here is logged instead of
			// thrown.
			if (!getServiceAddressService().isAddressDetailRequired()) {
				setFieldFlag(PlusSServiceAddress.addressDetailNotRequiredROFields, MboConstants.READONLY, true);
			}
		} catch (RemoteException e) {
			SpatialLogger.getLogger().error(e);
		}
	}
	

	////////////////////////////////////////////// Related Feature
    @Override
    public Set<MboRemote> findRelatedFeatures() throws RemoteException, MXException {
        // Show-related also follows the work order and child work order relationships, while
        // autolocate uses only asset and location.
        return ShowRelatedUtil.search(this, "PLUSSRELATEDWO", "PLUSSRELATEDWOCHILDREN", "PLUSSRELATEDASSET", "PLUSSRELATEDLOC");
    }
    
    @Override
    public Set<MboRemote> findAutolocateRelatedFeatures() throws RemoteException, MXException {
        return ShowRelatedUtil.search(this, "PLUSSRELATEDASSET", "PLUSSRELATEDLOC");
    }
}
