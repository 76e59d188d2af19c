/*
 * Remote marker interface for the location set that adds nothing to LocationSetRemote.
 */
package psdi.pluss.app.location;

import psdi.app.location.LocationSetRemote;

public interface PlusSLocationSetRemote extends LocationSetRemote {

}
