/*
 * Street direction prefix field. After the base action it nulls the direction suffix on the same
 * record, so an address does not keep both a prefix and a suffix.
 */
package psdi.pluss.app.plusssrvad;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.pluss.mbo.PlusSMboValueAdapter;
import psdi.util.MXException;

public class PlusSFldServiceAddressPrefix extends PlusSMboValueAdapter {

    public PlusSFldServiceAddressPrefix() {
    }

    public PlusSFldServiceAddressPrefix(MboValue mbv) {
        super(mbv);
    }

    public void action() throws MXException, RemoteException {
        super.action();
        // The null check lets a record that has no such suffix field pass unchanged.
        MboValue mvSuffix = getMboValue(prefix("STADDRDIRSFX"));
        if (mvSuffix != null) {
            // NOACTION keeps the suffix field's own action from running and clearing this prefix
            // in turn.
            mvSuffix.setValueNull(MboConstants.NOACTION);
        }
    }
}
