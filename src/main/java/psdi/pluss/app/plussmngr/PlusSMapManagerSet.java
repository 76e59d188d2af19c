/*
 * Set of map manager records; each row it creates is a PlusSMapManager, so deleting one cascades
 * to its child sets.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSMapManagerSet extends MboSet implements PlusSMapManagerSetRemote {

	public PlusSMapManagerSet(MboServerInterface msi) throws RemoteException {
		super(msi);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusSMapManager(ms);
	}
}
