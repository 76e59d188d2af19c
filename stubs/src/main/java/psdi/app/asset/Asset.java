// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/** The host's Asset row. */
public class Asset extends Mbo implements AssetRemote {

	public Asset(MboSet ms) throws RemoteException {
		super(ms);
	}
}
