/*
 * Checks the configuration JSON the map bean builds when an app's map tab opens: the site's map,
 * the tool list, the services with their visible layers, and the tie of each GIS layer to its
 * record object. Each test opens an app on the MapTabSite data and parses getMapConfiguration.
 * Tests that change application security, relationships or system variables in the database
 * restore them in finally blocks, so later tests see the site as it was made.
 */
package psdi.pluss.webclient.beans.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;

import org.junit.Test;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/** The map tab's configuration, as the map page reads it when the tab opens. */
public class MapConfigTest {

	static JSONObject config(AppInstance app) throws Exception {
		return JSONObject.parse(MapTabSite.map(app).getMapConfiguration());
	}

	/**
	 * Tool types are joined in their order with spaces, so the assert checks order as well as
	 * content.
	 */
	static String tools(JSONObject conf) {
		StringBuilder sb = new StringBuilder();
		for (Object t : (JSONArray) conf.get("tools")) {
			sb.append(((JSONObject) t).get("type")).append(' ');
		}
		return sb.toString().trim();
	}

	static JSONObject service(JSONObject conf, String name) {
		for (Object s : (JSONArray) conf.get("mapservices")) {
			if (name.equals(((JSONObject) s).get("name"))) {
				return (JSONObject) s;
			}
		}
		// A missing service fails the test with its name as the message.
		throw new AssertionError(name);
	}

	@Test
	public void eachAppsMapTabGetsTheMapOfItsSite() throws Exception {
		// Each pair is an app and the object its tab must report as parentMboType. All five apps
		// must get the same tool list.
		String[][] apps = { { "ASSET", "ASSET" }, { "LOCATION", "LOCATIONS" }, { "WOTRACK", "WORKORDER" }, { "SR", "SR" },
				{ "PLUSSSRVAD", "PLUSSSERVICEADDRESS" } };
		JSONObject conf = null;
		for (String[] a : apps) {
			conf = config(MapTabSite.open(a[0]));
			assertEquals(a[1], ((JSONObject) conf.get("mapInfo")).get("parentMboType"));
			assertEquals(a[0], "NavigationTools IdentifyTools TOCTools DrawingTools OverviewTools SelectionTools QueryByAttributes"
					+ " ResultTreeView ExportTools UpdateGISList UpdateMXList MergeMXGISLists LinkerTools PrintingTools Help",
					tools(conf));
		}
		// conf now holds the last app's configuration, that of PLUSSSRVAD.
		JSONObject info = (JSONObject) conf.get("mapInfo");
		assertEquals("maptab", conf.get("gisMode"));
		assertEquals("TMAP", info.get("mapName"));
		assertEquals("TSITE", info.get("siteID"));
		// services by SERVICEORDER, all layers visible to MAXADMIN, each GIS layer tied to its record's object
		assertEquals("[\"all\"]", service(conf, "TWork").get("visibleLayers").toString());
		assertEquals("1.0", service(conf, "TUtil").get("transparency"));
		JSONObject layers = (JSONObject) conf.get("layerToMaximoObject");
		// layerToMaximoObject is keyed "service|layer id".
		assertEquals("ASSET", ((JSONObject) layers.get("TUtil|0")).get("maximoObject"));
		assertEquals("LOCATION", ((JSONObject) layers.get("TUtil|1")).get("returnAttrAlias"));
		assertEquals("[\"wonum\",\"siteid\"]", ((JSONObject) layers.get("TWork|0")).get("keyAttrs").toString());
		assertTrue(((JSONObject) conf.get("aliasesMap")).get("TUtil|0").toString().contains("\"ASSETNUM\""));
	}

	@Test
	public void aLayerWithoutItsOptionIsHiddenAndTheLinkToolNeedsItsOption() throws Exception {
		MapTabSite.make();
		// These are LOCATION's grants of the link tool and of TUtil layer 0, whose option name is
		// built from the map name, the service's PLUSSMAPSERVICEID and the layer id. They are
		// copied to MT_HIDDEN first so that finally can put them back.
		String hidden = " from APPLICATIONAUTH where APP = 'LOCATION' and (OPTIONNAME = 'PLUSSLINKTOOL' or OPTIONNAME ="
				+ " (select 'PLUSSL-TMAP-' || PLUSSMAPSERVICEID || '-0' from PLUSSMAPSERVICE where SERVICENAME = 'TUtil'))";
		sql("create table MT_HIDDEN as select *" + hidden);
		try {
			sql("delete" + hidden);
			JSONObject conf = config(MapTabSite.open("LOCATION"));
			assertEquals("[1]", service(conf, "TUtil").get("visibleLayers").toString());
			assertEquals("[\"all\"]", service(conf, "TWork").get("visibleLayers").toString());
			assertFalse(tools(conf).contains("LinkerTools"));
		} finally {
			sql("insert into APPLICATIONAUTH select * from MT_HIDDEN");
			sql("drop table MT_HIDDEN");
		}
	}

	@Test
	public void aLayerWhoseObjectHasNoSpatialRelationshipIsLeftOutOfTheLinkedLayers() throws Exception {
		MapTabSite.make();
		// Renaming SPATIAL_TPARCEL leaves the parcel object with no spatial relationship, so
		// TUtil|1 drops out of the keys.
		sql("update MAXRELATIONSHIP set NAME = 'MT_NOSPATIAL' where NAME = 'SPATIAL_TPARCEL'");
		try {
			JSONObject layers = (JSONObject) config(MapTabSite.open("ASSET")).get("layerToMaximoObject");
			assertEquals("[TUtil|0, TWork|0, TWork|1]", new java.util.TreeSet<Object>(layers.keySet()).toString());
		} finally {
			sql("update MAXRELATIONSHIP set NAME = 'SPATIAL_TPARCEL' where NAME = 'MT_NOSPATIAL'");
		}
	}

	@Test
	public void noMapForTheSiteOrGisTurnedOffShowsAMessageAndNoConfiguration() throws Exception {
		MapTabSite.make();
		// No map is assigned to site NOMAPSITE, so the tab gets no configuration and a
		// pluss#no_map message.
		WebClientSession other = new WebClientSession(new UserInfo("MAXADMIN", "NOMAPSITE"));
		assertNull(MapTabSite.map(other.openApp("ASSET")).getMapConfiguration());
		assertEquals("pluss#no_map", message(other.getMessageBoxes().get(0)));
		// PLUSSGISENB set to 0 turns GIS off, which gives plussgis#plussgisenabled. The old value
		// is restored in finally.
		String enabled = MapTabSite.setVar("PLUSSGISENB", "0");
		try {
			WebClientSession off = new WebClientSession(MapTabSite.user());
			assertNull(MapTabSite.map(off.openApp("ASSET")).getMapConfiguration());
			assertEquals("plussgis#plussgisenabled", message(off.getMessageBoxes().get(0)));
		} finally {
			MapTabSite.setVar("PLUSSGISENB", enabled);
		}
	}

	static String message(MXException e) {
		return e.getErrorGroup() + "#" + e.getErrorKey();
	}

	/**
	 * Runs and commits the statement on the server's connection, so the sessions the test opens
	 * afterwards see the change.
	 */
	static void sql(String sql) throws Exception {
		try (Statement st = MXServer.getMXServer().getDBConnection(null).createStatement()) {
			st.execute(sql);
		}
		MXServer.getMXServer().getDBConnection(null).commit();
	}
}
