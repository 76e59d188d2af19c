/*
 * Non-persistent set whose members are PlusSVirtualLayer records, so rows held here are not stored
 * in a table.
 */
package psdi.pluss.app.plussmngr.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;

public class PlusSVirtualLayerSet extends NonPersistentMboSet implements
		NonPersistentMboSetRemote {

	public PlusSVirtualLayerSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Factory hook the framework calls for each new member; it binds a PlusSVirtualLayer to this
	 * set.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusSVirtualLayer(ms);
	}

}
