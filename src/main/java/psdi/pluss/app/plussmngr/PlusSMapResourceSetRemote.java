/*
 * Remote interface for the map resource set, with no methods.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboSetRemote;

public interface PlusSMapResourceSetRemote extends MboSetRemote {

}
