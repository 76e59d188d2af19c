// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.beans.multisite;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The bean of a system settings dialog: one record of the dialog's object whose attributes hold the
 * system-wide MAXVARS variables of the same names; its values are set through DataBean.setValue(row, ...).
 */
public class SystemSettingsBean extends psdi.webclient.system.beans.DataBean {

	protected void initialize() throws MXException, RemoteException {
		super.initialize();
		MboSetRemote set = getMboSet();
		if (set == null || set.getMbo(0) != null) {
			return;
		}
		MboRemote settings = set.add();
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection(null)
				.prepareStatement("select VARNAME, VARVALUE from MAXVARS where SITEID is null and ORGID is null");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				if (set.getMboSetInfo().getAttribute(rs.getString(1)) != null && rs.getString(2) != null) {
					settings.setValue(rs.getString(1), rs.getString(2), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new String[] { "MAXVARS" }, e);
		}
		set.moveFirst();
	}
}
