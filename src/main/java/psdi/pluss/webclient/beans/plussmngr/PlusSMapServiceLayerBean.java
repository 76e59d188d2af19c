/*
 * Asks for confirmation before deleting a map-service layer row: a negative message return raises
 * the confirm_delete prompt, and only an OK answer calls the base delete.
 */
package psdi.pluss.webclient.beans.plussmngr;

import java.rmi.RemoteException;

import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusSMapServiceLayerBean extends DataBean {

	synchronized public void delete(int index) throws MXException, RemoteException {
		WebClientEvent ev = clientSession.getCurrentEvent();
		int mesret = ev.getMessageReturn();
		if (mesret < 0){
			String key = "confirm_delete";
			throw new MXApplicationYesNoCancelException("deletecontinueid", "pluss", key);
		}
		if (mesret == MXApplicationYesNoCancelException.OK) {
			super.delete(index);
		}
	}
}
