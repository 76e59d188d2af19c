/*
 * Remote interface for the asset record that adds inheritfromparent to what AssetRemote offers.
 */
package psdi.pluss.app.asset;

import java.rmi.RemoteException;

import psdi.app.asset.AssetRemote;
import psdi.util.MXException;

public interface PlusSAssetRemote extends AssetRemote {
	public int inheritfromparent() throws MXException, RemoteException;
}
