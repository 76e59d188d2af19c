// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.beans.multisite;

/** The bean of the system settings dialog; its values are set through DataBean.setValue(row, ...). */
public class SystemSettingsBean extends psdi.webclient.system.beans.DataBean {
}
