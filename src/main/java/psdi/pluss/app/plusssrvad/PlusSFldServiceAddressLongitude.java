/*
 * Longitude field that accepts only values between -180 and 180 degrees, with the bounds set once
 * at construction.
 */
package psdi.pluss.app.plusssrvad;

import psdi.mbo.MboValue;
import psdi.pluss.mbo.PlusSNumericRangeMboValueAdapter;

public class PlusSFldServiceAddressLongitude extends PlusSNumericRangeMboValueAdapter {

    public PlusSFldServiceAddressLongitude(MboValue mbv) {
        super(mbv);
        setRange(-180.0d, 180.0d);
    }
}
