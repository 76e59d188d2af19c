/*
 * Checks the site, organisation and object id fields of a GIS row: the site and org lookups list
 * every site and every active organisation, invalid values are refused with their own messages,
 * and the valid values are stored as set.
 */
package psdi.pluss.app.plussgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.pluss.app.plussgis.GisSiteData.refused;
import static psdi.pluss.app.plussgis.GisSiteData.values;

import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;

/** The site, organisation and object id fields of a GIS object. */
public class GisFieldsTest {

	@Test
	public void aGisRowTakesAKnownSiteAnActiveOrganisationAndAnyObjectId() throws Exception {
		GisSiteData.make();
		MboSetRemote valves = MXServer.getMXServer().getMboSet("GVALVE", GisSiteData.admin());
		MboRemote valve = valves.add();
		// the lookups offer every site and every active organisation, not only the row's own
		try (Statement st = MXServer.getMXServer().getDBConnection(null).createStatement()) {
			// merge with a key avoids a duplicate-key failure if the row already exists, and the
			// rows are added after the GIS row is created, so the lookups are not limited to the
			// row's own site and org.
			st.execute("merge into SITE (SITEID, ORGID) key (SITEID) values ('G3SITE', 'G3ORG')");
			st.execute("merge into ORGANIZATION (ORGID, ACTIVE) key (ORGID) values ('G3ORG', 1)");
		}
		assertTrue(values(valve.getList("SITEID"), "SITEID").containsAll(Arrays.asList("GSITE", "G3SITE")));
		List<String> orgs = values(valve.getList("ORGID"), "ORGID");
		// GOLDORG is inserted as inactive by make, so it must not be offered.
		assertTrue(orgs.containsAll(Arrays.asList("GORG", "G3ORG")) && !orgs.contains("GOLDORG"));
		valve.setValue("SITEID", "GSITE");
		valve.setValue("ORGID", "GORG");
		valve.setValue("OBJECTID", 99001L);
		refused("system#notvalid", () -> valve.setValue("SITEID", "NOSITE"));
		// An inactive organisation gets the site group's NotValidOrg message instead of the
		// generic notvalid one.
		refused("site#NotValidOrg", () -> valve.setValue("ORGID", "GOLDORG"));
		valves.save();
		MboRemote saved = GisSiteData.reread(valve);
		// The stored values read back as "GSITE/GORG/99001".
		assertEquals("GSITE/GORG/99001", saved.getString("SITEID") + "/" + saved.getString("ORGID") + "/" + saved.getString("OBJECTID"));
	}
}
