/*
 * Ties the shared GIS data bean to the service address application name, logs its creation, and
 * fires a structure-changed event on its parent bean after the normal setup.
 */
package psdi.pluss.webclient.beans.plusssrvad;

import psdi.pluss.util.SpatialLogger;
import psdi.pluss.webclient.beans.common.GISDataBean;
import psdi.webclient.system.session.WebClientSession;

public class PlusSSrvAddrGisDataBean extends GISDataBean {

	public PlusSSrvAddrGisDataBean() {
		SpatialLogger.getLogger().debug("PlusSSrvAddrGisDataBean instantiated");
	}

	@Override
	public String getAppName() {
		return "AppName.ServiceAddress";
	}

	@Override
	public void setupBean(WebClientSession ws) {
		super.setupBean(ws);
		structureChangedEvent(this.getParent());
	}

}
