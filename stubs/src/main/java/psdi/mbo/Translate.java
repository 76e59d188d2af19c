// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/** Translates between the internal values of a synonym domain and the values users see (SYNONYMDOMAIN). */
public class Translate {

	/** The default external value of the internal value in the domain. */
	public String toExternalDefaultValue(String domainId, String internalValue, MboRemote mbo) throws MXException, RemoteException {
		return query("select VALUE from SYNONYMDOMAIN where DOMAINID = ? and MAXVALUE = ? order by DEFAULTS desc", domainId,
				internalValue);
	}

	/** The internal value of the external value in the domain. */
	public String toInternalString(String domainId, String externalValue) throws MXException, RemoteException {
		return query("select MAXVALUE from SYNONYMDOMAIN where DOMAINID = ? and VALUE = ?", domainId, externalValue);
	}

	private static String query(String sql, String domainId, String value) throws MXException {
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection(null).prepareStatement(sql)) {
			ps.setString(1, domainId.toUpperCase());
			ps.setString(2, value);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new MXApplicationException("system", "notsynonym", new String[] { domainId, value });
				}
				return rs.getString(1);
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
	}
}
