/*
 * Guards deletion of a feature-class record: deletion is refused while a map-service layer uses
 * the same object name, otherwise the user is asked to confirm, and only an OK answer reaches the
 * base delete.
 */
package psdi.pluss.webclient.beans.plussgisad;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusSFeatureClassAppBean extends AppBean {

	protected void initialize() throws MXException, RemoteException {
		super.initialize();
	}

	synchronized public void delete(int index) throws MXException, RemoteException {
		WebClientEvent ev = clientSession.getCurrentEvent();
		int mesret = ev.getMessageReturn();

		MboSetRemote layerSet = MXServer.getMXServer().getMboSet("PLUSSMAPSERVICELAYER", clientSession.getUserInfo());

		// Stops at the first PLUSSMAPSERVICELAYER row whose OBJECTNAME equals this record's,
		// closing the set before the message is thrown.
		int cnt = layerSet.count();
		for (int i = 0; i < cnt; i++){
			boolean matches = layerSet.getMbo(i).getString("OBJECTNAME").equals(this.getString("OBJECTNAME"));
			if (matches){
				String objname = layerSet.getMbo(i).getString("OBJECTNAME");
				String mapname = layerSet.getMbo(i).getString("MAPNAME");

				String key = "gisad_cannot_delete_object";
				String[] params = new String[] { objname, mapname };
				// With bidirectional text enabled, both message parameters are formatted for the
				// user's language.
				if(BidiUtils.isBidiEnabled()){
					String langCode = clientSession.getUserInfo().getLangCode();
					params[0] = BidiUtils.buildAndPush("PLUSSMAPSERVICELAYER", "OBJECTNAME", params[0], langCode);
					params[1] = BidiUtils.buildAndPush("PLUSSMAPSERVICELAYER", "MAPNAME", params[1], langCode);
				}
				layerSet.close();
				throw new MXApplicationYesNoCancelException("deleteid", "plussgisad", key, params);
			}
		}
		layerSet.close();

		// A negative message return raises the confirmation prompt; on the next call an answer
		// other than OK deletes nothing.
		if (mesret < 0){
			String key = "confirm_delete";
			throw new MXApplicationYesNoCancelException("deletecontinueid", "pluss", key);
		}

		if (mesret == MXApplicationYesNoCancelException.OK) {
			super.delete(index);
		}
	}
}
