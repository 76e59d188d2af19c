package psdi.pluss.app.plussgis;

import static org.junit.Assert.assertEquals;
import static psdi.pluss.app.plussgis.GisSiteData.refused;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;

/** Job G3: the site, organisation and object id fields of a GIS object. */
public class GisFieldsTest {

	@Test
	public void aGisRowTakesAKnownSiteAnActiveOrganisationAndAnyObjectId() throws Exception {
		GisSiteData.make();
		MboSetRemote valves = MXServer.getMXServer().getMboSet("GVALVE", GisSiteData.admin());
		MboRemote valve = valves.add();
		valve.setValue("SITEID", "GSITE");
		valve.setValue("ORGID", "GORG");
		valve.setValue("OBJECTID", 99001L);
		refused("system#notvalid", () -> valve.setValue("SITEID", "NOSITE"));
		refused("site#NotValidOrg", () -> valve.setValue("ORGID", "GOLDORG"));
		valves.save();
		MboRemote saved = GisSiteData.reread(valve);
		assertEquals("GSITE/GORG/99001", saved.getString("SITEID") + "/" + saved.getString("ORGID") + "/" + saved.getString("OBJECTID"));
	}
}
