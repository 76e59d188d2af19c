/*
 * Extends the service request record with service address handling, spatial link rules and
 * related-feature lookups. The service address service is looked up once and cached. init,
 * createWorkorder, copyWOToRelatedRecSet and inheritfromparent all copy or lock address data
 * through it. Work order creation and related work order copying first ask the user a yes/no
 * question, raised as a yes/no/cancel exception, and copy the address only on yes. A non-empty
 * plussfeatureclass marks a linked record: it blocks deletion and is cleared on duplicate, and
 * save runs the LinkUtil check first.
 */
package psdi.pluss.app.ticket;

import java.rmi.RemoteException;
import java.util.Set;
import java.util.Vector;

import psdi.app.ticket.SR;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.pluss.app.plussgis.helper.LinkUtil;
import psdi.pluss.app.plussgis.helper.ShowRelatedUtil;
import psdi.pluss.app.plusssrvad.PlusSServiceAddress;
import psdi.pluss.app.plusssrvad.PlusSServiceAddressServiceRemote;
import psdi.pluss.mbo.IterableMboSet;
import psdi.pluss.mbo.interfaces.SpatialAutolocateRelatedMbo;
import psdi.pluss.mbo.interfaces.SpatialRelatedMbo;
import psdi.pluss.util.SpatialLogger;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

public class PlusSSR extends SR implements PlusSSRRemote, SpatialRelatedMbo, SpatialAutolocateRelatedMbo {

    public PlusSSR(MboSet ms) throws MXException, RemoteException {
        super(ms);
    }
    
    public void init() throws MXException {
        super.init();
        try {
            // init declares only MXException, so a RemoteException from the service is caught and
            // logged instead of thrown. When address detail is not required, the listed address
            // fields become read only.
            if (!getServiceAddressService().isAddressDetailRequired()) {
                setFieldFlag(PlusSServiceAddress.addressDetailNotRequiredROFields, MboConstants.READONLY, true);
            }
        } catch (RemoteException e) {
            SpatialLogger.getLogger().error(e);
        }
    }
    
    /**
     * Adds the link check before save
     */
    public void save() throws MXException, RemoteException {
    	// If the link check throws, super.save is never reached and nothing of this record is
    	// saved.
    	LinkUtil.checkIsLinkedOnBothSides(this);
    	super.save();
    }

    /* Need to clear out the link on duplicate */
	public MboRemote duplicate() throws MXException, RemoteException {
		MboRemote newSr = super.duplicate();
		// canDelete treats a non-empty plussfeatureclass as linked, so clearing it leaves the copy
		// unlinked and deletable. NOACCESSCHECK lets the clear apply even where the field is not
		// editable.
		newSr.setValue("plussfeatureclass", "", MboConstants.NOACCESSCHECK);
		return newSr;
	}
    
    /**
     * Holder of this record's lock, or null when free.
     */
    private Object currentLocker = null;

    public boolean lock(Object requestLocker) throws RemoteException {
        // Not reentrant: a second lock call returns false until unlock clears the field, even when
        // it comes from the current holder.
        if (currentLocker == null) {
            currentLocker = requestLocker;
            return true;
        }

        return false;
    }

    public void unlock(Object requestLocker) throws RemoteException {
        // unlock from any object other than the holder, compared with equals, is ignored. A caller
        // whose lock failed can therefore always call unlock without freeing another holder's
        // lock.
        if (currentLocker != null && currentLocker.equals(requestLocker)) {
            currentLocker = null;
        }
    }
	
	public void canDelete() throws MXException, RemoteException {
        // Any non-empty plussfeatureclass raises cantDeleteServiceRequestLinked before the
        // standard delete checks run.
        if (
        		getString("PLUSSFEATURECLASS") != null && getString("PLUSSFEATURECLASS").length() != 0
        ) {
            throw new MXApplicationException("plussgis", "cantDeleteServiceRequestLinked");
        }
        super.canDelete();
    }

	// Service address
    private PlusSServiceAddressServiceRemote serviceAddressServiceRemote = null;
    private PlusSServiceAddressServiceRemote getServiceAddressService() throws MXException, RemoteException {
        // Looked up under PLUSSSRVAD on first use and cached for the life of this record object.
        if (serviceAddressServiceRemote == null) {
            serviceAddressServiceRemote = (PlusSServiceAddressServiceRemote) MXServer.getMXServer().lookupLocal("PLUSSSRVAD");
        }
        return serviceAddressServiceRemote;
    }
    
    private String[] getAddressText(MboRemote mbo) throws MXException, RemoteException {
        StringBuffer sb = new StringBuffer();
        sb.append(mbo.getString("PLUSSADDRESSCODE"));
        sb.append(" - ");
        sb.append(mbo.getString("PLUSSSTREETADDRESS"));
        return new String[] {sb.toString()};
    }

    public Vector createWorkorder() throws MXException, RemoteException {
        UserInfo ui = getUserInfo();
        
        // Before the user has answered, this returns NULL, and the exception thrown below puts the
        // question to the user. Once the user answers, the call runs again and reads YES or NO
        // here.
        int responseOption = MXApplicationYesNoCancelException.getUserInput("$confirm_copy_srvaddress", MXServer.getMXServer(), ui);
        
        // 8 = yes, 16 = no, -1 = not asked yet
        boolean copySrvad = false;
        // Any response other than the three cases leaves copySrvad false, and creation goes ahead
        // without copying.
        switch (responseOption) {
            case MXApplicationYesNoCancelException.YES:
                copySrvad = true;
                break;
            case MXApplicationYesNoCancelException.NO:
                copySrvad = false;
                break;
            case MXApplicationYesNoCancelException.NULL:
                throw new MXApplicationYesNoCancelException("$confirm_copy_srvaddress", "plusssrvad", "copy_srvaddress_to_wo");
        }
        Vector<Object> ret = super.createWorkorder();
        // The base method's result vector ends with the new work order. Its WONUM is used to fetch
        // that work order again in a separate WORKORDER set, where the address is copied and
        // saved.
        MboRemote newWO = (MboRemote) ret.lastElement();
        MboSetRemote woms = getMboServer().getMboSet("WORKORDER", ui);
        SqlFormat sqf = new SqlFormat(this, "wonum=:1");
        sqf.setObject(1, "WORKORDER", "WONUM", newWO.getString("WONUM"));
        woms.setWhere(sqf.format());
        woms.reset();
        MboRemote tempWO = woms.getMbo(0);
        if(copySrvad) {
            getServiceAddressService().copyServiceAddressData(this, tempWO);
        }
        // Saved even when nothing was copied, then closed, since the set is used only here.
        woms.save();
        woms.close();
        return ret;
    }
    
    public void copyWOToRelatedRecSet(MboSetRemote targetRs) throws MXException, RemoteException {
        UserInfo ui = getUserInfo();
        int responseOption = MXApplicationYesNoCancelException.getUserInput("$copyWOToRelatedRecSet", MXServer.getMXServer(), ui);
        boolean copySrvad = false;
        switch (responseOption) {
            case MXApplicationYesNoCancelException.YES:
                copySrvad = true;
                break;
            case MXApplicationYesNoCancelException.NO:
                copySrvad = false;
                break;
            case MXApplicationYesNoCancelException.NULL:
                throw new MXApplicationYesNoCancelException("$copyWOToRelatedRecSet", "plusssrvad", "confirm_inherit_from_parent_wo_from_sr");
        }
        // The address copy comes after the base copy and touches only the records marked selected
        // in targetRs.
        super.copyWOToRelatedRecSet(targetRs);
        if(copySrvad) {
            for (MboRemote cWO : new IterableMboSet(targetRs)) {
                if (cWO.isSelected()) {
                    System.out.println("Changing the value on "+cWO.getString("WONUM"));
                    getServiceAddressService().copyServiceAddressData(this, cWO);
                }
            }
        }
        // targetRs is saved and committed whatever the user answered.
        targetRs.save();
        targetRs.commit();
    }
    
    private void copyServiceAddressFieldsTo(MboSetRemote mbos) throws MXException, RemoteException {
        for (MboRemote mbo : new IterableMboSet(mbos)) {
            if (!mbo.toBeDeleted()) {
                if (mbo.isSelected()) {
                    copyServiceAddressFieldsTo(mbo);
                }
            }
        }
    }

    private void copyServiceAddressFieldsTo(MboRemote mbo) throws MXException, RemoteException {
        getServiceAddressService().copyServiceAddressData(this, mbo, getUserInfo(), "plusssrvad", "confirm_inherit_from_parent");
    }

    /**
     * Search order is LOCATION, then ASSET, then that asset's PARENT chain upward. The first
     * record with address data is returned, and null means none had any. Example: asset A has no
     * address, its parent B has none, and B's parent C has one, so C is returned.
     */
    private MboRemote getParentWithAddress(MboRemote mbo) throws MXException, RemoteException {
        MboSetRemote parentSet;

        // has parent?
        MboRemote parentloc = mbo.getMboSet("LOCATION").getMbo(0);

        if (parentloc != null) {
            if (getServiceAddressService().hasServiceAddressData(parentloc)) {
                return parentloc;
            }
        }
        MboRemote parentasset = mbo.getMboSet("ASSET").getMbo(0);

        if (parentasset != null) {
            if (parentasset != null) {
                if (getServiceAddressService().hasServiceAddressData(parentasset)) {
                    return parentasset;
                }
                // if not, walk up the asset's parent chain
                parentSet = parentasset.getMboSet("PARENT");
                parentSet.reset();
                MboRemote cparent = parentSet.getMbo(0);
                // Stops at the first ancestor with address data or when an asset has no parent.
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

    /**
     * Copies from the nearest source that getParentWithAddress finds, and raises nodatatoinherit
     * when there is none. The result of the copy call is discarded, so a call that returns always
     * yields 1.
     */
    public int inheritfromparent() throws MXException, RemoteException {
        MboRemote parent = null;
        parent = getParentWithAddress(this);
        if (parent == null) {
            throw new MXApplicationException("plussserviceaddress", "nodatatoinherit");
        }
        getServiceAddressService().copyServiceAddressData(parent, this, getUserInfo(), "plusssrvad", "confirm_inherit_from_parent");
        return 1;
    }
    
    
    ////////////////////////////////////////////// Related Feature
    @Override
    public Set<MboRemote> findRelatedFeatures() throws RemoteException, MXException {
        // Both searches use the same asset and location relationships, so show-related and
        // autolocate look at the same records for a service request.
        return ShowRelatedUtil.search(this, "PLUSSRELATEDASSET", "PLUSSRELATEDLOC");
    }
    
    @Override
    public Set<MboRemote> findAutolocateRelatedFeatures() throws RemoteException, MXException {
        return ShowRelatedUtil.search(this, "PLUSSRELATEDASSET", "PLUSSRELATEDLOC");
    }
   
	////////////////////////////////////////////// Related Feature
    
}
