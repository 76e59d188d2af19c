/*
 * Street direction suffix field. After the base action it nulls the direction prefix on the same
 * record, mirroring the prefix field, so only one of the two stays set.
 */
package psdi.pluss.app.plusssrvad;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.pluss.mbo.PlusSMboValueAdapter;
import psdi.util.MXException;

public class PlusSFldServiceAddressSuffix extends PlusSMboValueAdapter {

    public PlusSFldServiceAddressSuffix() {
    }

    public PlusSFldServiceAddressSuffix(MboValue mbv) {
        super(mbv);
    }

    public void action() throws MXException, RemoteException {
        super.action();
        // The null check lets a record that has no such prefix field pass unchanged.
        MboValue mvPrefix = getMboValue(prefix("STADDRDIRPRFX"));
        if (mvPrefix != null)
            mvPrefix.setValueNull(MboConstants.NOACTION);
    }
}
