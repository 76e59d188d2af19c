/*
 * Remote interface for map site records; it adds nothing to MboRemote.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboRemote;

public interface PlusSMapSiteRemote extends MboRemote {

}
