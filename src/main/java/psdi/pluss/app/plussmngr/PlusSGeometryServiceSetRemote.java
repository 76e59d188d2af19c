/*
 * Remote interface for the geometry service set, adding no methods.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboSetRemote;

public interface PlusSGeometryServiceSetRemote extends MboSetRemote {

}
