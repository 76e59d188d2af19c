/*
 * Field validator that, after the standard checks, normalises the geocode service URL through
 * MapUtil.checkMapServiceURL.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.pluss.app.plussgis.helper.MapUtil;
import psdi.util.MXException;

public class PlusSFldGeocodeURL extends MboValueAdapter {

	public PlusSFldGeocodeURL(MboValue value) {
		super(value);
	}

	@Override
	public void validate() throws MXException, RemoteException {
		super.validate();

		final String value = getMboValue().getString();
		final String checkedURL = MapUtil.checkMapServiceURL(value);
		// The value is written back only when normalising changed its text.
		if (!value.equals(checkedURL)) {
			getMboValue().setValue(checkedURL);
		}
	}
}
