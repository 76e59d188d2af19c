/*
 * Location set whose getMboInstance builds PlusSLocation, so each record it creates carries the
 * address-inheritance, link and init overrides.
 */
package psdi.pluss.app.location;

import java.rmi.RemoteException;

import psdi.app.location.LocationSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSLocationSet extends LocationSet implements PlusSLocationSetRemote {

	public PlusSLocationSet(MboServerInterface ms) throws MXException, RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusSLocation(ms);
	}

	
}
