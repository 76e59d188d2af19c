/*
 * Remote interface of the feature-class record, adding nothing to MboRemote.
 */
package psdi.pluss.app.plussgis;

import psdi.mbo.MboRemote;

public interface PlusSFeatureClassRemote extends MboRemote
{
}
