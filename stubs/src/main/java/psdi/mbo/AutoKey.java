// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/** Keys and ids for new rows: AUTOKEY seeds, the unique-id sequence, a site's organisation. */
final class AutoKey {

	private AutoKey() {
	}

	private static Connection con() {
		return MXServer.getMXServer().getDBConnection(null);
	}

	static long nextId() throws MXException {
		try (PreparedStatement ps = con().prepareStatement("select next value for MAXSEQ");
				ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
	}

	static String orgOf(String site) throws MXException {
		try (PreparedStatement ps = con().prepareStatement("select ORGID from SITE where SITEID = ?")) {
			ps.setString(1, site);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
	}

	/** The next key of the AUTOKEY row named after the attribute (the user's site's, else a shared one), or null. */
	static String next(String name, UserInfo user) throws MXException {
		String site = user == null ? null : user.getInsertSite();
		String sql = "select AUTOKEYID, PREFIX, SEED from AUTOKEY where AUTOKEYNAME = ? and (SITEID = ? or SITEID is null)"
				+ " order by case when SITEID is null then 1 else 0 end";
		try (PreparedStatement ps = con().prepareStatement(sql)) {
			ps.setString(1, name);
			ps.setString(2, site);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				long id = rs.getLong(1);
				String prefix = rs.getString(2) == null ? "" : rs.getString(2);
				int seed = rs.getInt(3);
				try (PreparedStatement up = con().prepareStatement("update AUTOKEY set SEED = ? where AUTOKEYID = ?")) {
					up.setInt(1, seed + 1);
					up.setLong(2, id);
					up.executeUpdate();
				}
				return prefix + seed;
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
	}
}
