/*
 * Remote interface for the map site set; it declares nothing beyond MboSetRemote.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboSetRemote;

public interface PlusSMapSiteSetRemote extends MboSetRemote {

}
