/*
 * Extends the base asset record with service-address and spatial-link behaviour. A PLUSSSRVAD
 * service, looked up on first use and then cached, decides which address fields become read-only
 * at init. The same service checks for and copies address data when inheriting. Inheritance tries
 * the asset's location first and then climbs the PARENT chain through getParentWithAddress. Save,
 * delete and duplicate each check or clear the plussfeatureclass link, and findRelatedFeatures
 * gathers linked records through ShowRelatedUtil.
 */
package psdi.pluss.app.asset;

import java.rmi.RemoteException;
import java.util.Set;

import psdi.app.asset.Asset;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.pluss.app.plussgis.helper.LinkUtil;
import psdi.pluss.app.plussgis.helper.ShowRelatedUtil;
import psdi.pluss.app.plusssrvad.PlusSServiceAddress;
import psdi.pluss.app.plusssrvad.PlusSServiceAddressServiceRemote;
import psdi.pluss.mbo.interfaces.SpatialRelatedMbo;
import psdi.pluss.util.SpatialLogger;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusSAsset extends Asset implements PlusSAssetRemote, SpatialRelatedMbo{

	/**
	 * Cached service handle that stays null until the first call to getServiceAddressService fills
	 * it.
	 */
	private PlusSServiceAddressServiceRemote serviceAddressServiceRemote = null;
	
	public PlusSAsset(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}
	
	private PlusSServiceAddressServiceRemote getServiceAddressService() throws MXException, RemoteException
	{
		if(serviceAddressServiceRemote == null)
		{
			serviceAddressServiceRemote = (PlusSServiceAddressServiceRemote) MXServer.getMXServer().lookupLocal("PLUSSSRVAD");
		}
		return serviceAddressServiceRemote;
	}

	  /**
     * Makes the service address fields read-only depending on whether address detail is required.
     */
    @Override
    public void init() throws MXException
    {
    	super.init();
    	try
    	{
	    	if(getServiceAddressService().isAddressDetailRequired())
	    		setFieldFlag(PlusSServiceAddress.addressDetailRequiredROFields, MboConstants.READONLY, true);
	    	else
	    		setFieldFlag(PlusSServiceAddress.addressDetailNotRequiredROFields, MboConstants.READONLY, true);
    	}
    	catch(RemoteException re)
    	{
    		// A failed lookup is only logged, so init finishes with neither set of address fields
    		// flagged read-only.
    		SpatialLogger.getLogger().error(re);
    	}
    }
	
    public void save() throws MXException, RemoteException
	{
		// The link check runs before super.save, so if it throws, the base save is never reached.
		LinkUtil.checkIsLinkedOnBothSides(this);
    	super.save();
	}
	
    public MboRemote duplicate() throws MXException, RemoteException
    {
        final MboRemote dup = super.duplicate();
        // The copy gets an empty feature class, so the duplicate does not carry the original's
        // link.
        dup.setValue("plussfeatureclass", "", MboConstants.NOACCESSCHECK);
        return dup;
    }
    
    
	@Override
	public void canDelete() throws MXException, RemoteException {
		// A non-empty PLUSSFEATURECLASS marks the asset as linked, and deletion is refused before
		// the base checks run.
		if(this.getString("PLUSSFEATURECLASS") != null && this.getString("PLUSSFEATURECLASS").length() != 0)
		{
	        throw new MXApplicationException("plussgis", "cantDeleteAssetLinked");
		}
		super.canDelete();
	}
	
	/**
	 * Walks up the PARENT relationship recursively and returns the nearest ancestor that has
	 * service address data, or null once a record has no parent. For example, if A's parent B has
	 * no data and B's parent C does, the call for A returns C.
	 */
	private MboRemote getParentWithAddress(MboRemote child) throws MXException, RemoteException
	{
		//first get the parent
        final MboSetRemote parentSet = child.getMboSet("PARENT");
        final MboRemote parentMbo = parentSet.getMbo(0);
        if (parentMbo != null) 
        {
        	SpatialLogger.getLogger().debug("checking " + parentMbo.getString("ASSETNUM"));
        	if(getServiceAddressService().hasServiceAddressData(parentMbo))
        	{
                return parentMbo;
            }
        	return getParentWithAddress(parentMbo);
        }
        return null;
	}
	
	/**
	 * Returns 1 once data has been copied and throws nodatatoinherit when no source has any. A
	 * location without data does not end the search, because the parent asset chain is tried next.
	 */
	public int inheritfromparent() throws MXException, RemoteException
	{
		SpatialLogger.getLogger().debug("inheritfromparent asset");
		MboSetRemote locationSet = getMboSet("LOCATION");
		MboRemote location = locationSet.getMbo(0);
		if(location != null)
		{
			if(getServiceAddressService().hasServiceAddressData(location))
			{
				SpatialLogger.getLogger().debug("location has data");
				getServiceAddressService().copyServiceAddressData(location, this, getUserInfo(), "plusssrvad", "confirm_inherit_from_parent");
			}
			else
			{
				//look for parent asset with service address and use that.
				MboRemote parent = getParentWithAddress(this);
				if(parent == null)
				{
					throw new MXApplicationException("plussserviceaddress", "nodatatoinherit"); 
				}
				getServiceAddressService().copyServiceAddressData(parent, this, getUserInfo(), "plusssrvad", "confirm_inherit_from_parent");
			}
		}
		else
		{
			//look for parent asset with service address and use that.
			MboRemote parent = getParentWithAddress(this);
			if(parent == null)
			{
				throw new MXApplicationException("plussserviceaddress", "nodatatoinherit"); 
			}
			getServiceAddressService().copyServiceAddressData(parent, this, getUserInfo(), "plusssrvad", "confirm_inherit_from_parent");
		}
		return 1;
	}
	
    /**
     * search related items based on what is linked to this asset
     * @return The list of all matching results
     * @throws RemoteException
     * @throws MXException
     */
	@Override
    public Set<MboRemote> findRelatedFeatures() throws RemoteException, MXException
    {
    	// Unlike the location version, this also searches PLUSSRELATEDLOC, so linked locations are
    	// included in the result.
    	return ShowRelatedUtil.search(this, "PLUSSRELATEDASSET", "PLUSSRELATEDSR", "PLUSSRELATEDWOS", "PLUSSRELATEDLOC");
    }
}
