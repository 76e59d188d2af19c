/*
 * Handles a work order's asset number field. During validate it decides whether to copy the
 * asset's service address onto the work order, and action carries that decision out. validate
 * claims the work order's lock. If another holder already has it, this change skips the address
 * step. The decision is kept in confirmServiceAddressCopy between validate and action, and action
 * resets it.
 */
package psdi.pluss.app.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.FldWOAssetnum;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.pluss.app.plusssrvad.PlusSServiceAddressServiceRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusSFldWOAssetNum extends FldWOAssetnum {
    private PlusSServiceAddressServiceRemote serviceAddressServiceRemote;

    public PlusSFldWOAssetNum(MboValue mbv) throws MXException {
        super(mbv);
        serviceAddressServiceRemote = null;
    }

    private PlusSServiceAddressServiceRemote getServiceAddressService() throws MXException, RemoteException {
        if (serviceAddressServiceRemote == null)
            serviceAddressServiceRemote = (PlusSServiceAddressServiceRemote) MXServer.getMXServer().lookupLocal("PLUSSSRVAD");
        return serviceAddressServiceRemote;
    }

    // -1 = not decided, 1 = copy, 2 = skip, 3 = revert the value
    private int confirmServiceAddressCopy = -1;
	
    // All we are catching here is the lock
    // If the lock isn't aquired this field locker
    // has ends up changing the value.
	public void validate() throws MXException, RemoteException
	{
    	// The cast requires the owning record to implement PlusSWORemote, as PlusSWO does.
    	PlusSWORemote wo = ((PlusSWORemote)getMboValue().getMbo());
    
    	// lock succeeds only when no holder is set. A validation running while another holder has
    	// the work order's lock is therefore marked as no-copy.
    	if (!wo.lock(this)) {
    		confirmServiceAddressCopy = PlusSServiceAddressServiceRemote.DONT_COPY_ADDRESS;
    	}
    	
    	try {
    		super.validate();
    	} catch (MXException e) {
    		// Releasing before rethrowing keeps a failed validation from leaving the work order
    		// locked. unlock does nothing if this field never got the lock.
    		wo.unlock(this);
    		throw e;
    	}
    	
    	wo.unlock(this);
        
        if (confirmServiceAddressCopy == -1) {
	        MboRemote workOrder = getMboValue().getMbo();
	        if (getMboValue().isNull()) {
	            confirmServiceAddressCopy = PlusSServiceAddressServiceRemote.DONT_COPY_ADDRESS;
	        } else {
	            MboRemote asset = workOrder.getMboSet("ASSET").getMbo(0);
	            UserInfo ui = workOrder.getUserInfo();
	
	            // The user is asked only when both the work order and the asset already hold
	            // address data; otherwise copying goes ahead without a prompt. Example: a work
	            // order with no address and an asset with one gives COPY_ADDRESS directly.
	            if (getServiceAddressService().hasServiceAddressData(workOrder) && getServiceAddressService().hasServiceAddressData(asset)) {
	                confirmServiceAddressCopy = getServiceAddressService().confirmServiceAddressCopy(ui, "plusssrvad", "workorder_srvad_from_asset");
	                if (confirmServiceAddressCopy == PlusSServiceAddressServiceRemote.CANCEL_COPY_ADDRESS) {
	                    // On cancel, the field is set back to its previous value with validation
	                    // and action suppressed, so the revert does not run back through this
	                    // class.
	                    getMboValue().setValue(getMboValue().getPreviousValue().toString(), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
	                }
	            } else {
	                confirmServiceAddressCopy = PlusSServiceAddressServiceRemote.COPY_ADDRESS;
	            }
	        }
        }
	}

    public void action() throws MXException, RemoteException {

        if (confirmServiceAddressCopy != PlusSServiceAddressServiceRemote.CANCEL_COPY_ADDRESS) {
            super.action();
        }
        if (confirmServiceAddressCopy == PlusSServiceAddressServiceRemote.COPY_ADDRESS) {
            MboRemote mbo = getMboValue().getMbo();
            MboRemote asset = mbo.getMboSet("ASSET").getMbo(0);
            // COPY_ADDRESS is also chosen when the asset has no address data, so this check can
            // still skip the copy.
            if (getServiceAddressService().hasServiceAddressData(asset)) {
                getServiceAddressService().copyServiceAddressData(asset, mbo);
            }
        }
        // Reset so the next change of the field starts undecided.
        confirmServiceAddressCopy = -1;
    }
}
