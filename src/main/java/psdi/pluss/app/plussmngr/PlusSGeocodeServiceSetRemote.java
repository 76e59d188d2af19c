/*
 * Remote interface for the geocode service set, with no methods of its own.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboSetRemote;

public interface PlusSGeocodeServiceSetRemote extends MboSetRemote {

}
