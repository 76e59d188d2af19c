/*
 * Remote interface of the feature-object set, adding nothing to MboSetRemote.
 */
package psdi.pluss.app.plussgis;

import psdi.mbo.MboSetRemote;

public interface PlusSFeatureObjectSetRemote extends MboSetRemote
{
}
