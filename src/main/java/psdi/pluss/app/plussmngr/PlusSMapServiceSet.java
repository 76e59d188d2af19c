package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class PlusSMapServiceSet extends MboSet implements PlusSMapServiceSetRemote {

	public PlusSMapServiceSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusSMapService(ms);
	}

	/**
	 * Returns one past the highest MAPSERVICEUID in this set or the table, and at least 1. For
	 * example, set ids 3 and 5 with a table maximum of 8 give 9.
	 */
	public int getNextUniqueId() throws RemoteException, MXException {

		// Find the highest id in the mboset first
		int max = 1;
		int id = 0;

		if (getSize() > 0) {
			for (int i = 0; i < getSize(); i++) {
				id = getMbo(i).getInt("mapserviceuid");
				max = Math.max(id + 1, max);
			}
		}

		// Also check the database - in case we have inserted something into
		// the database but it isn't related to the mboset yet.
        MboSetRemote set = (getSize() > 0 ? getMbo(0) : getZombie()).getMboSet("$PLUSSMAPSERVICE", "PLUSSMAPSERVICE", "1=1");
        // An empty table keeps the in-memory result, which is 1 when the set is empty too.
        if (set.count() == 0) {
        	return max;
        }
        set.setOrderBy("mapserviceuid desc");
		return Math.max(set.getMbo(0).getInt("mapserviceuid") + 1, max);

	}

}
