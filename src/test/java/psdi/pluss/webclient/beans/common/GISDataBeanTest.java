/*
 * Drives the map tab's bean through the events the map page sends. Each test builds the request
 * parameters, fires the named event at the bean from MapTabSite, and then reads back what changed:
 * the JSON command the bean left in the request, the message boxes the session collects, the app's
 * current record and list, and GIS table rows read straight from the database. Every test opens
 * its app in a new session on the site data that MapTabSite makes once, so links and unlinks made
 * here stay in that shared data. A test that changes system variables puts the old values back in
 * a finally block.
 */
package psdi.pluss.webclient.beans.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static psdi.pluss.webclient.beans.common.MapTabSite.command;
import static psdi.pluss.webclient.beans.common.MapTabSite.subOperations;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.TreeSet;

import org.junit.Test;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/** The map tab's answers to the map page's events, as the host passes them on. */
public class GISDataBeanTest {

	/**
	 * Several field names or values travel in one request parameter joined by SEP and pair up by
	 * position, so FIELDS "ASSETNUM{separator}SITEID" goes with VALUES "MT-P2{separator}TSITE".
	 */
	static final String SEP = "{separator}";

	/** A new request of the map page with these parameters (name, value, name, value...). */
	static void request(WebClientSession s, String... parameters) {
		// Starting a new request first keeps an earlier event's parameters from carrying over. The
		// parameters are read in pairs, so an odd count fails on the last index with
		// ArrayIndexOutOfBoundsException.
		s.newRequest();
		for (int i = 0; i < parameters.length; i += 2) {
			s.setRequestParameter(parameters[i], parameters[i + 1]);
		}
	}

	/**
	 * Commands carry their arguments under "params", and a subOperations entry has the same shape,
	 * so this helper reads both.
	 */
	static JSONObject params(JSONObject command) {
		return (JSONObject) command.get("params");
	}

	/**
	 * Joins group and key, for example "plussgis#already_linked", so that one assert checks both.
	 */
	static String message(MXException e) {
		return e.getErrorGroup() + "#" + e.getErrorKey();
	}

	/** A column of the GIS table's row, read from the database. */
	static String gis(String table, int objectId, String column) throws Exception {
		// Table and column are concatenated into the SQL, so they must be plain names. The result
		// of rs.next() is not checked, so a missing row makes getString throw. A row whose column
		// is SQL NULL gives null, which the unlink test relies on.
		try (Statement st = MXServer.getMXServer().getDBConnection(null).createStatement();
				ResultSet rs = st.executeQuery("select " + column + " from " + table + " where OBJECTID = " + objectId)) {
			rs.next();
			return rs.getString(1);
		}
	}

	static MboRemote asset(String assetnum) throws Exception {
		// A new set is queried on each call, so the values come from the database as they stand
		// after the event. getMbo(0) gives null when no asset has that number.
		MboSetRemote set = MXServer.getMXServer().getMboSet("ASSET", MapTabSite.user());
		set.setWhere("assetnum = '" + assetnum + "'");
		set.reset();
		return set.getMbo(0);
	}

	@Test
	public void theMapShowsTheCurrentRecordOrClearsItAsTheRecordChanges() throws Exception {
		AppInstance app = MapTabSite.open("ASSET");
		WebClientSession s = app.getWebClientSession();
		// MT-P3 is linked to no pole, so moving to it only clears what the map shows.
		MapTabSite.goTo(app, "MT-P3");
		assertEquals("clearCurrentlyShown", command(s).get("operation"));
		MapTabSite.goTo(app, "MT-P2");
		// MT-P2 is linked to pole 2, so the command names TUtil layer 0 on the map-service
		// replacement and the attributes that match that pole.
		JSONObject show = params(command(s));
		assertEquals(MapTabSite.server.url("/arcgis/rest/services/TUtil/MapServer/0"), ((JSONArray) show.get("layers")).get(0));
		assertEquals("MT-P2", ((JSONObject) show.get("matchAttributes")).get("assetnum"));
		assertEquals("TSITE", ((JSONObject) show.get("matchAttributes")).get("siteid"));
		assertEquals(Boolean.FALSE, show.get("isAutolocate"));
		// Moving to the record that is already current leaves no command in the request.
		MapTabSite.goTo(app, "MT-P2");
		assertNull("the same record again sends nothing", command(s));
	}

	@Test
	public void aClickedFeatureOrAutolocatedRecordBecomesTheCurrentRecord() throws Exception {
		AppInstance app = MapTabSite.open("ASSET");
		WebClientSession s = app.getWebClientSession();
		GISDataBean map = MapTabSite.map(app);
		// The feature's FIELDS and VALUES pair by position: ASSETNUM=MT-P2 and SITEID=TSITE.
		// setAsCurrent makes that asset current and answers with showCurrent.
		request(s, "SERVICE", "TUtil", "LAYER", "0", "FIELDS", "ASSETNUM" + SEP + "SITEID", "VALUES", "MT-P2" + SEP + "TSITE");
		s.fireEvent(map, "setAsCurrent", null);
		assertEquals("MT-P2", app.getAppBean().getMbo().getString("ASSETNUM"));
		assertEquals("showCurrent", command(s).get("operation"));
		// The autolocated data arrives HTML-escaped, with &quot; for each quote. It names the
		// object, fields and values of the record to make current, here asset MT-P1.
		request(s, "isAutolocated", "true", "autolocatedData", "{&quot;maximoEntity&quot;:&quot;ASSET&quot;,"
				+ "&quot;maximoFields&quot;:[&quot;ASSETNUM&quot;],&quot;maximoValues&quot;:[&quot;MT-P1&quot;]}");
		s.fireEvent(map, "autolocateSetAsCurrent", null);
		assertEquals("MT-P1", app.getAppBean().getMbo().getString("ASSETNUM"));
		// a field the relationship does not map, or a value no record has, gives no record
		request(s, "SERVICE", "TUtil", "LAYER", "0", "FIELDS", "OBJECTID", "VALUES", "1");
		// getSelectedMapFeature is called straight after the request, with no event fired.
		assertNull(map.getSelectedMapFeature());
		request(s, "SERVICE", "TUtil", "LAYER", "0", "FIELDS", "ASSETNUM", "VALUES", "MT-NONE");
		assertNull(map.getSelectedMapFeature());
	}

	@Test
	public void showRelatedQueriesTheLayersOfTheLinkedRecordsRelatedToTheFeature() throws Exception {
		AppInstance app = MapTabSite.open("ASSET");
		WebClientSession s = app.getWebClientSession();
		GISDataBean map = MapTabSite.map(app);
		request(s, "SERVICE", "TUtil", "LAYER", "0", "FIELDS", "ASSETNUM" + SEP + "SITEID", "VALUES", "MT-P1" + SEP + "TSITE",
				"LABEL", "Pole one");
		// The answer is an operationResult whose first sub-operation carries a label built from
		// LABEL and one query per layer of linked related records. For MT-P1 that is work order
		// MT-W1 in TWork layer 0.
		s.fireEvent(map, "showRelated", null);
		JSONObject results = params((JSONObject) subOperations(s).get(0));
		assertEquals("Records related to Pole one", results.get("resultsLabel"));
		JSONObject query = (JSONObject) ((JSONArray) results.get("queries")).get(0);
		assertEquals(MapTabSite.server.url("/arcgis/rest/services/TWork/MapServer/0"), query.get("layerUrl"));
		assertEquals("TWork", query.get("serviceId"));
		assertEquals("0", query.get("layerId"));
		// The regex accepts the two AND-joined conditions in either order.
		assertTrue(query.get("query").toString(), query.get("query").toString().matches("\\((wonum = 'MT-W1'|siteid = 'TSITE')"
				+ " AND (wonum = 'MT-W1'|siteid = 'TSITE')\\)"));
		assertTrue(((JSONArray) query.get("outputFields")).containsAll(java.util.Arrays.asList("WONUM", "OBJECTID")));
		// a feature whose related records are not linked gives no query; a feature without record no command
		request(s, "SERVICE", "TUtil", "LAYER", "0", "FIELDS", "ASSETNUM", "VALUES", "MT-P2", "LABEL", "Pole two");
		s.fireEvent(map, "showRelated", null);
		assertEquals(0, ((JSONArray) params((JSONObject) subOperations(s).get(0)).get("queries")).size());
		request(s, "SERVICE", "TUtil", "LAYER", "0", "FIELDS", "ASSETNUM", "VALUES", "MT-NONE");
		s.fireEvent(map, "showRelated", null);
		assertNull(command(s));
	}

	@Test
	public void linkItLinksTheCurrentRecordAndTheFeatureOnBothSides() throws Exception {
		AppInstance app = MapTabSite.open("ASSET");
		WebClientSession s = app.getWebClientSession();
		GISDataBean map = MapTabSite.map(app);
		MapTabSite.goTo(app, "MT-P6");
		// TPOLE has no row 99, so linkIt returns -1 and shows no_linkable_entity_found.
		request(s, "OBJECTID", "99", "LAYERID", "0", "MAPSERVICENAME", "TUtil");
		assertEquals(-1, s.fireEvent(map, "linkIt", null));
		assertEquals("plussgis#no_linkable_entity_found", message(s.getMessageBoxes().get(0)));
		// Pole 6 and MT-P6 are both free, so the link writes both sides and the event returns 2.
		// The asset gets feature class TPOLE and PLUSSISGIS, and the pole row gets the asset
		// number and MXASSETUID.
		request(s, "OBJECTID", "6", "LAYERID", "0", "MAPSERVICENAME", "TUtil");
		assertEquals(2, s.fireEvent(map, "linkIt", null));
		MboRemote p6 = asset("MT-P6");
		assertEquals("TPOLE", p6.getString("PLUSSFEATURECLASS"));
		assertTrue(p6.getBoolean("PLUSSISGIS"));
		assertEquals("MT-P6", gis("TPOLE", 6, "ASSETNUM"));
		assertEquals(p6.getString("ASSETUID"), gis("TPOLE", 6, "MXASSETUID"));
		// The first sub-operation shows the newly linked record on the map.
		JSONObject show = (JSONObject) subOperations(s).get(0);
		assertEquals("MT-P6", ((JSONObject) params(show).get("matchAttributes")).get("assetnum"));
		// The same request again fails because MT-P6 is now linked. Message boxes accumulate, so
		// this one is at index 1, and its first parameter names the object ASSET.
		assertEquals(-1, s.fireEvent(map, "linkIt", null));
		MXException linked = s.getMessageBoxes().get(1);
		assertEquals("plussgis#already_linked", message(linked));
		assertEquals("ASSET", linked.getParameters()[0]);
	}

	@Test
	public void unLinkItClearsBothSidesAndNamesAnotherRecordItUnlinked() throws Exception {
		AppInstance app = MapTabSite.open("ASSET");
		WebClientSession s = app.getWebClientSession();
		GISDataBean map = MapTabSite.map(app);
		MapTabSite.goTo(app, "MT-P4");
		request(s, "OBJECTID", "4", "LAYERID", "0", "MAPSERVICENAME", "TUtil");
		// MT-P4 is current and linked to pole 4, so unlinking clears the map's display, the
		// asset's feature class and the pole's ASSETNUM.
		assertEquals(2, s.fireEvent(map, "unLinkIt", null));
		assertEquals("clearCurrentlyShown", ((JSONObject) subOperations(s).get(0)).get("operation"));
		assertEquals("", asset("MT-P4").getString("PLUSSFEATURECLASS"));
		assertNull(gis("TPOLE", 4, "ASSETNUM"));
		// Pole 5 belongs to MT-P5, not to the current record. Both sides are still cleared, and a
		// link_removed message names that record by object and "ASSET " plus its unique id.
		request(s, "OBJECTID", "5", "LAYERID", "0", "MAPSERVICENAME", "TUtil");
		assertEquals(2, s.fireEvent(map, "unLinkIt", null));
		JSONObject said = params((JSONObject) subOperations(s).get(0));
		assertEquals("link_removed", said.get("MessageKey"));
		MboRemote p5 = asset("MT-P5");
		assertEquals("[\"ASSET\",\"ASSET " + p5.getUniqueIDValue() + "\"]", said.get("MessageParams").toString());
		assertEquals("", p5.getString("PLUSSFEATURECLASS"));
		assertNull(gis("TPOLE", 5, "ASSETNUM"));
		// Without OBJECTID there is no feature to unlink, so the event returns 1 with
		// failed_to_delink.
		request(s, "LAYERID", "0", "MAPSERVICENAME", "TUtil");
		assertEquals(1, s.fireEvent(map, "unLinkIt", null));
		assertEquals("plussgis#failed_to_delink", message(s.getMessageBoxes().get(0)));
		// free pole 3 is linked to no record, so none is unlinked
		request(s, "OBJECTID", "3", "LAYERID", "0", "MAPSERVICENAME", "TUtil");
		assertEquals(1, s.fireEvent(map, "unLinkIt", null));
		assertEquals("plussgis#failed_to_delink", message(s.getMessageBoxes().get(1)));
	}

	@Test
	public void theListGoesToTheMapUpToPlusSGisMax() throws Exception {
		AppInstance app = MapTabSite.open("WOTRACK");
		WebClientSession s = app.getWebClientSession();
		GISDataBean map = MapTabSite.map(app);
		// The values setVar returns are kept so that finally can restore them even when an assert
		// fails. With autolocate off and a limit of 3, only linked work orders become features, so
		// of MT-W1 to MT-W3 only MT-W1 is sent.
		String autolocate = MapTabSite.setVar("PLUSSAUTOLOCATE", "0"), max = MapTabSite.setVar("PLUSSGISMAX", "3");
		try {
			request(s);
			s.fireEvent(map, "processGetMXListAction", null);
			JSONArray ops = subOperations(s);
			assertEquals(1, ops.size());
			JSONArray features = (JSONArray) params((JSONObject) ops.get(0)).get("features");
			assertEquals("MT-W1", ((JSONObject) params((JSONObject) features.get(0)).get("matchAttributes")).get("wonum"));
			assertEquals(1, features.size());
			// With autolocate on, MT-W2 is added as an autolocate feature. MT-W3, which has no
			// asset and no address, is left out and reported in a second sub-operation.
			MapTabSite.setVar("PLUSSAUTOLOCATE", "1");
			s.fireEvent(map, "processGetMXListAction", null);
			ops = subOperations(s);
			features = (JSONArray) params((JSONObject) ops.get(0)).get("features");
			assertEquals(2, features.size());
			assertEquals("MT-W2", params((JSONObject) features.get(1)).get("autolocateEntityNum"));
			assertEquals("no_autolocate_feature_workorderid", params((JSONObject) ops.get(1)).get("MessageKey"));
			// A limit of 2 is below the 3 records in the list, so the only answer is
			// exceedplusgismax with the count 3 and the limit 2 as parameters.
			MapTabSite.setVar("PLUSSGISMAX", "2");
			s.fireEvent(map, "processGetMXListAction", null);
			JSONObject exceeded = params(command(s));
			assertEquals("exceedplusgismax", exceeded.get("MessageKey"));
			assertEquals("[\"3\",\"2\"]", exceeded.get("MessageParams").toString());
		} finally {
			MapTabSite.setVar("PLUSSAUTOLOCATE", autolocate);
			MapTabSite.setVar("PLUSSGISMAX", max);
		}
	}

	/**
	 * A TreeSet sorts the keys, so the string compare does not depend on list order. The loop runs
	 * until getMbo returns null.
	 */
	static TreeSet<String> list(AppInstance app) throws Exception {
		TreeSet<String> keys = new TreeSet<String>();
		MboSetRemote set = app.getAppBean().getMboSet();
		for (int i = 0; set.getMbo(i) != null; i++) {
			keys.add(set.getMbo(i).getString("ASSETNUM"));
		}
		return keys;
	}

	@Test
	public void aMapSelectionReplacesOrMergesWithTheList() throws Exception {
		AppInstance app = MapTabSite.open("ASSET");
		WebClientSession s = app.getWebClientSession();
		GISDataBean map = MapTabSite.map(app);
		// Replacing sets the list to the records behind the picked items. Pole 1 gives MT-P1
		// through its link, and the AUTOLOCATE item finds MT-P3 by its fields and values. The app
		// then moves to the results tab.
		request(s, "replaceListItems", "true", "resultList", "{\"resultList\":[{\"OBJECTID\":1,\"LAYERID\":\"0\","
				+ "\"MAPSERVICENAME\":\"TUtil\"},{\"AUTOLOCATE\":\"true\",\"MAXIMOFIELDS\":[\"ASSETNUM\"],\"MAXIMOVALUES\":[\"MT-P3\"]}]}");
		s.fireEvent(map, "processUpdateMXListAction", null);
		assertEquals("[MT-P1, MT-P3]", list(app).toString());
		assertEquals("results", app.getCurrentTab());
		// replaceListItems false merges pole 2's record MT-P2 into the list already there.
		request(s, "replaceListItems", "false", "resultList", "{\"resultList\":[{\"OBJECTID\":2,\"LAYERID\":\"0\","
				+ "\"MAPSERVICENAME\":\"TUtil\"}]}");
		s.fireEvent(map, "processUpdateMXListAction", null);
		assertEquals("[MT-P1, MT-P2, MT-P3]", list(app).toString());
		// free pole 3 (linked to no record), nothing picked, or a field that is no attribute name
		request(s, "replaceListItems", "true", "resultList", "{\"resultList\":[{\"OBJECTID\":3,\"LAYERID\":\"0\","
				+ "\"MAPSERVICENAME\":\"TUtil\"}]}");
		s.fireEvent(map, "processUpdateMXListAction", null);
		// a feature whose GIS record is gone, or whose object is linked to no asset, is passed over like a free one
		request(s, "replaceListItems", "true", "resultList", "{\"resultList\":[{\"OBJECTID\":99,\"LAYERID\":\"0\","
				+ "\"MAPSERVICENAME\":\"TUtil\"},{\"OBJECTID\":1,\"LAYERID\":\"0\",\"MAPSERVICENAME\":\"TWork\"}]}");
		// The event returns 1 for these items.
		assertEquals(1, s.fireEvent(map, "processUpdateMXListAction", null));
		// An empty result list gives no_results_to_merge_found when merging and no_results_found
		// when replacing.
		request(s, "replaceListItems", "false", "resultList", "{\"resultList\":[]}");
		s.fireEvent(map, "processUpdateMXListAction", null);
		assertEquals("no_results_to_merge_found", params(command(s)).get("MessageKey"));
		request(s, "replaceListItems", "true", "resultList", "{\"resultList\":[]}");
		s.fireEvent(map, "processUpdateMXListAction", null);
		assertEquals("no_results_found", params(command(s)).get("MessageKey"));
		request(s, "replaceListItems", "true", "resultList",
				"{\"resultList\":[{\"AUTOLOCATE\":\"true\",\"MAXIMOFIELDS\":[\"1=1 OR A\"],\"MAXIMOVALUES\":[\"x\"]}]}");
		// The failing event returns -1, and the list of three records stays as it was.
		assertEquals(-1, s.fireEvent(map, "processUpdateMXListAction", null));
		assertEquals("system#unknownerror", message(s.getMessageBoxes().get(0)));
		assertEquals("[MT-P1, MT-P2, MT-P3]", list(app).toString());
	}

	@Test
	public void theLastExtentComesBackForTheSiteAndTheMapsMessagesAreShown() throws Exception {
		AppInstance app = MapTabSite.open("ASSET");
		WebClientSession s = app.getWebClientSession();
		GISDataBean map = MapTabSite.map(app);
		String extent = "{\"xmin\":0,\"ymin\":0,\"xmax\":4,\"ymax\":4}";
		// The extent arrives with quotes escaped as &quot;. Once saved, it becomes initialExtent
		// only for the site it was saved under, so after the switch to OTHERSITE it is absent.
		request(s, "LAST_EXTENT", extent.replace("\"", "&quot;"));
		s.fireEvent(map, "saveLastExtent", null);
		assertEquals(extent, JSONObject.parse(map.getMapConfiguration()).get("initialExtent"));
		map.setCurrentSiteID("OTHERSITE");
		assertNull(JSONObject.parse(map.getMapConfiguration()).get("initialExtent"));
		// gisMxMessage shows the message named by group and key, with the SEP-joined parameters
		// filled into its text.
		request(s, "ErrorGroup", "plussgis", "ErrorMessage", "link_removed", "ErrorMessageParameters", "ASSET" + SEP + "MT-P1");
		s.fireEvent(map, "gisMxMessage", null);
		MXException shown = s.getMessageBoxes().get(0);
		assertEquals("The map feature was unlinked from the ASSET record MT-P1.", shown.getMessage());
		// A request with no error parameters yields system#unknownerror.
		request(s);
		s.fireEvent(map, "gisMxMessage", null);
		assertEquals("system#unknownerror", message(s.getMessageBoxes().get(1)));
		// gisException reads the error from the bean's attributes rather than from the request,
		// and returns -1.
		map.setAttribute("ErrorGroup", "plussgis");
		map.setAttribute("ErrorMessage", "already_linked");
		map.setAttribute("ErrorMessageParameters", new String[] { "ASSET", "MT-P1" });
		assertEquals(-1, s.fireEvent(map, "gisException", null));
		assertEquals("The ASSET record MT-P1 is already linked to a map feature.", s.getMessageBoxes().get(2).getMessage());
		// The second firing shows a message with no parameters, so the parameters set above serve
		// one firing only.
		s.fireEvent(map, "gisException", null);
		assertEquals(0, s.getMessageBoxes().get(3).getParameters().length);
	}
}
