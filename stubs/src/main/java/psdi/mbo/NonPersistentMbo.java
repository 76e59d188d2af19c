// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.rmi.RemoteException;

/** A row that lives in memory only. */
public class NonPersistentMbo extends Mbo implements NonPersistentMboRemote {

	public NonPersistentMbo(MboSet ms) throws RemoteException {
		super(ms);
	}
}
