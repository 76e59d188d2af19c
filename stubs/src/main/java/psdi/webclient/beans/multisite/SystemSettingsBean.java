// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.beans.multisite;

import java.rmi.RemoteException;
import java.sql.Connection;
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

	/** OK: writes each of the dialog's attributes to the MAXVARS variable of the same name and closes the dialog. */
	public int execute() throws MXException, RemoteException {
		MboRemote settings = getMbo(0);
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (PreparedStatement ps = con.prepareStatement("select VARNAME from MAXVARS where SITEID is null and ORGID is null");
				ResultSet rs = ps.executeQuery();
				PreparedStatement up = con.prepareStatement(
						"update MAXVARS set VARVALUE = ? where VARNAME = ? and SITEID is null and ORGID is null")) {
			while (rs.next()) {
				if (getMboSet().getMboSetInfo().getAttribute(rs.getString(1)) != null) {
					up.setString(1, settings.getString(rs.getString(1)));
					up.setString(2, rs.getString(1));
					up.executeUpdate();
				}
			}
			con.commit();
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new String[] { "MAXVARS" }, e);
		}
		return super.execute();
	}
}
