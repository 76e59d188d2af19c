/*
 * Declares a settings bean that adds nothing to SystemSettingsBean.
 */
package psdi.pluss.webclient.beans.multisite;

import psdi.webclient.beans.multisite.SystemSettingsBean;

public class PlusSServiceAddressOptionsBean extends SystemSettingsBean {

	public PlusSServiceAddressOptionsBean() {
	}
}
