/*
 * Remote interface for geocode service records, declaring nothing beyond MboRemote.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboRemote;

public interface PlusSGeocodeServiceRemote extends MboRemote {

}
