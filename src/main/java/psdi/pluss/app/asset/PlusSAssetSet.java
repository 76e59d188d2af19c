/*
 * Asset set whose getMboInstance creates PlusSAsset, so each record this set builds carries the
 * service-address and link overrides.
 */
package psdi.pluss.app.asset;

import java.rmi.RemoteException;

import psdi.app.asset.AssetSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSAssetSet extends AssetSet implements PlusSAssetSetRemote {

	public PlusSAssetSet(MboServerInterface ms) throws MXException,	RemoteException {
		super(ms);
	}
	
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusSAsset(ms);
	}

}
