// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.security;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/** What the user may do and where: the default site, the sites, and the options granted to the user's groups. */
public class Profile {

	private final UserInfo userInfo;

	public Profile(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getDefaultSite() {
		return userInfo.getInsertSite();
	}

	/** The active sites. */
	public Set<String> getSites() throws MXException {
		Set<String> sites = new HashSet<String>();
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection(null).prepareStatement("select SITEID from SITE where ACTIVE = 1");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				sites.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
		return sites;
	}

	/** True when a group of the user is granted the option of the app (APPLICATIONAUTH, GROUPUSER). */
	public boolean getAppOptionAuth(String app, String option, String site) throws MXException {
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection(null).prepareStatement(
				"select 1 from APPLICATIONAUTH a, GROUPUSER g where a.GROUPNAME = g.GROUPNAME and g.USERID = ? and a.APP = ? and a.OPTIONNAME = ?")) {
			ps.setString(1, userInfo.getUserName());
			ps.setString(2, app);
			ps.setString(3, option);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
	}
}
