/*
 * Remote interface for geometry service records, declaring nothing beyond MboRemote.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MboRemote;

public interface PlusSGeometryServiceRemote extends MboRemote {

}
