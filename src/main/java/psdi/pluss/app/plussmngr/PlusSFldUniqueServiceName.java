/*
 * Field validator that rejects a service name already held by another record in the same set as
 * the record being edited.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusSFldUniqueServiceName extends MboValueAdapter {

	public PlusSFldUniqueServiceName(MboValue value) {
		super(value);
	}

	@Override
	public void validate() throws MXException, RemoteException {
		super.validate();
		final String value = getMboValue().getString();
		final MboRemote mapService = getMboValue().getMbo();

		// The record's own MAPSERVICEUID lets the loop skip itself, so keeping its current name is
		// allowed.
		final String serviceID = mapService.getString("MAPSERVICEUID");
		final MboSetRemote services = mapService.getThisMboSet();
		MboRemote compareService = null;
		String compareServiceName = null;
		final int size = services.count();
		// Names are compared case-sensitively and IDs case-insensitively; for example, Roads on ID
		// 5 fails if ID 7 in this set is also Roads, but roads would pass.
		for (int i = 0; i < size; i++) {
			compareService = services.getMbo(i);
			compareServiceName = compareService.getString("SERVICENAME");
			if (compareServiceName.equals(value)
					&& !compareService.getString("MAPSERVICEUID").equalsIgnoreCase(serviceID)) {
				throw new MXApplicationException("plussmapmanager", "pluss_mapmanager_duplicateservicename");
			}
		}
	}
}
