/*
 * Remote interface for map manager records, with no added methods.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboRemote;

public interface PlusSMapManagerRemote extends MboRemote {

}
