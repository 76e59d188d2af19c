// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.ticket;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

/** The assetnum of a record: a ASSET row of the record's site. */
public class FldTKAssetnum extends MAXTableDomain {

	public FldTKAssetnum(MboValue mbv) {
		super(mbv);
		setRelationship("ASSET", "assetnum = :assetnum and siteid = :siteid");
		setLookupKeyMapInOrder(new String[] { "ASSETNUM" }, new String[] { "ASSETNUM" });
	}
}
