// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** A set whose rows live in memory only (its object is not persistent). */
public abstract class NonPersistentMboSet extends MboSet implements NonPersistentMboSetRemote {

	public NonPersistentMboSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/** Starts the set afresh, empty. */
	public void execute() throws MXException, RemoteException {
		reset();
	}
}
