// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.site;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

/** A site id: a row of SITE. */
public class FldSiteID extends MAXTableDomain {

	public FldSiteID(MboValue mbv) {
		super(mbv);
		setRelationship("SITE", "siteid = :" + mbv.getName());
	}
}
