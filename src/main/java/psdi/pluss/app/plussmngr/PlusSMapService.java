package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.pluss.util.SpatialLogger;
import psdi.security.UserInfo;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

/**
 * PlusSMapService mbo.
 */
public class PlusSMapService extends Mbo implements PlusSMapServiceRemote {

	public PlusSMapService(MboSet ms) throws RemoteException {
		super(ms);
	}

	@Override
	public void add() throws MXException, RemoteException {
		// The owner must supply MAPNAME. The UID comes from this record's own set, which must be a
		// PlusSMapServiceSet or the cast fails.
		super.add();
		this.setValue("MAPNAME", getOwner().getString("MAPNAME"),
				NOACCESSCHECK);
		this.setValue("MAPSERVICEUID",
				((PlusSMapServiceSetRemote) getThisMboSet()).getNextUniqueId());
		this.setValue("TRANSPARENCY", 0);
	}

	@Override
	public void delete(long accessModifier) throws MXException, RemoteException {
		// Layers are deleted with the same access modifier, so removing a service also marks all
		// of its layers for removal.
		super.delete(accessModifier);
		this.getMboSet("PLUSSMAPSERVICELAYER").deleteAll(accessModifier);
	}

	@Override
	public void undelete() throws MXException, RemoteException {
		// Restores the layers as well, matching what delete removed.
		super.undelete();
		this.getMboSet("PLUSSMAPSERVICELAYER").undeleteAll();

	}

	@Override
	protected void save() throws MXException, RemoteException {
		super.save();
	}

	/**
	 * Copy the selected layer MBOs to our own related PlusSMapServiceLayer
	 * mboset.
	 * 
	 * @param ms
	 *            set whose selected layers are copied
	 * @throws RemoteException
	 * @throws MXException
	 */
	public void copyLayers(MboSetRemote ms) throws RemoteException,
			MXException {

		final UserInfo ui = getUserInfo();
		ui.setInteractive(false);

		// Only rows selected in the given set are copied. With no selection, nothing is added.
		final Vector selected = ms.getSelection();

		final MboSetRemote mboSet = getMboSet("PLUSSMAPSERVICELAYER");

		for (int i = 0; i < selected.size(); i++) {
			final MboRemote selectedLayer = (MboRemote) selected.get(i);
			final String layerName = selectedLayer.getString("LAYERNAME");
			final String layerGroup = selectedLayer.getString("LAYERGROUP");
			// The stored name is group and name joined with no separator. For example, group
			// "Roads" and name "Main" give "RoadsMain", and the duplicate check compares this
			// joined value.
			addLayer(selectedLayer.getString("LAYERID"), layerGroup + layerName, mboSet);
			if (SpatialLogger.getLogger().isDebugEnabled()) {
				SpatialLogger.getLogger().debug(
						"mboSet.count()=" + mboSet.count());
			}
		}

		ui.setInteractive(true);

	}

	/**
	 * Convenience method to add a new layer mbo to the specified mboset.
	 * 
	 * @param id
	 * @param layerName
	 * @param ms
	 * @throws MXException
	 * @throws RemoteException
	 */
	private void addLayer(String id, String layerName, MboSetRemote ms)
			throws MXException, RemoteException {

		// Scans the layers currently in the set for the same joined name.
		int size = ms.count();

		for (int i = 0; i < size; i++) {
			final String thisName = ms.getMbo(i).getString("LAYERNAME");
			if (thisName.equals(layerName)) {
				final String msgkey = "duplicatekeyInBaseTable";
				String[] args = { layerName, "PLUSSMAPSERVICELAYER" };
				// With bidirectional text enabled, both message arguments are prepared for the
				// user's language before display.
				if (BidiUtils.isBidiEnabled()) {
					final UserInfo ui = getUserInfo();
					args[0] = BidiUtils.buildAndPush("PLUSSMAPSERVICELAYER",
							"LAYERNAME", args[0], ui.getLangCode());
					args[1] = BidiUtils.buildAndPush("", "", args[1],
							ui.getLangCode());
				}
				// A duplicate name stops the add with a yes/no/cancel message keyed addlayersid.
				// No row is added for it, and the user is interactive again.
				getUserInfo().setInteractive(true);
				throw new MXApplicationYesNoCancelException(
						"addlayersid", "system", msgkey, args);

			}
		}
		MboRemote pmsl = ms.addAtEnd();
		pmsl.setValue("ID", id);
		pmsl.setValue("LAYERNAME", layerName);
	}
}
