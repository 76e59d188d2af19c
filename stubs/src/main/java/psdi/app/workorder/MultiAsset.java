// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** Adds a MULTIASSETLOCCI row to a record for each selected asset or location of a set (all when none is selected). */
public final class MultiAsset {

	private MultiAsset() {
	}

	public static void copy(MboRemote record, String keyAttribute, String recordClass, MboSetRemote source)
			throws MXException, RemoteException {
		MboSetRemote multi = record.getMboSet("MULTIASSETLOCCI", "MULTIASSETLOCCI",
				"recordkey = :" + keyAttribute + " and siteid = :siteid");
		Vector rows = source.getSelection();
		if (rows.isEmpty()) {
			for (int i = 0; source.getMbo(i) != null; i++) {
				rows.add(source.getMbo(i));
			}
		}
		for (Object o : rows) {
			MboRemote from = (MboRemote) o;
			MboRemote row = multi.addAtEnd();
			row.setValue("RECORDKEY", record.getString(keyAttribute), 11L);
			row.setValue("RECORDCLASS", recordClass, 11L);
			row.setValue("SITEID", record.getString("SITEID"), 11L);
			row.setValue("LOCATION", from.getString("LOCATION"), 11L);
			if (from.getName().equals("ASSET")) {
				row.setValue("ASSETNUM", from.getString("ASSETNUM"), 11L);
			}
		}
	}
}
