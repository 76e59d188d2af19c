/*
 * Handles a work order's location field. During validate it decides whether to copy the location's
 * service address onto the work order, and action carries that decision out. validate claims the
 * work order's lock. If another holder already has it, this change skips the address step. The
 * decision is kept in confirmServiceAddressCopy between validate and action, and action resets it.
 */
package psdi.pluss.app.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.FldWOLoc;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.pluss.app.plusssrvad.PlusSServiceAddressServiceRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusSFldWOLocation extends FldWOLoc {
    private PlusSServiceAddressServiceRemote serviceAddressServiceRemote;

    public PlusSFldWOLocation(MboValue mbv) throws MXException {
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
    
    	// Fails when another holder already has the work order's lock, which marks this change as
    	// no-copy.
    	if (!wo.lock(this)) {
    		confirmServiceAddressCopy = PlusSServiceAddressServiceRemote.DONT_COPY_ADDRESS;
    	}
    	
    	try {
    		super.validate();
    	} catch (MXException e) {
    		// Releasing before rethrowing keeps a failed validation from leaving the work order
    		// locked. unlock ignores this field if it never got the lock.
    		wo.unlock(this);
    		throw e;
    	}
    	
    	wo.unlock(this);
    	
        if (confirmServiceAddressCopy == -1) {
	        if (getMboValue().isNull()) {
	            confirmServiceAddressCopy = PlusSServiceAddressServiceRemote.DONT_COPY_ADDRESS;
	        } else {
	            MboRemote workOrder = getMboValue().getMbo();
	            MboRemote location = workOrder.getMboSet("LOCATION").getMbo(0);
	            UserInfo ui = workOrder.getUserInfo();
	
	            // The prompt appears only when both the work order and the location already hold
	            // address data. Example: the work order has an address but the location has none,
	            // so the result is COPY_ADDRESS with no prompt, and action then finds nothing to
	            // copy.
	            if (getServiceAddressService().hasServiceAddressData(workOrder) && getServiceAddressService().hasServiceAddressData(location)) {
	                confirmServiceAddressCopy = getServiceAddressService().confirmServiceAddressCopy(ui, "plusssrvad", "workorder_srvad_from_locations");
	                // On cancel, the previous value is restored with validation and action
	                // suppressed, so the revert does not re-enter this class.
	                if (confirmServiceAddressCopy == PlusSServiceAddressServiceRemote.CANCEL_COPY_ADDRESS)
	                    getMboValue().setValue(getMboValue().getPreviousValue().toString(), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
	            } else {
	                confirmServiceAddressCopy = PlusSServiceAddressServiceRemote.COPY_ADDRESS;
	            }
	        }
        }
    }

    public void action() throws MXException, RemoteException {

        // A cancelled change skips the standard action.
        if (confirmServiceAddressCopy != PlusSServiceAddressServiceRemote.CANCEL_COPY_ADDRESS) {
            super.action();
        }
        if (confirmServiceAddressCopy == PlusSServiceAddressServiceRemote.COPY_ADDRESS) {
            MboRemote mbo = getMboValue().getMbo();
            MboRemote location = mbo.getMboSet("LOCATION").getMbo(0);
            if (getServiceAddressService().hasServiceAddressData(location)) {
                getServiceAddressService().copyServiceAddressData(location, mbo);
            }
        }
        // Reset so the next change of the field starts undecided.
        confirmServiceAddressCopy = -1;
    }
}
