/*
 * Drives the go-to-map dialog through a web client session on the MapTabSite data. Each test opens
 * an app, opens the map from a button with MapTabSite.goToMap, and then reads the parsed map
 * configuration or fires map events. It then checks the gismode, the tool list, the command queued
 * for the page, or what the dialog's execute wrote back to the record or the list filter. The
 * helpers parse the configuration, list tool types, post a pick to lookupResults, and collect the
 * work orders the app's current filter returns. One test deletes application authorisations in the
 * shared database and restores them in a finally block.
 */
package psdi.pluss.webclient.system.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static psdi.pluss.webclient.beans.common.MapTabSite.command;

import java.sql.Connection;
import java.sql.Statement;
import java.util.TreeSet;

import org.junit.Test;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import psdi.mbo.MboSetRemote;
import psdi.pluss.webclient.beans.common.GISDataBean;
import psdi.pluss.webclient.beans.common.MapTabSite;
import psdi.server.MXServer;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * The go-to-map dialog and its gismodes: opened from a field it returns the
 * records picked on its map to the field; opened from the filter of the asset move dialog it
 * queries the region of the current asset's feature.
 */
public class PlusSGoToMapDialogBeanTest {

	/**
	 * Parses the configuration text the bean builds; text that is not valid JSON makes the test
	 * fail with the parse exception.
	 */
	static JSONObject config(GISDataBean map) throws Exception {
		return JSONObject.parse(map.getMapConfiguration());
	}

	/**
	 * Joins the tool types in configuration order with spaces, and trim drops the last space; an
	 * empty tools array gives "".
	 */
	static String tools(JSONObject conf) {
		StringBuilder sb = new StringBuilder();
		for (Object t : (JSONArray) conf.get("tools")) {
			sb.append(((JSONObject) t).get("type")).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * newRequest keeps parameters of an earlier request out of this one; KEY carries the picked
	 * keys joined by {separator}, as the filter test shows.
	 */
	static void pick(WebClientSession s, GISDataBean map, String keys) {
		s.newRequest();
		s.setRequestParameter("KEY", keys);
		s.fireEvent(map, "lookupResults", null);
	}

	/**
	 * reset reruns the list query so it reflects the filter that execute set, and the TreeSet
	 * sorts the numbers so the comparison doesn't depend on row order.
	 */
	static TreeSet<String> workOrders(AppInstance app) throws Exception {
		app.getAppBean().reset();
		TreeSet<String> keys = new TreeSet<String>();
		MboSetRemote set = app.getAppBean().getMboSet();
		for (int i = 0; set.getMbo(i) != null; i++) {
			keys.add(set.getMbo(i).getString("WONUM"));
		}
		return keys;
	}

	@Test
	public void theAssetsPickedOnTheMapFilterTheList() throws Exception {
		AppInstance app = MapTabSite.open("WOTRACK");
		WebClientSession s = app.getWebClientSession();
		GISDataBean map = MapTabSite.goToMap(s, "plussgotomap_assetfilter");
		JSONObject conf = config(map);
		assertEquals("lookupqueryfilter", conf.get("gisMode"));
		assertEquals(Boolean.TRUE, ((JSONObject) conf.get("mapInfo")).get("openingFromFilterList"));
		// the address tool stays in the filter modes even without geocoders
		assertEquals("NavigationTools IdentifyTools TOCTools DrawingTools OverviewTools SelectionTools QueryByAttributes"
				+ " GeocodingTools ResultTreeView UpdateGISList PrintingTools Help", tools(conf));
		assertEquals("false", s.findControl("plussgotomapasset_list").getProperty("display"));
		// Picking two assets and pressing OK closes the dialog and filters the list to the work
		// orders on those assets.
		pick(s, map, "MT-P1{separator}MT-P2");
		s.fireEvent(map.getParent(), "execute", null);
		assertTrue(app.getOpenDialogs().isEmpty());
		assertEquals("[MT-W1, MT-W2]", workOrders(app).toString());
		// closed without a pick, the filter is left as it is
		map = MapTabSite.goToMap(s, "plussgotomap_assetfilter");
		// OK without a pick must leave the earlier filter in place, so the list is expected
		// unchanged.
		s.fireEvent(map.getParent(), "execute", null);
		assertEquals("[MT-W1, MT-W2]", workOrders(app).toString());
	}

	@Test
	public void theAssetPickedOnTheMapGoesIntoTheEmptyField() throws Exception {
		AppInstance app = MapTabSite.open("WOTRACK");
		WebClientSession s = app.getWebClientSession();
		MapTabSite.goTo(app, "MT-W3");
		GISDataBean map = MapTabSite.goToMap(s, "plussgotomap_asset");
		JSONObject conf = config(map);
		assertEquals("lookup", conf.get("gisMode"));
		assertEquals("NavigationTools IdentifyTools TOCTools DrawingTools OverviewTools SelectionTools QueryByAttributes"
				+ " ResultTreeView PrintingTools Help", tools(conf));
		pick(s, map, "MT-P2");
		s.fireEvent(map.getParent(), "execute", null);
		assertEquals("MT-P2", app.getAppBean().getMbo().getString("ASSETNUM"));
	}

	@Test
	public void fromTheMoveFilterTheMapQueriesTheRegionOfTheCurrentAssetsFeature() throws Exception {
		AppInstance app = MapTabSite.open("ASSET");
		WebClientSession s = app.getWebClientSession();
		s.newRequest();
		s.fireEvent(MapTabSite.map(app), "prepareQueryRegion", null);
		// Fired on the asset app's own map tab, prepareQueryRegion queues no command at all.
		assertNull("the map tab does no region query", command(s));
		MapTabSite.goTo(app, "MT-P1");
		s.loadDialog("moveassets");
		GISDataBean map = MapTabSite.goToMap(s, "plussgotomap_movefilter");
		assertEquals("lookupfilterautoselect", config(map).get("gisMode"));
		s.newRequest();
		s.fireEvent(map, "prepareQueryRegion", null);
		JSONObject region = command(s);
		// Layer 0 of the TUtil service on the stub server is expected as both the input layer and
		// the first final layer.
		String poles = MapTabSite.server.url("/arcgis/rest/services/TUtil/MapServer/0");
		assertEquals("queryRegion", region.get("operation"));
		assertEquals(poles, region.get("inputLayerUrl"));
		assertEquals("MT-P1", ((JSONObject) region.get("inputQbe")).get("assetnum"));
		assertEquals("TSITE", ((JSONObject) region.get("inputQbe")).get("siteid"));
		assertEquals(poles, ((JSONArray) region.get("finalLayerUrls")).get(0));
	}

	@Test
	public void withEveryLayerOfTheAssetsServiceHiddenTheRegionQueryGoesToNoLayer() throws Exception {
		// Builds the site data here too, since JUnit does not fix test order and the query below
		// needs the TUtil service rows.
		MapTabSite.make();
		Connection c = MXServer.getMXServer().getDBConnection(null);
		// Selects the ASSET app's authorisations whose option names start with PLUSSL-TMAP-, the
		// TUtil service id and a dash.
		String hidden = " from APPLICATIONAUTH where APP = 'ASSET' and OPTIONNAME like (select 'PLUSSL-TMAP-' || PLUSSMAPSERVICEID"
				+ " || '-%' from PLUSSMAPSERVICE where SERVICENAME = 'TUtil')";
		try (Statement st = c.createStatement()) {
			// The rows are copied before they are deleted so the finally block can insert them
			// again; the commit lets the app's own connection see the deletion.
			st.execute("create table MT_HIDDEN_UTIL as select *" + hidden);
			st.execute("delete" + hidden);
			c.commit();
			try {
				AppInstance app = MapTabSite.open("ASSET");
				WebClientSession s = app.getWebClientSession();
				MapTabSite.goTo(app, "MT-P1");
				s.loadDialog("moveassets");
				GISDataBean map = MapTabSite.goToMap(s, "plussgotomap_movefilter");
				s.newRequest();
				s.fireEvent(map, "prepareQueryRegion", null);
				// With every layer of the service hidden, the region query is sent with an empty
				// list of final layers.
				assertEquals("[]", command(s).get("finalLayerUrls").toString());
			} finally {
				// Restores the authorisations and drops the copy, so later tests see them and the
				// table can be created again on the next run.
				st.execute("insert into APPLICATIONAUTH select * from MT_HIDDEN_UTIL");
				st.execute("drop table MT_HIDDEN_UTIL");
				c.commit();
			}
		}
	}

	@Test
	public void fromTheFeatureClassFieldTheMapEditsTheRecordsFeature() throws Exception {
		AppInstance app = MapTabSite.open("ASSET");
		WebClientSession s = app.getWebClientSession();
		MapTabSite.goTo(app, "MT-P2");
		GISDataBean map = MapTabSite.goToMap(s, "plussfc_gotomap");
		assertEquals("MT-P2", map.getParent().getMbo().getString("ASSETNUM"));
		JSONObject conf = config(map);
		assertEquals("lookupfeatureclass", conf.get("gisMode"));
		// In this mode the tool at index 9 is EditingTools; a change in tool order breaks this
		// index and the type check on the next line.
		JSONObject edit = (JSONObject) ((JSONObject) ((JSONArray) conf.get("tools")).get(9)).get("config");
		assertEquals("EditingTools", ((JSONObject) ((JSONArray) conf.get("tools")).get(9)).get("type"));
		assertEquals("TUtil", edit.get("mapServiceId"));
		assertEquals("MT-P2", ((JSONObject) edit.get("matchAttributes")).get("assetnum"));
	}
}
