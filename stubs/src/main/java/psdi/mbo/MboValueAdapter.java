// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** Base of the field classes: the value it serves, and no-op init, validate and action. */
public class MboValueAdapter implements MboValueListener {

	protected MboValue mboValue;

	public MboValueAdapter() {
	}

	public MboValueAdapter(MboValue mboValue) {
		this.mboValue = mboValue;
	}

	public MboValue getMboValue() {
		return mboValue;
	}

	/** Another attribute's value on the same row. */
	public MboValue getMboValue(String attribute) throws MXException, RemoteException {
		return mboValue.getMbo().getMboValue(attribute);
	}

	/** The values offered for a lookup; none by default. */
	public MboSetRemote getList() throws MXException, RemoteException {
		return null;
	}

	public void init() throws MXException, RemoteException {
	}

	public void validate() throws MXException, RemoteException {
	}

	public void action() throws MXException, RemoteException {
	}
}
