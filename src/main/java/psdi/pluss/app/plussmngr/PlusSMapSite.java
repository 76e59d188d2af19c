/*
 * Map site record that copies MAPNAME from its owner when it is added and again before each save,
 * so the row follows the owner's map name.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSMapSite extends Mbo implements PlusSMapSiteRemote {

	public PlusSMapSite(MboSet ms) throws RemoteException {
		super(ms);
	}

	@Override
	public void add() throws MXException, RemoteException {
		super.add();
		this.setValue("MAPNAME", getOwner().getString("MAPNAME"), NOACCESSCHECK);
	}

	@Override
	protected void save() throws MXException, RemoteException {
		// Read again here because the owner's MAPNAME may have changed after add; it is set before
		// super.save so the value is written.
		this.setValue("MAPNAME", getOwner().getString("MAPNAME"), NOACCESSCHECK);
		super.save();
	}

}
