/*
 * Site field that keeps the standard site validation and action, but has lookup selection fill
 * both siteid and orgid.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;

import psdi.app.site.FldSiteID;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusSFldSiteID extends FldSiteID {

    public PlusSFldSiteID(MboValue mbv) throws MXException {
        super(mbv);
        String[] lookupAttributesArray = {"siteid", "orgid"};
        setLookupKeyMapInOrder(lookupAttributesArray, lookupAttributesArray);
    }

    public void action() throws MXException, RemoteException {
        super.action();
    }
}
