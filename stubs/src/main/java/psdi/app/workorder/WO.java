// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.app.asset.AssetSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** The host's work order row. */
public class WO extends Mbo implements WORemote {

	public WO(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** A new work order gets its number (WONUM, from AUTOKEY) as soon as it is added, as the host's does. */
	@Override
	public void add() throws MXException, RemoteException {
		super.add();
		generateAutoKey();
	}

	public void copyAssetsToMultiAsset(AssetSetRemote assets) throws MXException, RemoteException {
		MultiAsset.copy(this, "WONUM", "WORKORDER", assets);
	}

	public void copyLocationsToMultiAsset(MboSetRemote locations) throws MXException, RemoteException {
		MultiAsset.copy(this, "WONUM", "WORKORDER", locations);
	}
}
