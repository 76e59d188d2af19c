/*
 * Sets up two spatial tables, M5HYDRANTS holding a point and M5MAINS a line, registers them and
 * M5VALVES (which has no table) as GIS objects with SPATIAL_ relationships from WORKORDER and SR,
 * and starts a map service stub whose Water group lists only Hydrants and Mains. newMap adds an
 * unsaved map in PLUSSMNGR with one service at that stub and the given layers; save fires SAVE and
 * reports the first message as key and first parameter. One test checks which auto-create layers
 * SAVE accepts; the other checks that layer, service and map deletes each ask first.
 */
package psdi.pluss.webclient.beans.plussmngr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.stub.mapservice.MapServiceServer;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/** The map manager's save checks the auto-create layers (point layers of the map), and its deletes ask first. */
public class PlusSMapManagerBeanTest {

	/**
	 * Shared by all tests: started once before them and stopped after them.
	 */
	private static MapServiceServer maps;
	private final WebClientSession session = new WebClientSession(new UserInfo("MAXADMIN", "BEDFORD"));

	@BeforeClass
	public static void startMapServer() throws Exception {
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (Statement st = con.createStatement()) {
			// Shapes are stored as WKT text; POINT against LINESTRING is what the auto-create
			// check tells apart.
			st.executeUpdate("create table M5HYDRANTS (OBJECTID bigint, WONUM varchar(12), SHAPE varchar(4000))");
			st.executeUpdate("insert into M5HYDRANTS values (1, 'W1', 'POINT (10 20)')");
			st.executeUpdate("create table M5MAINS (OBJECTID bigint, WONUM varchar(12), SHAPE varchar(4000))");
			st.executeUpdate("insert into M5MAINS values (1, 'W2', 'LINESTRING (0 0, 10 20)')");
			// M5VALVES is registered but is neither a table nor a layer of the map service.
			st.executeUpdate("insert into PLUSSFEATUREOBJECT (PLUSSFEATUREOBJECTID, OBJECTNAME) values (next value for MAXSEQ, 'M5HYDRANTS'),"
					+ " (next value for MAXSEQ, 'M5MAINS'), (next value for MAXSEQ, 'M5VALVES')");
			for (String gis : new String[] { "M5HYDRANTS", "M5MAINS", "M5VALVES" }) {
				// Each object gets two relationships of the same name: from WORKORDER by wonum and
				// from SR by ticketid.
				st.executeUpdate("insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values ('SPATIAL_" + gis + "', 'WORKORDER', '"
						+ gis + "', 'wonum = :wonum'), ('SPATIAL_" + gis + "', 'SR', '" + gis + "', 'wonum = :ticketid')");
			}
		}
		// Committed so the web client sessions, reading through the server, see these rows.
		con.commit();
		// Port 0 lets the stub take a free port; url() then gives its actual address.
		maps = MapServiceServer.start(0, "mapservice /arcgis/rest/services/M5Water/MapServer\n  Water\n    Hydrants = M5HYDRANTS\n"
				+ "    Mains = M5MAINS\n");
	}

	@AfterClass
	public static void stopMapServer() {
		maps.stop();
	}

	/** A new map in the map manager with one service and its layers (id, object), the service and layer rows current. */
	private AppInstance newMap(String name, String[]... layers) throws Exception {
		AppInstance app = session.openApp("PLUSSMNGR");
		app.getAppBean().getMboSet().add().setValue("MAPNAME", name);
		// The new map is made current so that the mapservices bean works on its children.
		app.getAppBean().moveTo(0);
		DataBean services = app.getDataBean("mapservices");
		MboRemote service = services.getMboSet().add();
		service.setValue("SERVICENAME", "Water");
		service.setValue("URL", maps.url("/arcgis/rest/services/M5Water/MapServer"));
		// The new service is made current before layers are added, so each layer row belongs to
		// it.
		services.moveTo(0);
		for (String[] layer : layers) {
			MboRemote row = app.getDataBean("servicelayers").getMboSet().add();
			// Each layer array is {id, object name}, e.g. {"1", "M5HYDRANTS"}.
			row.setValue("ID", layer[0]);
			row.setValue("OBJECTNAME", layer[1]);
		}
		return app;
	}

	private String save(AppInstance app) {
		// Cleared so that only this save's messages are looked at; null then means the save raised
		// nothing.
		session.getMessageBoxes().clear();
		session.fireEvent(app.getAppBean(), "SAVE", null);
		if (session.getMessageBoxes().isEmpty()) {
			return null;
		}
		MXException e = session.getMessageBoxes().get(0);
		// Gives e.g. "not_point_autocreate_fc_workorderid M5MAINS"; the message is expected to
		// carry at least one parameter.
		return e.getErrorKey() + " " + e.getParameters()[0];
	}

	/**
	 * Reads the first column of the first row, meant for single-row count queries.
	 */
	private static int count(String sql) throws Exception {
		try (Statement st = MXServer.getMXServer().getDBConnection(null).createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void saveAcceptsOnlyPointLayersOfTheMapForAutoCreate() throws Exception {
		AppInstance app = newMap("M5SAVE", new String[] { "1", "M5HYDRANTS" }, new String[] { "2", "M5MAINS" });
		DataBean manager = app.getAppBean();
		manager.setValue("AUTOCREATEWOFC", "M5MAINS");
		// M5MAINS is a line layer, so it is refused as the work order auto-create layer.
		assertEquals("not_point_autocreate_fc_workorderid M5MAINS", save(app));
		manager.setValue("AUTOCREATEWOFC", "M5HYDRANTS");
		manager.setValue("AUTOCREATESRFC", "M5VALVES");
		// M5VALVES is registered but not a layer of this map, so it is refused for service
		// requests.
		assertEquals("not_mapped_autocreate_fc_ticketuid M5VALVES", save(app));
		manager.setValue("AUTOCREATESRFC", "M5HYDRANTS");
		// With hydrants for both the save passes, and the database holds the saved map.
		assertNull(save(app));
		assertEquals(1, count("select count(*) from PLUSSMAPMANAGER where MAPNAME = 'M5SAVE' and AUTOCREATESRFC = 'M5HYDRANTS'"));
	}

	@Test
	public void deletesOfMapServiceAndLayerAskFirst() throws Exception {
		AppInstance app = newMap("M5DEL", new String[] { "1", "M5HYDRANTS" });
		app.getAppBean().setValue("AUTOCREATEWOFC", "M5HYDRANTS"); // the delete still deletes a map with an auto-create layer
		assertNull(save(app));
		// Each pair is a bean id and the question key its row delete asks; layers come before the
		// service.
		String[][] tables = { { "servicelayers", "confirm_delete" }, { "mapservices", "confirm_delete_child" } };
		for (String[] table : tables) {
			DataBean bean = app.getDataBean(table[0]);
			session.fireEvent(bean, "toggledeleterow", "0");
			assertEquals(table[1], session.getQuestion().getErrorKey());
			// Cancel leaves the row unmarked; the second toggle answered with OK marks it.
			session.answer(MXApplicationYesNoCancelException.CANCEL);
			assertFalse(bean.getMbo(0).toBeDeleted());
			session.fireEvent(bean, "toggledeleterow", "0");
			session.answer(MXApplicationYesNoCancelException.OK);
			assertTrue(bean.getMbo(0).toBeDeleted());
		}

		// Deleting the whole map asks to continue, then reports deleterecord.
		session.fireEvent(app.getAppBean(), "DELETE", null);
		assertEquals("deletecontinueid", session.getQuestion().getId());
		session.answer(MXApplicationYesNoCancelException.OK);
		assertEquals("deleterecord", session.getMessageBoxes().get(session.getMessageBoxes().size() - 1).getErrorKey());
		// Summing the three counts checks that the map, its service and its layer rows are all
		// gone.
		assertEquals(0, count("select count(*) from PLUSSMAPMANAGER where MAPNAME = 'M5DEL'")
				+ count("select count(*) from PLUSSMAPSERVICE where MAPNAME = 'M5DEL'")
				+ count("select count(*) from PLUSSMAPSERVICELAYER where MAPNAME = 'M5DEL'"));
	}
}
