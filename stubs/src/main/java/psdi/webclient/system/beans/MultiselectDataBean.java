// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.system.beans;

import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.session.WebClientSession;

/** The bean of a dialog where several records are picked for the attribute of the control that opened it. */
public class MultiselectDataBean extends DataBean {

	private String returnAttribute;

	/** Also takes the attribute of the control the opening event came from. */
	public void setupBean(WebClientSession session) {
		super.setupBean(session);
		if (session.getCurrentEvent() != null) {
			ControlInstance source = session.getCurrentEvent().getSourceControlInstance();
			if (source != null) {
				returnAttribute = source.getProperty("dataattribute");
			}
		}
	}

	/** The attribute the picked records are returned to, or null when the dialog was not opened from one. */
	public String getReturnAttribute() {
		return returnAttribute;
	}
}
