/*
 * Feature class field validated against PLUSSGISFEATURE rows with the same feature class; a chosen
 * row fills both PLUSSFEATURECLASS and TABLENAME.
 */
package psdi.pluss.app.plussgis;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

public class PlusSFldFeatureClass extends MAXTableDomain {
    public PlusSFldFeatureClass(MboValue mbv) {
        super(mbv);
        setRelationship("PLUSSGISFEATURE", "plussfeatureclass=:plussfeatureclass");
        setLookupKeyMapInOrder(new String[] { "PLUSSFEATURECLASS", "TABLENAME" }, new String[] { "PLUSSFEATURECLASS", "TABLENAME" });
    }
}
