// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.doclink;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.server.AppServiceRemote;
import psdi.util.MXException;

/** The attached-documents service. */
public interface DoclinkServiceRemote extends AppServiceRemote {

	String getDefaultFilePath(String docType, UserInfo userInfo) throws MXException, RemoteException;
}
