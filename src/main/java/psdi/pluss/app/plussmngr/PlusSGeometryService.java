/*
 * Geometry service record that, when added, copies MAPNAME from its owner without access checks;
 * it implements MboRemote directly.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSGeometryService extends Mbo implements MboRemote {

	public PlusSGeometryService(MboSet ms) throws RemoteException {
		super(ms);
	}

	@Override
	public void add() throws MXException, RemoteException {
		super.add();

		// Needs an owner record providing MAPNAME.
		setValue("MAPNAME", getOwner().getString("MAPNAME"), NOACCESSCHECK);
	}
}
