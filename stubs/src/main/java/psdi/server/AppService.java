// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.server;

import java.rmi.RemoteException;

import psdi.mbo.DataDictionary;
import psdi.util.MXException;

/** Base of the server's app services, created once per server by lookup. */
public class AppService implements AppServiceRemote {

	private final MXServer mxServer;

	public AppService() throws RemoteException {
		this(MXServer.getMXServer());
	}

	public AppService(MXServer mxServer) throws RemoteException {
		this.mxServer = mxServer;
	}

	/** Called by the server once the service is created. */
	public void init() {
	}

	public MXServer getMXServer() {
		return mxServer;
	}

	public MaxVarServiceRemote getMaxVar() throws MXException {
		return (MaxVarServiceRemote) mxServer.lookup("MAXVARS");
	}

	public DataDictionary getMaximoDD() {
		return mxServer.getMaximoDD();
	}
}
