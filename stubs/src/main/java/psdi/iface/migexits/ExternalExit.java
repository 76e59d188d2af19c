// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.iface.migexits;

import java.rmi.RemoteException;

import psdi.iface.mic.StructureData;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * An integration exit. The host calls initExitsIn with the interface's settings, then setDataIn
 * for an inbound message (before it is applied) or setDataOut for an outbound message (before it
 * is sent); each returns the message to go on with. This base passes the message on unchanged.
 */
public class ExternalExit {

	protected static final MXLogger integrationLogger = MXLoggerFactory.getLogger("standin.integration");

	protected String id;
	protected MXTransaction txn;
	protected UserInfo userInfo;
	protected String config;
	protected String transformMap;
	protected String dataIn;
	protected String dataOut;

	/** The interface (id), the transaction, the user, and the exit's configuration and data names. */
	public void initExitsIn(String id, MXTransaction txn, UserInfo userInfo, String config, String transformMap,
			String dataIn, String dataOut) {
		this.id = id;
		this.txn = txn;
		this.userInfo = userInfo;
		this.config = config;
		this.transformMap = transformMap;
		this.dataIn = dataIn;
		this.dataOut = dataOut;
	}

	public StructureData setDataIn(StructureData in) throws MXException, RemoteException {
		return in;
	}

	public StructureData setDataOut(StructureData in) throws MXException, RemoteException {
		return in;
	}
}
