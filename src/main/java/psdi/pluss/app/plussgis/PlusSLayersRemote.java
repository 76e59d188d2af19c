/*
 * Remote interface for layer rows; it adds no methods to MboRemote.
 */
package psdi.pluss.app.plussgis;

import psdi.mbo.MboRemote;

public interface PlusSLayersRemote extends MboRemote {

}
