/*
 * Remote interface for the layer set; it adds no methods to MboSetRemote.
 */
package psdi.pluss.app.plussgis;

import psdi.mbo.MboSetRemote;

public interface PlusSLayersSetRemote extends MboSetRemote {

}
