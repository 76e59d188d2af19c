/*
 * Runs the PLUSSMNGR application against a local map service server whose layer tree is defined
 * once for the class. A new map gets one service, and the selectmaplayers event opens a dialog
 * listing that service's leaf layers with their group paths. Executing the dialog copies the
 * selected rows into the service's PLUSSMAPSERVICELAYER set, which the app's SAVE stores. Choosing
 * an already copied layer again raises a duplicate question and adds no row. A URL that gives no
 * layers shows an error and opens no dialog.
 */
package psdi.pluss.gis.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.stub.mapservice.MapServiceServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/** The map manager's layer dialog lists a service's leaf layers and copies the chosen ones to the service. */
public class MapServiceLayerDialogBeanTest {

	private static MapServiceServer maps;
	private final WebClientSession session = new WebClientSession(new UserInfo("MAXADMIN", "BEDFORD"));

	@BeforeClass
	public static void startMapServer() throws Exception {
		// Indentation nests the groups, and a line with = names a leaf layer and its table. The
		// three leaves are expected with ids 2, 3 and 4, and the two groups are not listed.
		maps = MapServiceServer.start(0, "mapservice /arcgis/rest/services/M3City/MapServer\n" + "  Utilities\n" + "    Electric\n"
				+ "      Poles = M3POLES\n" + "    Water mains = M3MAINS\n" + "  Parcels = M3PARCELS\n");
	}

	@AfterClass
	public static void stopMapServer() {
		maps.stop();
	}

	/** Opens the map manager on a new map with one service of this URL; returns the services table's bean. */
	private DataBean newService(AppInstance app, String map, String url) throws Exception {
		// The map and its service stay unsaved until the app's SAVE.
		app.getAppBean().getMboSet().add().setValue("MAPNAME", map);
		app.getAppBean().moveTo(0);
		DataBean services = app.getDataBean("mapservices");
		MboRemote service = services.getMboSet().add();
		service.setValue("SERVICENAME", map + " utilities");
		service.setValue("URL", url);
		return services;
	}

	private static List<String> rows(MboSetRemote set, String... attributes) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Walks the set until getMbo returns null and joins each row's attributes with |. The rows
		// are then sorted, so comparisons do not depend on set order.
		for (int i = 0; set.getMbo(i) != null; i++) {
			StringBuilder row = new StringBuilder();
			for (String attribute : attributes) {
				row.append(row.length() > 0 ? "|" : "").append(set.getMbo(i).getString(attribute));
			}
			rows.add(row.toString());
		}
		java.util.Collections.sort(rows);
		return rows;
	}

	@Test
	public void listsLeafLayersWithTheirGroupsAndCopiesTheChosenOnes() throws Exception {
		AppInstance app = session.openApp("PLUSSMNGR");
		DataBean services = newService(app, "M3CITY", maps.url("/arcgis/rest/services/M3City/MapServer"));
		session.fireEvent(services, "selectmaplayers", null);
		DataBean dialog = app.getDataBean("selectmaplayers");
		assertEquals("Select Layers for M3CITY utilities", app.findControl("selectlayers").getProperty("label"));
		MboSetRemote layers = dialog.getMboSet();
		// LAYERGROUP lists each enclosing group followed by /, and is empty for a top-level layer.
		assertEquals(java.util.Arrays.asList("2|Utilities/Electric/|Poles", "3|Utilities/|Water mains", "4||Parcels"),
				rows(layers, "LAYERID", "LAYERGROUP", "LAYERNAME"));
		// Selects Poles and Parcels only.
		for (int i = 0; layers.getMbo(i) != null; i++) {
			if (!layers.getMbo(i).getString("LAYERNAME").equals("Water mains")) {
				layers.select(i);
			}
		}
		session.fireEvent(dialog, "execute", null);
		assertTrue(app.getOpenDialogs().isEmpty());
		session.fireEvent(app.getAppBean(), "SAVE", null);
		assertTrue(session.getMessageBoxes().isEmpty());

		MboSetRemote saved = app.getAppBean().getMbo().getMboSet("PLUSSMAPSERVICELAYER");
		// Reset rereads the relationship after the save.
		saved.reset();
		// The saved ID is the dialog's LAYERID, and the saved LAYERNAME joins the group path with
		// the name.
		assertEquals(java.util.Arrays.asList("2|Utilities/Electric/Poles", "4|Parcels"), rows(saved, "ID", "LAYERNAME"));

		// the same layer again: the duplicate question, and no second row
		session.fireEvent(services, "selectmaplayers", null);
		MboSetRemote again = app.getDataBean("selectmaplayers").getMboSet();
		for (int i = 0; again.getMbo(i) != null; i++) {
			if (again.getMbo(i).getString("LAYERID").equals("4")) {
				again.select(i);
			}
		}
		session.fireEvent(app.getDataBean("selectmaplayers"), "execute", null);
		assertEquals("addlayersid", session.getQuestion().getId());
		assertEquals("duplicatekeyInBaseTable", session.getQuestion().getErrorKey());
		assertTrue(session.getUserInfo().isInteractive());
		// The question is left unanswered, and the set still holds 2 rows.
		assertEquals(2, services.getMbo().getMboSet("PLUSSMAPSERVICELAYER").count());
	}

	@Test
	public void aServiceURLThatGivesNoLayersIsRefused() throws Exception {
		AppInstance app = session.openApp("PLUSSMNGR");
		// One path the server does not describe, and one localhost port with nothing expected to
		// listen; both must give the same message.
		String[] urls = { maps.url("/arcgis/rest/services/M3Nothing/MapServer"), "http://localhost:1/arcgis/rest/services/M3City/MapServer" };
		for (String url : urls) {
			DataBean services = newService(app, "M3BAD", url);
			// Cleared each round, so get(0) is this URL's message.
			session.getMessageBoxes().clear();
			session.fireEvent(services, "selectmaplayers", null);
			MXException shown = session.getMessageBoxes().get(0);
			assertEquals(url, "The map service URL is not valid.", shown.getMessage());
			assertTrue(app.getOpenDialogs().isEmpty());
			// Drops the unsaved map before the next URL's map is added.
			app.getAppBean().getMboSet().reset();
		}
	}
}
