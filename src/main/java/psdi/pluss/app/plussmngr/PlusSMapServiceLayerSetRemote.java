/*
 * Remote interface for the layer set; it declares nothing beyond MboSetRemote.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboSetRemote;

public interface PlusSMapServiceLayerSetRemote extends MboSetRemote {

}
