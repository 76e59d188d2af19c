// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.system.beans;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.session.WebClientSession;

/** The bean of an application: its main object's set and the toolbar's actions. */
public class AppBean extends DataBean {

	/** The toolbar's Save. */
	public int SAVE() throws MXException, RemoteException {
		save();
		return 1;
	}

	/** The toolbar's Delete: deletes the current record and saves. */
	public int DELETE() throws MXException, RemoteException {
		checkESigAuthenticated("DELETE");
		delete();
		save();
		return 1;
	}

	/** Marks the current record for deletion. */
	public void delete() throws MXException, RemoteException {
		MboRemote mbo = getMbo();
		if (mbo == null) {
			throw new IllegalStateException("The application " + getId() + " has no current record");
		}
		mbo.delete();
	}

	/** Whether the current record has changes not saved yet. */
	public boolean toBeSaved() throws MXException, RemoteException {
		MboRemote mbo = getMbo();
		if (mbo == null) {
			return false;
		}
		return mbo.toBeAdded() || mbo.toBeDeleted() || (mbo instanceof Mbo && ((Mbo) mbo).isModified());
	}

	/** Shows the tab of this id. */
	public void gotoTab(WebClientSession session, String tabId) {
		app.setCurrentTab(tabId);
	}

	/**
	 * Passes when the application's option asks for no electronic signature (SIGOPTION.ESIGENABLED);
	 * the stand-in has no signature dialog for one that does.
	 */
	public boolean checkESigAuthenticated(String option) throws MXException, RemoteException {
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (PreparedStatement ps = con.prepareStatement("select ESIGENABLED from SIGOPTION where APP = ? and OPTIONNAME = ?")) {
			ps.setString(1, app.getId().toUpperCase());
			ps.setString(2, option.toUpperCase());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next() && rs.getInt(1) != 0) {
					throw new UnsupportedOperationException("The stand-in has no electronic signature dialog (" + option + ")");
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new String[] { "SIGOPTION" }, e);
		}
		return true;
	}
}
