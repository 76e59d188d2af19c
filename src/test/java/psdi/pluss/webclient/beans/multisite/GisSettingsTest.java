package psdi.pluss.webclient.beans.multisite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

/** Job G6: the GIS settings and service address options dialogs of the organizations application. */
public class GisSettingsTest {

	private final WebClientSession session = new WebClientSession(new UserInfo("MAXADMIN", "BEDFORD"));

	private static void refused(DataBean dialog, String attribute, String value, String message) throws Exception {
		try {
			dialog.setValue(0, attribute, value, 0L);
			fail(attribute + "=" + value);
		} catch (MXApplicationException e) {
			assertEquals(message, e.getErrorGroup() + "#" + e.getErrorKey());
		}
	}

	@Test
	public void theMaximumNumberOfGisRecordsIsAWholeNumberFrom1To5000() throws Exception {
		session.openApp("MULTISITE");
		DataBean settings = session.loadDialog("plussgissettings");
		assertEquals("500", settings.getMbo(0).getString("PLUSSGISMAX"));
		settings.setValue(0, "PLUSSGISMAX", "5000", 0L);
		refused(settings, "PLUSSGISMAX", "many", "system#pluss_non_numeric_gismax");
		refused(settings, "PLUSSGISMAX", "0", "system#pluss_invalid_gismax");
		refused(settings, "PLUSSGISMAX", "5001", "system#pluss_invalid_gismax");
		settings.setValue(0, "PLUSSGISMAX", "1", 0L);
		assertEquals("1", settings.getMbo(0).getString("PLUSSGISMAX"));
	}

	@Test
	public void anExternalAddressMasterFixesTheStreetAddressDetail() throws Exception {
		session.openApp("MULTISITE");
		DataBean options = session.loadDialog("plusssrvadoptions");
		MboRemote row = options.getMbo(0);
		assertEquals("MAXIMO/REQUIRED", row.getString("PLUSSADDRMASTER") + "/" + row.getString("PLUSSSTRADDRDETAIL"));
		options.setValue(0, "PLUSSADDRMASTER", "GISCITY", 0L);
		assertEquals("NODETAIL", row.getString("PLUSSSTRADDRDETAIL"));
		refused(options, "PLUSSSTRADDRDETAIL", "REQUIRED", "system#readonly");
		options.setValue(0, "PLUSSADDRMASTER", "MAXIMO", 0L);
		options.setValue(0, "PLUSSSTRADDRDETAIL", "REQUIRED", 0L);
		assertEquals("REQUIRED", row.getString("PLUSSSTRADDRDETAIL"));
	}
}
