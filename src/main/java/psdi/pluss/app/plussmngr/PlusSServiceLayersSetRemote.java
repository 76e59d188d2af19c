/*
 * Remote set interface for service layers; it declares nothing beyond MboSetRemote.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboSetRemote;

public interface PlusSServiceLayersSetRemote extends MboSetRemote {

}
