/*
 * Remote interface for the service address set that adds nothing to MboSetRemote.
 */
package psdi.pluss.app.plusssrvad;

import psdi.mbo.MboSetRemote;

public interface PlusSServiceAddressSetRemote extends MboSetRemote {

}
