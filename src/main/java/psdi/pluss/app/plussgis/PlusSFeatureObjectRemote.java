/*
 * Remote interface of the feature-object record, adding nothing to MboRemote.
 */
package psdi.pluss.app.plussgis;

import psdi.mbo.MboRemote;

public interface PlusSFeatureObjectRemote extends MboRemote
{
}
