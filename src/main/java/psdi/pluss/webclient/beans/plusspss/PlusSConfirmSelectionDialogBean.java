package psdi.pluss.webclient.beans.plusspss;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import psdi.app.asset.AssetSetRemote;
import psdi.app.ticket.SRRemote;
import psdi.app.workorder.WORemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.pluss.util.SpatialLogger;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.MultiselectDataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/*USAGE:
 * Methods that can be included in a WO#
 * ###################################
 * createWoForEachFeature: creates one WO for every selected asset or location
 * createWoWithAllFeatures: copies all the information about the selected asset location to one WO created
 * createMasterWo: copies all the information about the selected asset location to a Master WO created, it also creates one child for each Asset & Location selected   
 * 
 * Methods that can be included if you want to create SR#
 * #########################################################
 * createSR: copies all the information about the selected asset location to the SR created
 */
public class PlusSConfirmSelectionDialogBean extends MultiselectDataBean {

	private static final MXLogger logger = SpatialLogger.getLogger();

	/**
	 * These two values only choose which message pair getMessageParams loads for the confirmation
	 * prompt.
	 */
	private static final int SR = 0;
	private static final int WO = 1;

	// set once the records have been created, so that repeated confirmations
	// don't create them again
	private boolean created;
	/**
	 * This is the filter for the records just created. It is kept between calls so a repeated
	 * confirmation opens the same records, and it is cleared together with created.
	 */
	private StringBuffer whereclause;

	/**
	 * This Map will store the object name with the field to filter
	 * 
	 */
	private static Map<String, String> fieldOption = new HashMap<String, String>(2);

	static { 
		// Fields to filter on the Workorder based on the object name
		fieldOption.put("LOCATIONS", "LOCATION"); 
		// The keys are MBO names of the results set. Any other name makes getFieldByApplication
		// return null.
		fieldOption.put("ASSET", "ASSETNUM");
	}
 
	private DataBean resultdatasrc;

	/**
	 * Resets the creation state when the dialog is cancelled.
	 */
	@Override
	public int cancelDialog() throws MXException, RemoteException {
		// Clearing the state means the next confirmation creates new records.
		cleanupInstanceAttributes();
		return super.cancelDialog();
	}

	@Override
	protected void initialize() throws MXException, RemoteException {
		super.initialize();
	}

	/**
	 * This method returns the results mboset of the current application's
	 * results table, selections intact.
	 */
	public MboSetRemote getResultsMboSet() throws RemoteException, MXException {
		MboSetRemote mboset;
		// This is reset on every call, so the data bean is always looked up again from the current
		// app's results table.
		resultdatasrc = null;
		if (resultdatasrc == null) {
			String resultsTableId = app.getDescriptorControl().getProperty("resultstableid");
			AppInstance appcurrent = clientSession.getCurrentApp();

			if (appcurrent != null) {
				// Retrieve the databean object
				resultdatasrc = appcurrent.getDataBean(resultsTableId);
			}
		}
		mboset = resultdatasrc.getMboSet();
		// Pending changes on the main record are saved first. The set is then taken from that
		// saved record, and the record is selected.
		if (app.getAppBean().toBeSaved() && !app.onListTab()) {
			MboRemote mbo = app.getAppBean().getMbo();
			app.getAppBean().save();
			mboset = mbo.getThisMboSet();
			mbo.select();
		}
		// If there are no records in multiselect dialog...
		if (mboset.count() == 0) {
			throw new MXApplicationException("plussgis", "no_records_selected");
		}
		// if we've called from a card tab, only the current mbo is selected and
		// the max select row check isn't needed
		if (!app.onListTab()) {
			// On a card tab the selection is narrowed to exactly the current record.
			mboset.unselectAll();
			mboset = app.getAppBean().getMbo().getThisMboSet();
			app.getAppBean().getMbo().select();
			return mboset;
		}

		int maxSelection = getMaxSelection();
		// Either test alone rejects the request. For example, 250 rows with 10 selected still fail
		// under the default limit of 200.
		if ((mboset.count() > maxSelection) || (mboset.getSelection().size() > maxSelection)) {
			String param[] = new String[] { String.valueOf(maxSelection) };
			if (BidiUtils.isBidiEnabled()) {
				param[0] = BidiUtils.buildAndPush("", "", param[0], clientSession.getUserInfo().getLangCode());
			}
			throw new MXApplicationException("jspmessages", "tomanyresults", param);
		}
		// select all rows if none are selected
		if (mboset.getSelection().size() == 0) {
			int count = mboset.count();
			for (int i = 0; i < count; ++i) {
				mboset.getMbo(i).select();
			}
		}
		return mboset;
	}

	/**
	 * returns the max row selection limit in the properties file.
	 */
	private int getMaxSelection() {
		// The limit defaults to 200 when the property is unset. A non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(WebClientRuntime.getWebClientProperty("webclient.maxselectrows", "200"));
	}

	/**
	 * This method will create one Workorder with multiassets and multilocations
	 * with all the information about the assets & loactions.
	 * 
	 * @param parentset
	 * @return
	 * @throws RemoteException
	 * @throws MXException
	 */
	public int createWoWithAllFeatures(MboSetRemote parentset) throws RemoteException, MXException {

		// The confirmation prompt runs this method again once the user answers, so created keeps
		// the record from being added a second time.
		if (!created) {
			logger.warn("Create one WO with all Features");
			MboSetRemote newWoSet = MXServer.getMXServer().getMboSet("WORKORDER", clientSession.getUserInfo());
			try {
				WORemote newWo = (WORemote) newWoSet.add();

				MboSetRemote parentmboset = getResultsMboSet();
				// A single selected feature is written into the record's asset or location field.
				// Several features go to the multi-asset list instead, and a set with any other name
				// copies nothing.
				if (parentmboset.getSelection().size() == 1) {
					MboRemote feature = (MboRemote) parentmboset.getSelection().firstElement();
					String fieldapp = getFieldByApplication(feature.getName());
					newWo.setValue(fieldapp, feature.getString(fieldapp));
				} else {
					if (parentmboset.getName().equals("ASSET")) {
						newWo.copyAssetsToMultiAsset((AssetSetRemote) parentmboset);
					} else if (parentmboset.getName().equals("LOCATIONS")) {
						newWo.copyLocationsToMultiAsset(parentmboset);
					}
				}
				// The filter uses the WONUM and SITEID of the new order, read before it is saved.
				whereclause = new StringBuffer();
				whereclause.append("(WONUM = ('" + newWo.getString("WONUM") + "')" + " and SITEID = '"
						+ newWo.getString("SITEID") + "')");
				newWoSet.save();
			} finally {
				newWoSet.close();
			}
			created = true;
		}

		return confirmGoToMessage(whereclause.toString(), "wotrack", WO);
	}

	public int createSR(MboSetRemote parentset) throws RemoteException, MXException {
		if (!created) {
			whereclause = new StringBuffer();
			whereclause.append("(TICKETID IN (");
			MboSet newSrSet = (MboSet) MXServer.getMXServer().getMboSet("SR", clientSession.getUserInfo());
			try {
				SRRemote newSr = (SRRemote) newSrSet.add();
				// TICKETID is read right after add, so the filter exists before any feature is copied.
				whereclause.append("'" + newSr.getString("TICKETID") + "'))");

				MboSetRemote parentmboset = getResultsMboSet();
				if (parentmboset.getSelection().size() == 1) {
					MboRemote feature = (MboRemote) parentmboset.getSelection().firstElement();
					String fieldapp = getFieldByApplication(feature.getName());
					newSr.setValue(fieldapp, feature.getString(fieldapp));
				} else {
					if (parentmboset.getName().equals("ASSET")) {
						newSr.copyAssetsToMultiAsset((AssetSetRemote) parentmboset);
					} else if (parentmboset.getName().equals("LOCATIONS")) {
						newSr.copyLocationsToMultiAsset(parentmboset);
					}
				}
				newSrSet.save();
			} finally {
				newSrSet.close();
			}
			created = true;
		}
		return confirmGoToMessage(whereclause.toString(), "sr", SR);
	}

	/**
	 * This method will create a dialog to the user onces the records are store in
	 * the database.
	 * 
	 * @param whereClause
	 * @param app2goto
	 * @return
	 * @throws RemoteException
	 * @throws MXException
	 * @throws MXApplicationException
	 * @throws MXApplicationYesNoCancelException 
	 */
	private synchronized int confirmGoToMessage(String whereClause, String app2goto, int appOption) throws RemoteException, MXException,
			MXApplicationException, MXApplicationYesNoCancelException {
		// Dialog for user confirmation and to navigate to the application of the created records
		logger.debug(getReturnAttribute());
		String[] params = getMessageParams(appOption);
		UserInfo currentUser = clientSession.getUserInfo();
		logger.debug("Showing the option dialog");
		// There is no answer on the first pass, so this returns -1. Throwing the YesNoCancel
		// exception shows the prompt, and the calling method runs again with the answer.
		int value = MXApplicationYesNoCancelException.getUserInput("pss_confirm_value", MXServer.getMXServer(),
				currentUser);
		logger.debug("Value:" + value);
		switch (value) {
		case MXApplicationYesNoCancelException.NULL:
			if (BidiUtils.isBidiEnabled()) {
				params[0] = BidiUtils.buildAndPush("", "", params[0], currentUser.getLangCode());
				params[1] = BidiUtils.buildAndPush("", "", params[1], currentUser.getLangCode());
			}
			throw new MXApplicationYesNoCancelException("pss_confirm_value", "plussgis", "pss_confirm_creation",
					params);
		case MXApplicationYesNoCancelException.YES:
			gotoApp(whereClause, app2goto);
			return 1;
		// NO clears the state, so confirming again creates a new set of records.
		case MXApplicationYesNoCancelException.NO:
			cleanupInstanceAttributes();
			return 1;
		// Any other answer keeps created set, so no records are created again.
		default:
			return 1;
		}
	}

	/**
	 * It return the message parameters
	 * 
	 * @param confirmMsg
	 * @return
	 * @throws RemoteException
	 * @throws MXException
	 */
	private String[] getMessageParams(int confirmMsg) throws RemoteException, MXException {

		if (confirmMsg == SR) {
			String recordMsg = MXServer.getMXServer().getMessage("plusspss", "pss_sr_record",
					MXServer.getMXServer().getBaseLang());
			String appMsg = MXServer.getMXServer().getMessage("plusspss", "pss_sr_app",
					MXServer.getMXServer().getBaseLang());
			return new String[] { recordMsg, appMsg };
		} else if (confirmMsg == WO) {
			String recordMsg = MXServer.getMXServer().getMessage("plusspss", "pss_wo_record",
					MXServer.getMXServer().getBaseLang());
			String appMsg = MXServer.getMXServer().getMessage("plusspss", "pss_wo_app",
					MXServer.getMXServer().getBaseLang());
			return new String[] { recordMsg, appMsg };
		}
		// Any option other than SR or WO yields null.
		return null;
	}

	/**
	 * This method will create 1 WO for each Feature that user selected.
	 * 
	 * @param parentset
	 * @throws RemoteException
	 * @throws MXException
	 * @throws MXApplicationException
	 */
	public int createWoForEachFeature(MboSetRemote parentset) throws RemoteException, MXException,
			MXApplicationException {
		if (!created) {
			whereclause = new StringBuffer();
			whereclause.append("(WONUM IN (");
			MboSetRemote selectedset = getResultsMboSet();
			Vector<MboRemote> selection;

			// With no selection every row of the set is used. getResultsMboSet normally selects
			// all rows itself in that case.
			selection = (selectedset.getSelection().size() != 0) ? selectedset.getSelection() : null;
			MboSetRemote newWo = MXServer.getMXServer().getMboSet("WORKORDER", clientSession.getUserInfo());
			int n = (selection == null) ? selectedset.count() : selection.size();
			for (int i = 0; i < n; i++) {
				MboRemote mboWo = newWo.add();
				MboRemote sourceMbo = ((selection == null) ? selectedset.getMbo(i) : selection.get(i));
				mboWo.setValue(getFieldByApplication(sourceMbo.getName()),
						sourceMbo.getString(getFieldByApplication(sourceMbo.getName())));
				whereclause.append("'").append(mboWo.getString("WONUM")).append("'");
				// A comma goes between numbers and the list is closed after the last one. For
				// example, two orders give (WONUM IN ('1001','1002') and SITEID = ...).
				whereclause.append(i + 1 == n ? ")" : ",");
			}
			// SITEID comes from the set's current order, which is the last one added, so only
			// orders on that site match.
			whereclause.append(" and SITEID = '" + newWo.getString("SITEID") + "')");

			newWo.save();
			newWo.close();
			created = true;
		}
		return confirmGoToMessage(whereclause.toString(), "wotrack", WO);
	}

	public int createMasterWo(MboSetRemote parentset) throws RemoteException, MXException {
		if (!created) {
			whereclause = new StringBuffer();
			whereclause.append("(WONUM IN (");
			MboSetRemote selectedset = getResultsMboSet();

			MboSetRemote newMasterWo = MXServer.getMXServer().getMboSet("WORKORDER", clientSession.getUserInfo());
			MboRemote parentofwo = newMasterWo.add();
			// The parent is flagged as having children before any child is added to the same set.
			parentofwo.setValue("HASCHILDREN", "1", MboConstants.NOACCESSCHECK);
			parentofwo.setValue("PARENTCHGSSTATUS", "1", MboConstants.NOACCESSCHECK);

			String parentId = parentofwo.getString("WONUM");

			Vector<MboRemote> selection;
			selection = (selectedset.getSelection().size() != 0) ? selectedset.getSelection() : null;

			int n = (selection == null) ? selectedset.count() : selection.size();
			for (int i = 0; i < n; i++) {
				MboRemote childWO = newMasterWo.add();
				MboRemote sourceMbo = ((selection == null) ? selectedset.getMbo(i) : selection.get(i));

				// This is set again on every pass, with the same flags used for the child fields.
				parentofwo.setValue("PARENTCHGSSTATUS", "1", MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
				childWO.setValue("PARENT", parentId, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
				childWO.setValue(getFieldByApplication(sourceMbo.getName()),
						sourceMbo.getString(getFieldByApplication(sourceMbo.getName())), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
			}
			// Only the master's WONUM goes into the filter, with no SITEID term, so navigation
			// shows just the master order.
			whereclause.append("'").append(parentId).append("'))");

			newMasterWo.save();
			newMasterWo.close();
			created = true;
		}
		return confirmGoToMessage(whereclause.toString(), "wotrack", WO);
	}

	/**
	 * This method will return the field by object name
	 * 
	 * @param appName
	 * @return
	 * @throws RemoteException
	 */
	private String getFieldByApplication(String appName) throws RemoteException {
		// Returns null for any name not present in fieldOption.
		return fieldOption.get(appName);
	}

	public void gotoApp(String whereClause, String app2goto) throws MXException, RemoteException {
		logger.debug("Going to app: " + app2goto);
		app.put("returninputR/O", "true");
		// The filter is passed to the target application through the appstartupwhere session
		// attribute.
		clientSession.getHttpSession().setAttribute("appstartupwhere", whereClause);
		clientSession.gotoApplink(clientSession.getContextPath() + "/ui/maximo.jsp?event=gotoapp&value=" + app2goto);
	}

	private void cleanupInstanceAttributes() throws RemoteException, MXException {
		created = false;
		whereclause = null;
	}
}
