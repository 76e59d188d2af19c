/*
 * Table name field validated against PLUSSGISFEATURE rows with the same table name; a chosen row
 * fills both PLUSSFEATURECLASS and TABLENAME.
 */
package psdi.pluss.app.plussgis;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusSFldTableName extends MAXTableDomain {
    public PlusSFldTableName(MboValue mbv) throws MXException {
        super(mbv);

        setRelationship("PLUSSGISFEATURE", "tablename=:tablename");
        setLookupKeyMapInOrder(new String[] { "PLUSSFEATURECLASS", "TABLENAME" }, new String[] { "PLUSSFEATURECLASS",
                "TABLENAME" });
    }

}
