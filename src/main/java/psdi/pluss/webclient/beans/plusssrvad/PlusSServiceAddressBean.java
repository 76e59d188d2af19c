/*
 * Overrides delete so a service address whose isRelated check is true is never deleted here: the
 * first pass throws a yes/no/cancel prompt, and on the answered pass YES opens the related-records
 * dialog. Unrelated addresses use the normal delete.
 */
package psdi.pluss.webclient.beans.plusssrvad;

import java.rmi.RemoteException;

import psdi.pluss.app.plusssrvad.PlusSServiceAddressRemote;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;

public class PlusSServiceAddressBean extends AppBean {

	@Override
	public int DELETE() throws MXException, RemoteException {
		if (((PlusSServiceAddressRemote) getMbo()).isRelated()) {
			int m = clientSession.getCurrentEvent().getMessageReturn();
			// A negative return means the prompt has not been answered yet; any answer other than
			// YES ends without deleting.
			if (m < 0) {
				throw new MXApplicationYesNoCancelException("has_related", "plusssrvad", "cannot_delete_address_ui");
			} else if (m == MXApplicationYesNoCancelException.YES) {
				clientSession.loadDialog("plusssrvadrelatedrecords");
			}
			return 1;
		} else {
			return super.DELETE();
		}
	}
}
