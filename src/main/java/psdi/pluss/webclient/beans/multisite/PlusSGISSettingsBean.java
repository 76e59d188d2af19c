/*
 * Wraps the base setValue so a system invalidnumber error becomes the pluss_non_numeric_gismax
 * message; any other MXException is rethrown unchanged.
 */
package psdi.pluss.webclient.beans.multisite;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.beans.multisite.SystemSettingsBean;

public class PlusSGISSettingsBean extends SystemSettingsBean {

    public synchronized void setValue(int row, String qualifier, String value, long id) throws MXException {
        try {
            super.setValue(row, qualifier, value, id);
        } catch (MXException e) {
            // Group and key are both compared ignoring case.
            if (e.getErrorGroup().equalsIgnoreCase("system") && e.getErrorKey().equalsIgnoreCase("invalidnumber")) {
                throw new MXApplicationException("system", "pluss_non_numeric_gismax");
            }
            throw e;
        }
    }
}
