package psdi.pluss.app.plussmngr;

import psdi.mbo.MboRemote;

/**
 * Remote view of a map service; declares nothing beyond MboRemote.
 */
public interface PlusSMapServiceRemote extends MboRemote {

}
