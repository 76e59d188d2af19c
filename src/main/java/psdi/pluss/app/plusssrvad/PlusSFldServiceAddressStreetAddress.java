/*
 * Street address field with no behavior of its own; everything comes from PlusSMboValueAdapter.
 */
package psdi.pluss.app.plusssrvad;

import psdi.mbo.MboValue;
import psdi.pluss.mbo.PlusSMboValueAdapter;

public class PlusSFldServiceAddressStreetAddress extends PlusSMboValueAdapter {

    public PlusSFldServiceAddressStreetAddress(MboValue mbv) {
        super(mbv);
    }

}
