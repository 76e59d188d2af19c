/*
 * Organization field that accepts only an active organization whose orgid equals this attribute's
 * value. Its list shows only active organizations, and a failed match reports the site NotValidOrg
 * message.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusSFldOrgID extends MAXTableDomain {

    public PlusSFldOrgID(MboValue mbv) throws MXException {
        super(mbv);
        String attrName = getMboValue().getAttributeName();
        setRelationship("ORGANIZATION", "orgid = :" + attrName + " and active = :yes");
        setListCriteria("active=:yes");
        setErrorMessage("site", "NotValidOrg");
    }

    public void validate() throws MXException, RemoteException {
        super.validate();
    }
}
