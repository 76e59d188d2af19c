/*
 * Field validator limiting transparency to the inclusive range 0 to 100.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusSFldTransparency extends MboValueAdapter {

	public PlusSFldTransparency(MboValue value) {
		super(value);
	}

	@Override
	public void validate() throws MXException, RemoteException {
		super.validate();
		int value = getMboValue().getInt();
		// Both ends pass: 0 and 100 are accepted, while -1 or 101 raise INVALIDTRANSPARENCY.
		if (value < 0 || value > 100) {
			throw new MXApplicationException("PLUSSMAPMANAGER", "INVALIDTRANSPARENCY");
		}

	}
}
