/*
 * Set of geocode service records; every row it creates is a PlusSGeocodeService, so new rows take
 * MAPNAME from their owner.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSGeocodeServiceSet extends MboSet implements PlusSGeocodeServiceSetRemote {

	public PlusSGeocodeServiceSet(MboServerInterface msi) throws RemoteException {
		super(msi);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusSGeocodeService(ms);
	}
}
