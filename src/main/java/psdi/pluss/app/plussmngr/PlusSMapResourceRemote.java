/*
 * Remote interface for map resource records, declaring nothing beyond MboRemote.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboRemote;

public interface PlusSMapResourceRemote extends MboRemote {

}
