package psdi.pluss.app.ticket;

import java.rmi.RemoteException;

import psdi.app.ticket.FldTKAssetnum;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.pluss.app.plusssrvad.PlusSServiceAddressServiceRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusSFldSRAssetNum extends FldTKAssetnum
{

	private PlusSServiceAddressServiceRemote serviceAddressServiceRemote = null;
	
	  private PlusSServiceAddressServiceRemote getServiceAddressService() throws MXException, RemoteException { 
		    if (serviceAddressServiceRemote == null) {
				serviceAddressServiceRemote = (PlusSServiceAddressServiceRemote) MXServer.getMXServer().lookupLocal("PLUSSSRVAD");
		    }
		    return serviceAddressServiceRemote;
	  }	
	
 public PlusSFldSRAssetNum(MboValue value) throws MXException
 {
 	super(value);
	 this.setLookupKeyMapInOrder(new String[] {"assetnum",   "assetsiteid"},
			                                new String[] {"assetnum", "siteid"});
 }
 
 	/**
 	 * -1 means not yet decided, 1 means copy the address in action, 2 means skip, and 3 means the
 	 * dialog was cancelled. action always resets it to -1.
 	 */
 	private int confirmServiceAddressCopy = -1;
	private MboRemote tempSourceMbo=null;
 
     @Override
	public void setValueFromLookup(MboRemote source, long type) throws MXException,RemoteException
	{
		// Keeps the looked-up asset; validate checks the asset of the new number, typed or looked up.
		tempSourceMbo=source;
		super.setValueFromLookup(source, type);
	}
 
     @Override
 	public void validate() throws MXException, RemoteException
 	{
 		PlusSSRRemote sr = (PlusSSRRemote) getMboValue().getMbo();
		// Even when the lock fails, validation still runs, but no copy happens.
		if (!sr.lock(this)) confirmServiceAddressCopy=PlusSServiceAddressServiceRemote.DONT_COPY_ADDRESS; //Not able to change the record => Ignore
		try {
			
			UserInfo userinfo = sr.getUserInfo();
	 		// A value left over from an earlier dialog round is kept.
	 		if (confirmServiceAddressCopy==-1) {//Not already set by cancelling dialog
	 			//Not an interactive user: copy without a dialog
	 			if (!userinfo.isInteractive()) {
	 				confirmServiceAddressCopy=PlusSServiceAddressServiceRemote.COPY_ADDRESS; //Copy
	 			}
	 		} 		
	 		if (confirmServiceAddressCopy==-1) {
	 			// A cleared asset number has nothing to copy, so super.validate is not run.
	 			if (getMboValue().isNull()) { confirmServiceAddressCopy=PlusSServiceAddressServiceRemote.DONT_COPY_ADDRESS; sr.unlock(this); return; }
	 			MboRemote source = sr.getMboSet("ASSET").getMbo(0);
	 			// The user is asked only when both the SR and the asset hold address data.
	 			if (getServiceAddressService().hasServiceAddressData(sr) && getServiceAddressService().hasServiceAddressData(source)) {
	 				//Already an address loaded into SR -> ask
					confirmServiceAddressCopy=getServiceAddressService().confirmServiceAddressCopy(
							userinfo, 
							"plusssrvad", 
							"sr_srvad_from_asset");
	 			} else {
	 				//No address data on SR -> copy without asking
	 				confirmServiceAddressCopy=PlusSServiceAddressServiceRemote.COPY_ADDRESS;
	 			}
	 		}
	 		super.validate();
 		} catch (MXException e) {
 			sr.unlock(this);
 			throw e;
 		}
		sr.unlock(this);
 	}
     @Override
 	public void action() throws MXException, RemoteException
 	{
 		if (confirmServiceAddressCopy==PlusSServiceAddressServiceRemote.CANCEL_COPY_ADDRESS) {
 			//Cancelled the dialog
 		} else {
 			super.action();
	 		if (confirmServiceAddressCopy==PlusSServiceAddressServiceRemote.COPY_ADDRESS) {
	 			//Copy the service address from the asset
	 			MboRemote sr=getMboValue().getMbo();
	 			// The copy reads from the ASSET relationship, not from the looked-up source.
	 			MboRemote asset = sr.getMboSet("ASSET").getMbo(0);
	 			if (getServiceAddressService().hasServiceAddressData(asset)) {
					getServiceAddressService().copyServiceAddressData(asset,sr);
	 			}
	 		}
 		}
		// Reset so the next change starts undecided.
		confirmServiceAddressCopy=-1;

 	}
	
	
}
