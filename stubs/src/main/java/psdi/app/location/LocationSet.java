// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The host's set of Location rows. */
public class LocationSet extends MboSet implements LocationSetRemote {

	public LocationSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Location(ms);
	}
}
