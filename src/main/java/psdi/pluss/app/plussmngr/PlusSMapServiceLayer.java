package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.pluss.util.SpatialLogger;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusSMapServiceLayer extends Mbo implements
		PlusSMapServiceLayerRemote {

	private static final long serialVersionUID = 6048350580279828120L;

	/**
	 * Prefix of the sigoption ids created for layers.
	 */
	private static final String PLUSS_GISOBJECT_PREFIX = "PLUSSL-";

	/**
	 * Prefix of the sigoption descriptions created for layers.
	 */
	private static final String PLUSS_LAYERDESC_PREFIX = "GIS Layer /";

	/**
	 * SOURCEPRODUCT value for PRODUCTUPDATE
	 */
	private static final String SOURCE_PRODUCT = "spatial";

	/**
	 * Default Constructor.
	 * 
	 * @param ms
	 *            parent's mboset
	 * @throws RemoteException
	 */
	public PlusSMapServiceLayer(MboSet ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Executes when record added.
	 * 
	 */
	@Override
	public void add() throws MXException, RemoteException {
		super.add();
		// Both values come from the owning service, so the owner must already hold its UID, which
		// PlusSMapService.add assigns.
		MboRemote owner = getOwner();
		this.setValue("MAPSERVICEUID", owner.getString("MAPSERVICEUID"),
				NOACCESSCHECK);
		this.setValue("MAPNAME", owner.getString("MAPNAME"), NOACCESSCHECK);

	}

	/**
	 * Creates the sigoptions of new layers and saves all the changes to DB.
	 */
	@Override
	protected void save() throws MXException, RemoteException {

		// Sigoptions are created only for new rows, before the base save runs.
		if (this.isNew()) {

			final String sigOptionDescription = getSigDescription();
			final String sigOptionName = getSigOptionId();
			if (SpatialLogger.getLogger().isDebugEnabled()) {
				final String layername = getString("LAYERNAME");

				SpatialLogger.getLogger().debug(
						"Saving " + layername + " with id " + sigOptionName);
			}
			createSpatialSigOptions(sigOptionName, sigOptionDescription);

		}

		// A row marked for deletion has its sigoptions removed here before the base save writes
		// the delete.
		if (this.toBeDeleted()) {
			delete();
		}
		super.save();

	}

	/**
	 * Deletes the related sigoptions and marks this record for deletion.
	 */
	@Override
	public void delete() throws MXException, RemoteException {
		// This must yield the same id that save used, or the created sigoptions stay behind.
		// Changing MAPNAME, ID or the owner's PLUSSMAPSERVICEID after saving breaks the match.
		final String sigOption = getSigOptionId();

		// This fixed application list must match the one in createSpatialSigOptions.
		deleteSigOption(sigOption, "ASSET");
		deleteSigOption(sigOption, "SR");
		deleteSigOption(sigOption, "WOTRACK");
		deleteSigOption(sigOption, "LOCATION");
		deleteSigOption(sigOption, "PLUSSSRVAD");

		// Clone applications are looked up again at delete time, so clones added or removed since
		// the save change which sigoptions are removed.
		HashSet<String> mergedClones = getMergedClones();

		Iterator<String> itr = mergedClones.iterator();
		while (itr.hasNext()) {
			String mergedClone = itr.next();
			deleteSigOption(sigOption, mergedClone);
		}

		super.delete();
	}

	/**
	 * Returns the sigoption application id.
	 * 
	 * @return sigoption application id based on the map name, the
	 *         PlusSMapService ID and the ID of this layer record
	 * @throws RemoteException
	 * @throws MXException
	 */
	private String getSigOptionId() throws RemoteException, MXException {
		final MboRemote owner = getOwner();

		// For example, MAPNAME CITY, owner PLUSSMAPSERVICEID S1 and ID 7 give PLUSSL-CITY-S1-7.
		StringBuilder optionId = new StringBuilder();
		optionId.append(PLUSS_GISOBJECT_PREFIX);
		optionId.append(getString("MAPNAME"));
		optionId.append("-");
		optionId.append(owner.getString("PLUSSMAPSERVICEID"));
		optionId.append("-");
		optionId.append(getString("ID"));
		return optionId.toString();
	}

	/**
	 * Returns the sigoption description
	 * 
	 * @return sigoption description based on the map name, the
	 *         PlusSMapService ID and the name of this layer record
	 * @throws RemoteException
	 * @throws MXException
	 */
	private String getSigDescription() throws RemoteException, MXException {
		final MboRemote owner = getOwner();

		// For example, MAPNAME CITY, owner S1 and LAYERNAME RoadsMain give "GIS Layer
		// /CITY/S1/RoadsMain".
		StringBuilder description = new StringBuilder();
		description.append(PLUSS_LAYERDESC_PREFIX);
		description.append(getString("MAPNAME"));
		description.append("/");
		description.append(owner.getString("PLUSSMAPSERVICEID"));
		description.append("/");
		description.append(this.getString("LAYERNAME"));
		return description.toString();
	}

	/**
	 * Creates the sigOption and application auth records in DB
	 * 
	 * @param sigOptionName
	 *            sigoption id
	 * @param sigOptionDescription
	 *            sigoption description
	 * @throws MXException
	 * @throws RemoteException
	 */
	private void createSpatialSigOptions(String sigOptionName,
			String sigOptionDescription) throws MXException, RemoteException {
		final MXServer mxServer = MXServer.getMXServer();
		final MboSetRemote msr = mxServer.getMboSet("SIGOPTION",
				getUserInfo());
		// Joining this layer's transaction makes the new sigoption and auth rows commit or roll
		// back together with the layer.
		msr.setMXTransaction(this.getMXTransaction());
		for (int i = msr.getSize(); 0 > i; i--) {
			final MboRemote ref = msr.getMbo(i);
			final String str = ref.getString(sigOptionName);
			if (str == null) {
				continue;
			}
			return;
		}
		// One sigoption is added per application: the five fixed ones first, then each merged
		// clone.
		addSigOptionMbo(sigOptionName, sigOptionDescription, "ASSET", msr);
		addSigOptionMbo(sigOptionName, sigOptionDescription, "SR", msr);
		addSigOptionMbo(sigOptionName, sigOptionDescription, "WOTRACK", msr);
		addSigOptionMbo(sigOptionName, sigOptionDescription, "LOCATION", msr);
		addSigOptionMbo(sigOptionName, sigOptionDescription, "PLUSSSRVAD", msr);

		HashSet<String> mergedClones = getMergedClones();
		Iterator<String> itr = mergedClones.iterator();
		while (itr.hasNext()) {
			String mergedClone = itr.next();
			addSigOptionMbo(sigOptionName, sigOptionDescription, mergedClone,
					msr);
		}

	}

	/**
	 * Returns all related merged clones for Asset, Location, WOTRACK and SR.
	 * 
	 * @return
	 * @throws MXException
	 * @throws RemoteException
	 */
	private HashSet<String> getMergedClones() throws MXException,
			RemoteException {
		final MXServer mxServer = MXServer.getMXServer();
		final MboSetRemote prodUpd = mxServer.getMboSet("PRODUCTUPDATE",
				getUserInfo());
		// Exact match, so only rows whose SOURCEPRODUCT is exactly spatial are read.
		prodUpd.setQbeExactMatch(true);
		prodUpd.setQbe("SOURCEPRODUCT", SOURCE_PRODUCT);
		prodUpd.reset();
		int count = prodUpd.count();
		String baseApp = null;
		HashSet<String> prodUpdateClones = new HashSet<String>(count);
		for (int i = 0; i < count; i++) {
			baseApp = prodUpd.getMbo(i).getString("BASEATTR");
			// Only clones of the four base applications are kept. The set drops repeated clone
			// names, so each clone gets one sigoption.
			if (baseApp.equals("ASSET") || baseApp.equals("LOCATION")
					|| baseApp.equals("WOTRACK") || baseApp.equals("SR")) {
				prodUpdateClones.add(prodUpd.getMbo(i).getString("EXTENDATTR"));
			}

		}
		prodUpd.close();
		return prodUpdateClones;
	}

	/**
	 * Adds a sigoption mbo to the mboset and populates its attributes. Also
	 * adds the related application auth record for MAXADMIN group.
	 * 
	 * @param sigOptionName
	 * @param sigOptionDescription
	 * @param app
	 * @param msr
	 * @throws MXException
	 * @throws RemoteException
	 */
	private void addSigOptionMbo(String sigOptionName,
			String sigOptionDescription, String app, MboSetRemote msr)
			throws MXException, RemoteException {

		final MboRemote sigOptionMbo = msr.add();
		sigOptionMbo.setValue("APP", app);
		sigOptionMbo.setValue("OPTIONNAME", sigOptionName);
		sigOptionMbo.setValue("DESCRIPTION", sigOptionDescription);
		// Each new option is visible and needs no electronic signature.
		sigOptionMbo.setValue("ESIGENABLED", false);
		sigOptionMbo.setValue("VISIBLE", true);

		final MboSetRemote applicationAuthSet = sigOptionMbo
				.getMboSet("APPLICATIONAUTH");
		// The MAXADMIN grant is added through the new sigoption's own relationship, as its child.
		final MboRemote sec = applicationAuthSet.add();
		sec.setValue("GROUPNAME", "MAXADMIN");
		sec.setValue("APP", app);
		sec.setValue("OPTIONNAME", sigOptionName);

	}

	/**
	 * Deletes the sigoption and appauth records for a specific sigoption id.
	 * 
	 * @param sigOptionName
	 * @param app
	 * @throws MXException
	 * @throws RemoteException
	 */
	private void deleteSigOption(String sigOptionName, String app)
			throws MXException, RemoteException {
		// Authorization rows go first, before the sigoption rows they refer to. Both sets join
		// this layer's transaction.
		deleteAppAuths(sigOptionName, app);

		final MXServer mxServer = MXServer.getMXServer();
		final MboSetRemote msr = mxServer.getMboSet("SIGOPTION",
				getUserInfo());
		msr.setMXTransaction(this.getMXTransaction());
		msr.setQbeExactMatch(true);
		msr.setQbe("OPTIONNAME", sigOptionName);
		msr.setQbe("APP", app);
		msr.reset();
		// Every sigoption matching both option name and application is removed, without access
		// checks.
		msr.deleteAll(NOACCESSCHECK);
	}

	/**
	 * Deletes the appauth records of a specific sigoption id.
	 * 
	 * @param sigOptionName
	 * @param app
	 * @throws MXException
	 * @throws RemoteException
	 */
	private void deleteAppAuths(String sigOptionName, String app)
			throws MXException, RemoteException {
		final MXServer mxServer = MXServer.getMXServer();
		final MboSetRemote msr = mxServer.getMboSet("APPLICATIONAUTH",
				getUserInfo());
		msr.setMXTransaction(this.getMXTransaction());
		msr.setQbeExactMatch(true);
		msr.setQbe("OPTIONNAME", sigOptionName);
		msr.setQbe("APP", app);
		msr.reset();
		msr.deleteAll();
	}
}
