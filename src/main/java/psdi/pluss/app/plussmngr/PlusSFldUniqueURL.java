/*
 * Field validator for a map service URL. It normalises the URL with MapUtil.checkMapServiceURL and
 * writes back any change. It then rejects the URL if another record in the same set already holds
 * it.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.pluss.app.plussgis.helper.MapUtil;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusSFldUniqueURL extends MboValueAdapter {

	public PlusSFldUniqueURL(MboValue value) {
		super(value);
	}

	@Override
	public void validate() throws MXException, RemoteException {
		super.validate();

		final String value = getMboValue().getString();
		final String checkedURL = MapUtil.checkMapServiceURL(value);
		if (!value.equals(checkedURL)) {
			getMboValue().setValue(checkedURL);
		}

		// The check below compares the normalised URL, so two spellings that normalise alike
		// collide; the record's own MAPSERVICEUID excludes it from matching.
		final MboRemote mapService = getMboValue().getMbo();
		final String serviceID = mapService.getString("MAPSERVICEUID");
		final MboSetRemote services = mapService.getThisMboSet();
		MboRemote compareService = null;
		String compareURL = null;
		final int size = services.count();
		for (int i = 0; i < size; i++) {
			compareService = services.getMbo(i);
			compareURL = compareService.getString("URL");
			if (compareURL.equals(checkedURL)
					&& !compareService.getString("MAPSERVICEUID").equalsIgnoreCase(serviceID)) {
				throw new MXApplicationException("plussmapmanager", "pluss_mapmanager_duplicateurl");
			}
		}
	}
}
