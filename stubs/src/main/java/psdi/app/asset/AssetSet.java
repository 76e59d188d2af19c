// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The host's set of Asset rows. */
public class AssetSet extends MboSet implements AssetSetRemote {

	public AssetSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Asset(ms);
	}
}
