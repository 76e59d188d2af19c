// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.doclink;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The documents attached to records: a new one added through a record's relationship belongs to that record. */
public class DoclinksSet extends MboSet {

	public DoclinksSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws RemoteException {
		return new Mbo(ms) {
			@Override
			public void add() throws MXException, RemoteException {
				MboRemote owner = getOwner();
				if (owner != null) {
					setValue("OWNERTABLE", owner.getName(), NOACCESSCHECK);
					setValue("OWNERID", owner.getUniqueIDValue(), NOACCESSCHECK);
				}
			}
		};
	}
}
