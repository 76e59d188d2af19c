/*
 * Extends the base location record with the same service-address and spatial-link behaviour as the
 * asset record. At init, the PLUSSSRVAD service, looked up on first use, decides which address
 * fields are read-only. Address inheritance goes from this location's flagged address system to
 * that system's first hierarchy parent, and then to the parent's location record, which must
 * already hold service address data. Save, delete and duplicate check or clear the
 * plussfeatureclass link.
 */
package psdi.pluss.app.location;

import java.rmi.RemoteException;
import java.util.Set;

import psdi.app.location.Location;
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
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusSLocation extends Location implements PlusSLocationRemote, SpatialRelatedMbo{

	/**
	 * Cached service handle, filled on first use by getServiceAddressService.
	 */
	private PlusSServiceAddressServiceRemote serviceAddressServiceRemote = null;
	
	public PlusSLocation(MboSet ms) throws MXException, RemoteException {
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
	
	public void save() throws MXException, RemoteException
	{
		// The link check runs ahead of super.save, so a failing check stops the base save from
		// running.
		LinkUtil.checkIsLinkedOnBothSides(this);
		
    	super.save();    	
	}
	
    public MboRemote duplicate() throws MXException, RemoteException
    {
        final MboRemote dup = super.duplicate();
        // Clears the feature class on the copy so the duplicate is not linked the way the original
        // is.
        dup.setValue("plussfeatureclass", "", MboConstants.NOACCESSCHECK);
        return dup;
    }
    
	public void canDelete() throws MXException, RemoteException {
		// A non-empty PLUSSFEATURECLASS means the location is linked, and deletion is refused
		// before the base checks run.
		if(this.getString("PLUSSFEATURECLASS") != null && this.getString("PLUSSFEATURECLASS").length() != 0)
		{
			throw new MXApplicationException("plussgis", "cantDeleteLocationLinked");
		}
		super.canDelete();
	}

	/**
	 * Makes the service address fields read-only depending on whether address detail is required.
	 */
	@Override
	public void init() throws MXException {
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
            // The exception is only logged, so a failed lookup lets init finish without any
            // address fields set read-only.
            SpatialLogger.getLogger().error(re);
        }
	}
	
	/**
	 * gets the first system marked as address location
	 * @return
	 * @throws MXException
	 * @throws RemoteException
	 */
	private MboRemote getAddressSystem() throws MXException, RemoteException
	{
		MboSetRemote locSystemSet = getMboSet("LOCSYSTEMS_FOR_LOCATION");
		// Having no systems at all throws here, while having systems with none of them flagged
		// returns null instead.
		if (locSystemSet.count() == 0)
		{
	        throw new MXApplicationException("location", "no_parent_location");
		}
		MboRemote result = null;
		int count = locSystemSet.count();
	    for (int i = 0; i < count; i++) {
	       MboRemote mbo = locSystemSet.getMbo(i);
	       // The first system flagged PLUSSADDRESS is chosen, and any flagged systems after it are
	       // ignored.
	       if (mbo.getBoolean("PLUSSADDRESS")) {
	    	   result = mbo;
	    	   break;
	       }
	    }
	    return result;
	}
	
	/**
	 * gets data from parent if data exists
	 */
	public int inheritfromparent() throws MXException, RemoteException
	{
		// Both failure cases end in an exception: no systems throws inside getAddressSystem, and
		// no flagged system throws just below.
		MboRemote addressSystem = getAddressSystem();
		if(addressSystem == null)
		{
			throw new MXApplicationException("location", "no_system_as_address"); 
		}
		//get parent from address system
		MboSetRemote parentSet = addressSystem.getMboSet("LOCHIERARCHY_PARENTS");
		// Only the first parent row is used; if there is none, there is nothing to inherit.
		MboRemote parentMbo = parentSet.getMbo(0);
		if(parentMbo == null)
		{
			throw new MXApplicationException("plussserviceaddress", "nodatatoinherit"); 
		}
		//get location from parent
        final MboSetRemote parentLocSet = parentMbo.getMboSet("LOCATIONS");
        final MboRemote parentLoc = parentLocSet.getMbo(0); //cant be empty
        if(parentLoc != null && getServiceAddressService().hasServiceAddressData(parentLoc))
        {
        	getServiceAddressService().copyServiceAddressData(parentLoc, this, getUserInfo(), "plusssrvad", "confirm_inherit_from_parent");
        }
        else
        {
        	// The parent location's name goes into the error message, and with bidi enabled it is
        	// first wrapped through BidiUtils for the user's language.
        	String[] params = new String[1];
        	params[0] = parentLoc.getString("LOCATION");
        	if(BidiUtils.isBidiEnabled())
        	{
        		params[0] = BidiUtils.buildAndPush("LOCATIONS", "LOCATION", 
                        params[0],getUserInfo().getLangCode());
        	}
        	throw new MXApplicationException("plusssrvad", "no_service_address_parent", params);
       } 
		
        // Returns 1 after a successful copy; every other path above throws.
        return 1;
	}
	
	/**
	 * searches for related WOs/SRs/Assets
	 */
	@Override
	public Set<MboRemote> findRelatedFeatures() throws RemoteException,
			MXException {
    	// Searches the assets, work orders and service requests linked to this location, without
    	// the PLUSSRELATEDLOC relationship that the asset version also uses.
    	return ShowRelatedUtil.search(this, "PLUSSRELATEDASSET", "PLUSSRELATEDWOS", "PLUSSRELATEDSR");
	}
	
}
