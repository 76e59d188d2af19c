/*
 * Remote interface for map resource layer records, adding no methods.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboRemote;

public interface PlusSMapResourceLayerRemote extends MboRemote {

}
