/*
 * Geocode service record that, when added, copies MAPNAME from its owner, bypassing access checks.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSGeocodeService extends Mbo implements PlusSGeocodeServiceRemote {

	public PlusSGeocodeService(MboSet ms) throws RemoteException {
		super(ms);
	}

	@Override
	public void add() throws MXException, RemoteException {
		super.add();

		// Requires an owner record that holds MAPNAME.
		setValue("MAPNAME", getOwner().getString("MAPNAME"), NOACCESSCHECK);
	}
}
