// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.server;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/** Reads MAXVARS: the row of the given organization or site first, else the one without either. */
public class MaxVarService extends AppService implements MaxVarServiceRemote {

	public MaxVarService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	public String getString(String varName, String orgOrSite) throws MXException {
		String sql = "select VARVALUE from MAXVARS where VARNAME = ? and (coalesce(SITEID, ORGID, '') = ? or (SITEID is null and ORGID is null))"
				+ " order by case when SITEID is null and ORGID is null then 1 else 0 end";
		try (PreparedStatement ps = getMXServer().getDBConnection(null).prepareStatement(sql)) {
			ps.setString(1, varName.toUpperCase());
			ps.setString(2, orgOrSite == null ? "" : orgOrSite);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new MXApplicationException("system", "novar", new String[] { varName });
				}
				String value = rs.getString(1);
				return value == null ? "" : value;
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
	}

	public int getInt(String varName, String orgOrSite) throws MXException {
		String value = getString(varName, orgOrSite);
		try {
			return value.length() == 0 ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new MXApplicationException("system", "notinteger", new String[] { varName });
		}
	}

	public boolean getBoolean(String varName, String orgOrSite) throws MXException {
		String value = getString(varName, orgOrSite).trim();
		return value.equals("1") || value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true");
	}
}
