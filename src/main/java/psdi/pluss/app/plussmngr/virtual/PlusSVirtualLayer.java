/*
 * Non-persistent record for virtual layers that adds nothing to its base;
 * PlusSVirtualLayerSet.getMboInstance creates its instances.
 */
package psdi.pluss.app.plussmngr.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboRemote;

public class PlusSVirtualLayer extends NonPersistentMbo implements
		NonPersistentMboRemote {

	public PlusSVirtualLayer(MboSet ms) throws RemoteException {
		super(ms);
	}

}
