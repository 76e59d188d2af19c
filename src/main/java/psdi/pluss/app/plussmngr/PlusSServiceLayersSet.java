/*
 * Set whose rows are PlusSServiceLayers records. It implements PlusSLayersSetRemote from the
 * plussgis package rather than PlusSServiceLayersSetRemote, so remote callers reach it through
 * that interface.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.pluss.app.plussgis.PlusSLayersSetRemote;
import psdi.util.MXException;

public class PlusSServiceLayersSet extends MboSet implements PlusSLayersSetRemote {

	public PlusSServiceLayersSet(MboServerInterface ms)
			throws RemoteException {
		super(ms);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusSServiceLayers(ms);
	}

}
