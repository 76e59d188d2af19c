// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.doclink;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

/** The document type of an attached document: a DOCTYPES row; its list is every document type. */
public class FldDocType extends MAXTableDomain {

	public FldDocType(MboValue mbv) {
		super(mbv);
		setRelationship("DOCTYPES", "");
	}
}
