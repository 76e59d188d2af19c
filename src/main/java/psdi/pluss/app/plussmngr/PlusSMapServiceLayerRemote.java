/*
 * Remote interface for map service layer records; it adds nothing to MboRemote.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboRemote;

public interface PlusSMapServiceLayerRemote extends MboRemote {

}
