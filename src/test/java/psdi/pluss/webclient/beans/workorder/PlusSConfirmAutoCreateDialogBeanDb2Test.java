package psdi.pluss.webclient.beans.workorder;

import static org.junit.Assert.assertEquals;
import static psdi.pluss.webclient.beans.workorder.CreationSiteData.execute;
import static psdi.pluss.webclient.beans.workorder.CreationSiteData.rows;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * The auto-create dialog of the work order and service request applications places a point for each record
 * without a map feature at the centre of the features of the assets that locate it (read through the map service's
 * query, projected to the point class's coordinate system), labels, links and saves it. Records (site data in
 * CreationSiteData): P3W1 on asset C1; master P3W2 without an asset, its children P3W3 on C2 and P3W4 on C3; P3W5 on
 * nothing; P3W6 on C4, located by an area (a polygon); service request P3S1 on C1.
 */
public class PlusSConfirmAutoCreateDialogBeanDb2Test {

	private final WebClientSession session = new WebClientSession(CreationSiteData.user());

	@BeforeClass
	public static void records() throws Exception {
		CreationSiteData.make();
		execute("insert into WORKORDER (WORKORDERID, WONUM, ASSETNUM, PARENT, HASCHILDREN, SITEID, ORGID) select next value for MAXSEQ,"
				+ " W, A, P, H, 'CSITE', 'CORG' from (values ('P3W1', 'C1', null, 0), ('P3W2', null, null, 1), ('P3W3', 'C2', 'P3W2', 0),"
				+ " ('P3W4', 'C3', 'P3W2', 0), ('P3W5', null, null, 0), ('P3W6', 'C4', null, 0)) T(W, A, P, H)");
		execute("insert into SR (TICKETUID, TICKETID, ASSETNUM, SITEID, ORGID) values (next value for MAXSEQ, 'P3S1', 'C1', 'CSITE', 'CORG')");
	}

	/** The app's list with the records of the filter, those given selected, and the messages shown so far cleared. */
	private AppInstance list(String app, String where, String key, String... selected) throws Exception {
		AppInstance instance = session.openApp(app);
		DataBean bean = instance.getAppBean();
		bean.setUserWhere(where);
		bean.reset();
		MboSetRemote set = bean.getMboSet();
		for (int i = 0; set.getMbo(i) != null; i++) {
			if (Arrays.asList(selected).contains(set.getMbo(i).getString(key))) {
				set.select(i);
			}
		}
		session.getMessageBoxes().clear();
		return instance;
	}

	/** Loads the dialog and presses OK: the messages shown. */
	private String autoCreate() throws Exception {
		DataBean dialog = session.loadDialog("plussacrea");
		session.fireEvent(dialog, "execute", null);
		StringBuilder shown = new StringBuilder();
		for (MXException e : session.getMessageBoxes()) {
			shown.append(e.getMessage());
		}
		return shown.toString();
	}

	@Test
	public void pointsForTheSelectedWorkOrders() throws Exception {
		list("WOTRACK", "WONUM like 'P3W%'", "WONUM", "P3W1", "P3W2", "P3W5", "P3W6");
		DataBean dialog = session.loadDialog("plussacrea");
		assertEquals("This action will be applied to 4 records. Continue?", session.findControl("PLUSSACREA_1_text").getProperty("label"));
		session.fireEvent(dialog, "execute", null);
		// P3W5 has nothing that locates it: the others are placed and saved all the same
		assertEquals("No map feature was placed for the work orders P3W5: they are linked already, or neither they nor their children"
				+ " are located.", session.getMessageBoxes().get(0).getMessage());
		// at pole 1; at the middle of poles 2 and 3, which locate the master's children; at the area's centre as the
		// vertices (20 0), (20 8), (28 8), (28 0), (20 0) are halved in turn, once the polygon is projected as a polygon
		assertEquals("P3W1|M(P3W1)|POINT@81(10 20,10 20) P3W2|M(P3W2)|POINT@81(13 21,13 21) P3W6|M(P3W6)|POINT@81(23 1.5,23 1.5)",
				rows("select WONUM, LABEL, SHAPE from CWOPT where WONUM like 'P3W%' order by WONUM"));
		assertEquals("P3W1|CWOPT|1 P3W2|CWOPT|1 P3W5|null|0 P3W6|CWOPT|1",
				rows("select WONUM, PLUSSFEATURECLASS, PLUSSISGIS from WORKORDER where WONUM in ('P3W1', 'P3W2', 'P3W5', 'P3W6')"
						+ " order by WONUM"));
	}

	/** On the record's tab: the map names no class for service requests, then it does, then the request has its point. */
	@Test
	public void serviceRequestOnItsTab() throws Exception {
		list("SR", "TICKETID = 'P3S1'", "TICKETID").setCurrentTab("main");
		assertEquals("The map names no feature class for the map features of service requests.", autoCreate());

		execute("update PLUSSMAPMANAGER set AUTOCREATESRFC = 'CSRPT', AUTOCREATESRLABEL = 'LABEL' where MAPNAME = 'CMAP'");
		session.getMessageBoxes().clear();
		assertEquals("", autoCreate());
		assertEquals("P3S1|P3S1|POINT@81(10 20,10 20)", rows("select TICKETID, LABEL, SHAPE from CSRPT"));
		assertEquals("CSRPT|1", rows("select PLUSSFEATURECLASS, PLUSSISGIS from SR where TICKETID = 'P3S1'"));

		session.getMessageBoxes().clear();
		assertEquals("No map feature was placed for service request P3S1: it is linked already, or it is not located.", autoCreate());
	}

	/** A map service that writes whole coordinates as whole numbers: a point and an area as above give the same points. */
	@Test
	public void wholeNumberCoordinates() throws Exception {
		HttpServer whole = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		whole.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			boolean point = exchange.getRequestURI().getPath().endsWith("/0/query");
			byte[] reply = ("{\"geometryType\":\"esriGeometryPo" + (point ? "int" : "lygon") + "\",\"spatialReference\":{\"wkid\":4326},"
					+ "\"features\":[{\"attributes\":{\"OBJECTID\":1},\"geometry\":"
					+ (point ? "{\"x\":10,\"y\":20}" : "{\"rings\":[[[20,0],[20,8],[28,8],[28,0],[20,0]]]}") + "}]}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		whole.start();
		String where = " where MAPNAME = 'CMAP' and SERVICENAME = 'Poles'";
		String url = rows("select URL from PLUSSMAPSERVICE" + where);
		try {
			execute("update PLUSSMAPSERVICE set URL = ?" + where, "http://127.0.0.1:" + whole.getAddress().getPort() + "/poles");
			execute("insert into WORKORDER (WORKORDERID, WONUM, ASSETNUM, HASCHILDREN, SITEID, ORGID) select next value for MAXSEQ, W, A, 0,"
					+ " 'CSITE', 'CORG' from (values ('P3N1', 'C1'), ('P3N2', 'C4')) T(W, A)");
			list("WOTRACK", "WONUM in ('P3N1', 'P3N2')", "WONUM");
			assertEquals("", autoCreate());
			assertEquals("P3N1|M(P3N1)|POINT@81(10 20,10 20) P3N2|M(P3N2)|POINT@81(23 1.5,23 1.5)",
					rows("select WONUM, LABEL, SHAPE from CWOPT where WONUM in ('P3N1', 'P3N2') order by WONUM"));
		} finally {
			execute("update PLUSSMAPSERVICE set URL = ?" + where, url);
			whole.stop(0);
		}
	}
}
