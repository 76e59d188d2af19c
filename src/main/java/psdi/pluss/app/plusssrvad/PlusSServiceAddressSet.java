/*
 * Persistent set of service address records; getMboInstance builds each member as a
 * PlusSServiceAddress, which carries the delete, duplicate and save rules.
 */
package psdi.pluss.app.plusssrvad;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSServiceAddressSet extends MboSet implements PlusSServiceAddressSetRemote {

	public PlusSServiceAddressSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusSServiceAddress(ms);
	}

}
