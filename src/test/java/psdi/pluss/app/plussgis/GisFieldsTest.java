package psdi.pluss.app.plussgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** Job G3: the site, organisation and object id fields of a GIS object. */
public class GisFieldsTest {

	@BeforeClass
	public static void site() throws Exception {
		GisSiteData.make();
	}

	private static void refused(MboRemote row, String attribute, String value, String message) throws Exception {
		try {
			row.setValue(attribute, value);
			fail(attribute + "=" + value);
		} catch (MXApplicationException e) {
			assertEquals(message, e.getErrorGroup() + "#" + e.getErrorKey());
		}
	}

	@Test
	public void aGisRowTakesAKnownSiteAnActiveOrganisationAndAnyObjectId() throws Exception {
		MboSetRemote valves = MXServer.getMXServer().getMboSet("GVALVE", GisSiteData.admin());
		MboRemote valve = valves.add();
		valve.setValue("SITEID", "GSITE");
		valve.setValue("ORGID", "GORG");
		valve.setValue("OBJECTID", 99001L);
		refused(valve, "SITEID", "NOSITE", "system#notvalid");
		refused(valve, "ORGID", "GOLDORG", "site#NotValidOrg");
		valves.save();
		MboRemote saved = GisSiteData.reread(valve);
		assertEquals("GSITE/GORG/99001", saved.getString("SITEID") + "/" + saved.getString("ORGID") + "/" + saved.getString("OBJECTID"));
	}
}
