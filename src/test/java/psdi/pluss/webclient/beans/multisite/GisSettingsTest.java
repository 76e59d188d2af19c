/*
 * Drives the organizations application's GIS settings and service address options dialogs through
 * one web client session signed in as MAXADMIN at BEDFORD. Each test opens MULTISITE and loads its
 * dialog through dialog(), sets values on row 0 and reads them back from that row's record. Calls
 * wrapped in refused are given the message group and key they are expected to raise.
 */
package psdi.pluss.webclient.beans.multisite;

import static org.junit.Assert.assertEquals;
import static psdi.pluss.app.plussgis.GisSiteData.refused;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.pluss.webclient.beans.common.MapTabSite;
import psdi.security.UserInfo;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

/** The GIS settings and service address options dialogs of the organizations application. */
public class GisSettingsTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own session.
	 */
	private final WebClientSession session = new WebClientSession(new UserInfo("MAXADMIN", "BEDFORD"));

	/**
	 * MULTISITE is opened first so that the dialog id is looked up in that application.
	 */
	private DataBean dialog(String id) throws Exception {
		session.openApp("MULTISITE");
		return session.loadDialog(id);
	}

	@Test
	public void theMaximumNumberOfGisRecordsIsAWholeNumberFrom1To5000() throws Exception {
		DataBean settings = dialog("plussgissettings");
		// 5000 is the upper bound and is accepted.
		settings.setValue(0, "PLUSSGISMAX", "5000", 0L);
		refused("system#pluss_non_numeric_gismax", () -> settings.setValue(0, "PLUSSGISMAX", "many", 0L));
		refused("system#pluss_invalid_gismax", () -> settings.setValue(0, "PLUSSGISMAX", "0", 0L));
		// Neither refused value replaced the accepted 5000.
		assertEquals("5000", settings.getMbo(0).getString("PLUSSGISMAX"));
		// OK stores the value in MAXVARS and closes the dialog
		String before = MapTabSite.setVar("PLUSSGISMAX", "1"), stored;
		// MAXVARS is set to "1" first so that a stored 5000 can only come from the dialog; the
		// finally puts the old value back and keeps what execute left there.
		try {
			session.fireEvent(settings, "execute", null);
		} finally {
			stored = MapTabSite.setVar("PLUSSGISMAX", before);
		}
		assertEquals("5000", stored);
		// The current page being the application itself shows the dialog is closed.
		assertEquals(session.getCurrentApp(), session.getCurrentApp().getCurrentPage());
	}

	@Test
	public void anExternalAddressMasterFixesTheStreetAddressDetail() throws Exception {
		DataBean options = dialog("plusssrvadoptions");
		MboRemote row = options.getMbo(0);
		// Both defaults are joined with a slash so one assertion shows the pair.
		assertEquals("MAXIMO/REQUIRED", row.getString("PLUSSADDRMASTER") + "/" + row.getString("PLUSSSTRADDRDETAIL"));
		options.setValue(0, "PLUSSADDRMASTER", "GISCITY", 0L);
		assertEquals("NODETAIL", row.getString("PLUSSSTRADDRDETAIL"));
		// With an external master the detail is read-only.
		refused("system#readonly", () -> options.setValue(0, "PLUSSSTRADDRDETAIL", "REQUIRED", 0L));
		// Switching back to MAXIMO makes the detail editable again.
		options.setValue(0, "PLUSSADDRMASTER", "MAXIMO", 0L);
		options.setValue(0, "PLUSSSTRADDRDETAIL", "REQUIRED", 0L);
		assertEquals("REQUIRED", row.getString("PLUSSSTRADDRDETAIL"));
	}
}
