// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.system.controller;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * A control that is a data source: when it is instantiated it creates its data bean, whose id is
 * the control's "datasrc" property (its own id when that is not set). A bean of that id already in
 * the application is shared.
 */
public class DatasrcInstance extends ControlInstance {

	public void instantiatedatasrc() {
		String datasrc = getProperty("datasrc");
		if (datasrc == null || datasrc.length() == 0) {
			datasrc = getId();
		}
		AppInstance app = getApp();
		DataBean existing = app.registeredBean(datasrc);
		if (existing != null) {
			databean = existing;
			return;
		}
		DataBean around = getParentControl() == null ? app.getAppBean() : getParentControl().getDataBean();
		try {
			databean = app.createBean(this, datasrc, around);
		} catch (MXException e) {
			getWebClientSession().showMessageBox(e);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
