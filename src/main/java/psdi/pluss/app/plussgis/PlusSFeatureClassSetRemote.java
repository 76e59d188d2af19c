/*
 * Remote interface of the feature-class set, adding nothing to MboSetRemote.
 */
package psdi.pluss.app.plussgis;

import psdi.mbo.MboSetRemote;

public interface PlusSFeatureClassSetRemote extends MboSetRemote
{
}
