/*
 * Latitude field that accepts only values between -90 and 90 degrees, with the bounds set once at
 * construction.
 */
package psdi.pluss.app.plusssrvad;

import psdi.mbo.MboValue;
import psdi.pluss.mbo.PlusSNumericRangeMboValueAdapter;

public class PlusSFldServiceAddressLatitude extends PlusSNumericRangeMboValueAdapter {

    public PlusSFldServiceAddressLatitude(MboValue mbv) {
        super(mbv);
        setRange(-90.0d, 90.0d);
    }
}
