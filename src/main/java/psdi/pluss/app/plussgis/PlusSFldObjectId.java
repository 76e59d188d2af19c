/*
 * Lookup that copies the chosen row's objectid. validate is overridden with an empty body, so an
 * entered value is not checked against the domain.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusSFldObjectId extends MAXTableDomain {

    public PlusSFldObjectId(MboValue mbv) {
        super(mbv);

        setLookupKeyMapInOrder(new String[] { "objectid" }, new String[] { "objectid" });

    }
    
    public void validate() throws MXException, RemoteException {

    }


}
