/*
 * Remote interface for service layer records; it adds nothing to MboRemote.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboRemote;

public interface PlusSServiceLayersRemote extends MboRemote {

}
