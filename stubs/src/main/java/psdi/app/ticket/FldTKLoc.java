// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.ticket;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

/** The location of a record: a LOCATIONS row of the record's site. */
public class FldTKLoc extends MAXTableDomain {

	public FldTKLoc(MboValue mbv) {
		super(mbv);
		setRelationship("LOCATIONS", "location = :location and siteid = :siteid");
		setLookupKeyMapInOrder(new String[] { "LOCATION" }, new String[] { "LOCATION" });
	}
}
