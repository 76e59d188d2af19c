/*
 * Remote interface for the map manager set, declaring no methods.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboSetRemote;

public interface PlusSMapManagerSetRemote extends MboSetRemote {

}
