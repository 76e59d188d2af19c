// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.ticket;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.app.asset.AssetSetRemote;
import psdi.app.workorder.MultiAsset;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** The host's service request row. */
public class SR extends Mbo implements SRRemote {

	public SR(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** A new service request gets its number (TICKETID, from AUTOKEY) as soon as it is added, as the host's does. */
	@Override
	public void add() throws MXException, RemoteException {
		super.add();
		generateAutoKey();
	}

	public void copyAssetsToMultiAsset(AssetSetRemote assets) throws MXException, RemoteException {
		MultiAsset.copy(this, "TICKETID", "SR", assets);
	}

	public void copyLocationsToMultiAsset(MboSetRemote locations) throws MXException, RemoteException {
		MultiAsset.copy(this, "TICKETID", "SR", locations);
	}

	/** Creates and saves a work order for this request, with its description, asset and location; returns it. */
	public Vector createWorkorder() throws MXException, RemoteException {
		MboSetRemote woSet = getMboServer().getMboSet("WORKORDER", getUserInfo());
		MboRemote wo = woSet.add();
		copyTo(wo);
		woSet.save();
		Vector<Object> created = new Vector<Object>();
		created.add(wo);
		return created;
	}

	/** Copies this request's description, asset and location to the selected work orders of the set. */
	public void copyWOToRelatedRecSet(MboSetRemote targetRs) throws MXException, RemoteException {
		for (int i = 0; targetRs.getMbo(i) != null; i++) {
			if (targetRs.getMbo(i).isSelected()) {
				copyTo(targetRs.getMbo(i));
			}
		}
	}

	private void copyTo(MboRemote wo) throws MXException, RemoteException {
		wo.setValue("DESCRIPTION", getString("DESCRIPTION"), 11L);
		wo.setValue("SITEID", getString("SITEID"), 11L);
		wo.setValue("ASSETNUM", getString("ASSETNUM"), 11L);
		wo.setValue("LOCATION", getString("LOCATION"), 11L);
		wo.setValue("ORIGRECORDID", getString("TICKETID"), 11L);
		wo.setValue("ORIGRECORDCLASS", "SR", 11L);
	}
}
