/*
 * Table domain that checks objectname against PLUSSFEATUREOBJECT, and whose lookup copies
 * objectname back into the field.
 */
package psdi.pluss.app.plussmngr;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

public class PlusSFldObjectName extends MAXTableDomain {

	public PlusSFldObjectName(MboValue mbo) {
		super(mbo);
		setRelationship("PLUSSFEATUREOBJECT", "");
		setLookupKeyMapInOrder(new String[] { "objectname" }, new String[] { "objectname" });
	}
}
