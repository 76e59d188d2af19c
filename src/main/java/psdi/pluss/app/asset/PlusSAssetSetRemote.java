/*
 * Remote marker interface for the asset set that adds nothing to AssetSetRemote.
 */
package psdi.pluss.app.asset;

import psdi.app.asset.AssetSetRemote;

public interface PlusSAssetSetRemote extends AssetSetRemote {

}
