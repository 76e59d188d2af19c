// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.configure;

import psdi.mbo.MboSetRemote;

/** The set of MAXRELATIONSHIP rows. */
public interface MaxRelationshipSetRemote extends MboSetRemote {
}
