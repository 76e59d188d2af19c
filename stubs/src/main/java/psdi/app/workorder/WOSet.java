// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The host's set of work orders. */
public class WOSet extends MboSet implements WOSetRemote {

	public WOSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new WO(ms);
	}
}
