// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.app.asset.AssetSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface SRRemote extends MboRemote {

	void copyAssetsToMultiAsset(AssetSetRemote assets) throws MXException, RemoteException;

	void copyLocationsToMultiAsset(MboSetRemote locations) throws MXException, RemoteException;
}
