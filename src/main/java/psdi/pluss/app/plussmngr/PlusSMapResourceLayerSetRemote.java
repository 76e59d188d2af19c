/*
 * Remote interface for the map resource layer set, without methods.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboSetRemote;

public interface PlusSMapResourceLayerSetRemote extends MboSetRemote {

}
