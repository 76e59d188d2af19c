// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.doclink;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/** The attached-documents service: a document type's default folder (DOCTYPES.DEFAULTFILEPATH). */
public class DoclinkService extends AppService implements DoclinkServiceRemote {

	public DoclinkService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	public String getDefaultFilePath(String docType, UserInfo userInfo) throws MXException {
		try (PreparedStatement ps = getMXServer().getDBConnection(null).prepareStatement(
				"select DEFAULTFILEPATH from DOCTYPES where DOCTYPE = ?")) {
			ps.setString(1, docType);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
	}
}
