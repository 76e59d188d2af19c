/*
 * Attaches a drawn map to work order P5WO through the plussattachmap dialog, then checks the
 * written file and its DOCLINKS row. Class setup creates two WKT feature tables drawn by a local
 * map service server, three document types, the work order, map P5MAP with one service per map
 * path, and a small HTTP server for the picture marker. All of these are shared by the tests, and
 * the temporary folder is removed at the end. Each test opens the dialog in a new web client
 * session with a descriptor like the map page's, then executes or cancels it.
 */
package psdi.pluss.webclient.beans.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.stub.mapservice.MapServiceServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/** The attach-map dialog draws the map (service exports plus the drawn geometries) into a PNG or PDF document. */
public class AttachMapDocLinkBeanTest {

	/**
	 * Expected again as the DOCLINKS CHANGEDATE, so the link takes the work order's change date.
	 */
	private static final Timestamp CHANGED = Timestamp.valueOf("2024-03-01 08:30:00");
	private static MapServiceServer maps;
	/** The web application's server, serving the map page's 20x20 magenta marker image. */
	private static HttpServer web;
	/**
	 * Temporary folder used as the default path of P5MAPS; it also holds the blocker file and the
	 * fallback folder.
	 */
	private static File dir;
	private WebClientSession session;
	/**
	 * JUnit makes a new instance per test, so only a test that sets this passes it to the sessions
	 * it opens.
	 */
	private String serverURL;

	@BeforeClass
	public static void makeMapAndDocumentTypes() throws Exception {
		dir = Files.createTempDirectory("p5docs").toFile();
		File blocker = new File(dir, "blocker");
		// A plain file: the P5LOCKED path blocker/sub lies under it and cannot become a folder, so
		// writing there fails.
		blocker.createNewFile();
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (Statement st = con.createStatement()) {
			// Geometries as WKT text, for the service layers named in the tree below.
			st.execute("create table P5PARCELS (OBJECTID bigint, SHAPE varchar(500))");
			st.execute("insert into P5PARCELS values (1, 'POLYGON ((10 10, 60 10, 60 50, 10 50, 10 10))')");
			st.execute("create table P5MAINS (OBJECTID bigint, SHAPE varchar(500))");
			st.execute("insert into P5MAINS values (1, 'LINESTRING (0 70, 100 70)')");
		}
		try (PreparedStatement ps = con.prepareStatement("insert into DOCTYPES (DOCTYPE, DEFAULTFILEPATH, DOCTYPESID) values (?, ?, next value for MAXSEQ)")) {
			// P5NOPATH has a null path to exercise the server-wide fallback, and P5LOCKED has a
			// path under the blocker file.
			String[][] types = { { "P5MAPS", dir.getPath() }, { "P5NOPATH", null }, { "P5LOCKED", blocker.getPath() + "/sub" } };
			for (String[] t : types) {
				ps.setString(1, t[0]);
				ps.setString(2, t[1]);
				ps.executeUpdate();
			}
		}
		try (PreparedStatement ps = con.prepareStatement("insert into WORKORDER (WORKORDERID, WONUM, SITEID, STATUS, CHANGEDATE)"
				+ " values (next value for MAXSEQ, 'P5WO', 'BEDFORD', 'WAPPR', ?)")) {
			ps.setTimestamp(1, CHANGED);
			ps.executeUpdate();
		}
		con.commit();
		// Two services: Base with a Land group above Parcels, and Utilities with Mains.
		maps = MapServiceServer.start(0, "mapservice /p5/Base/MapServer\n  Land\n    Parcels = P5PARCELS\n"
				+ "mapservice /p5/Utilities/MapServer\n  Mains = P5MAINS\n");
		// the map's services, defined as a user does
		MboSetRemote mapSet = MXServer.getMXServer().getMboSet("PLUSSMAPMANAGER", new UserInfo("MAXADMIN", "BEDFORD"));
		MboRemote map = mapSet.add();
		map.setValue("MAPNAME", "P5MAP");
		for (String name : new String[] { "Base", "Utilities" }) {
			MboRemote service = map.getMboSet("PLUSSMAPSERVICE").add();
			service.setValue("SERVICENAME", name);
			service.setValue("URL", maps.url("/p5/" + name + "/MapServer"));
		}
		mapSet.save();
		// Port 0 lets the system pick a free port, which is read back later through getAddress.
		web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		web.createContext("/maximo/webclient/images/pin.png", exchange -> {
			BufferedImage pin = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = pin.getGraphics();
			g.setColor(java.awt.Color.MAGENTA);
			g.fillRect(0, 0, 20, 20);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(pin, "png", png);
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		web.start();
	}

	@AfterClass
	public static void stopMapServerAndRemoveFiles() throws Exception {
		maps.stop();
		web.stop(0);
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
			// Reverse path order puts each entry before its folder, so every folder is empty by
			// the time it is deleted.
			files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	/**
	 * The map's image descriptor as the map page sends it: HTML-entity encoded, the extent a quoted object. Two layers (parcels
	 * at full opacity, mains at half) of the map's services, four geometries (polygon, dashed polyline, circle, square), a text
	 * label and two picture markers of the web application's server, one relative to its base, one an absolute path.
	 */
	private static String descriptor(String exportType) {
		// 400x300 pixels over a 100 by 75 extent gives 4 pixels per unit, and pixel y counts down
		// from the top. For example, the point 80,20 lands at 320,220, where the circle check
		// looks.
		String json = "{'exportType':'" + exportType + "','width':400,'height':300,'referenceURL':'http://localhost:"
				+ web.getAddress().getPort() + "/maximo/webclient/',"
				+ "'extent':'{\\'xmin\\':0.0,\\'ymin\\':0.0,\\'xmax\\':100.0,\\'ymax\\':75.0}','layers':["
				+ "{'url':'" + maps.url("/p5/Base/MapServer") + "','layers':'show:1','format':'png','opacity':1},"
				+ "{'url':'" + maps.url("/p5/Utilities/MapServer") + "','layers':'show:0','format':'png','opacity':0.5}],"
				+ "'geometries':[{'geometry':{'type':'polygon','coords':[[[70.0,40.0],[95.0,40.0],[95.0,60.0],[70.0,60.0],[70.0,40.0]]]},"
				+ "'symbol':{'style':'solid','color':{'r':0,'g':0,'b':255}}},"
				+ "{'geometry':{'type':'polyline','coords':[[[5.0,5.0],[95.0,5.0]]]},"
				+ "'symbol':{'style':'dash','width':3,'color':{'r':0,'g':160,'b':0}}},"
				+ "{'geometry':{'type':'point','coords':[80.0,20.0]},"
				+ "'symbol':{'type':'simplemarkersymbol','style':'circle','size':20,'color':{'r':255,'g':140,'b':0}}},"
				+ "{'geometry':{'type':'point','coords':[35.0,65.0]},'symbol':{'type':'textsymbol','text':'Main &#8470; 5',"
				+ "'color':'#000000','font':{'family':'DejaVu Sans','size':'16pt','weight':'bold'}}},"
				+ "{'geometry':{'type':'point','coords':[90.0,30.0]},"
				+ "'symbol':{'type':'simplemarkersymbol','style':'square','size':10,'color':{'r':0,'g':0,'b':255}}},"
				+ "{'geometry':{'type':'point','coords':[5.0,40.0]},'symbol':{'type':'picturemarkersymbol','url':'images/pin.png',"
				+ "'size':20,'xoffset':0,'yoffset':0}},{'geometry':{'type':'point','coords':[5.0,20.0]},'symbol':{'type':"
				+ "'picturemarkersymbol','url':'/maximo/webclient/images/pin.png','size':20,'xoffset':0,'yoffset':0}}]}";
		// Every single quote becomes an entity, including the backslash-escaped ones inside the
		// extent string.
		return json.replace("'", "&quot;");
	}

	/** Opens the dialog from the map tab of work order P5WO with the descriptor, as the map does, and fills in the document. */
	private DataBean dialog(String exportType, String docType, String document) throws Exception {
		session = new WebClientSession(new UserInfo("MAXADMIN", "BEDFORD"));
		// Otherwise the session keeps its own server URL.
		if (serverURL != null) {
			session.setServerURL(serverURL);
		}
		AppInstance app = session.openApp("WOTRACK");
		app.getAppBean().setUserWhere("wonum = 'P5WO'");
		app.getAppBean().reset();
		session.getMessageBoxes().clear(); // the map tab's: no active map for the site
		session.fireEvent(app.findControl("plussmap"), "plussattachmap", descriptor(exportType));
		DataBean dialog = app.getDataBean("plussattachmap");
		// A null leaves the dialog's default, which the last test checks for DOCTYPE.
		if (docType != null) {
			dialog.setValue("DOCTYPE", docType);
		}
		if (document != null) {
			dialog.setValue("DOCUMENT", document);
		}
		return dialog;
	}

	private String attach(String exportType, String docType, String document) throws Exception {
		DataBean dialog = dialog(exportType, docType, document);
		session.fireEvent(dialog, "execute", null);
		// URLNAME is the written file's path, or empty when the write was refused.
		return dialog.getString("URLNAME");
	}

	private String error() {
		// First message box of the latest session, given as group#key.
		MXException e = session.getMessageBoxes().get(0);
		return e.getErrorGroup() + "#" + e.getErrorKey();
	}

	private static int[] rgb(BufferedImage img, int x, int y) {
		int c = img.getRGB(x, y);
		return new int[] { (c >> 16) & 255, (c >> 8) & 255, c & 255 };
	}

	/** Whether some pixel of the box passes: r, g, b compared by the test. */
	private static boolean any(BufferedImage img, int x0, int y0, int x1, int y1, java.util.function.Predicate<int[]> test) {
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				if (test.test(rgb(img, x, y))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void attachesTheMapAsAPngAndSavesTheDocLink() throws Exception {
		String path = attach("png", "P5MAPS", "p5map");
		assertTrue(session.getMessageBoxes().toString(), session.getMessageBoxes().isEmpty());
		assertEquals(new File(dir, "p5map.png").getPath(), path);
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection(null).prepareStatement(
				"select NEWURLNAME, URLTYPE, ADDINFO, APP, CHANGEDATE, DOCTYPE, OWNERTABLE from DOCLINKS where DOCUMENT = 'p5map'")) {
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			// Checks NEWURLNAME as the path, the FILE type, ADDINFO 1, the WOTRACK app, the work
			// order's change date, the document type and WORKORDER as owner table.
			assertEquals(path + "|FILE|1|WOTRACK|" + CHANGED + "|P5MAPS|WORKORDER", rs.getString(1) + "|" + rs.getString(2) + "|"
					+ rs.getInt(3) + "|" + rs.getString(4) + "|" + rs.getTimestamp(5) + "|" + rs.getString(6) + "|" + rs.getString(7));
		}

		BufferedImage img = ImageIO.read(new File(path));
		assertEquals(400 + "x" + 300, img.getWidth() + "x" + img.getHeight());
		// At 4 pixels per unit with y from the top: 10,150 is map 2.5,37.5, where there is no
		// feature; 140,180 lies in the parcel 10..60 by 10..50; 200,20 is on the mains line at y
		// 70; 330,100 is inside the drawn polygon.
		int[] white = rgb(img, 10, 150), parcel = rgb(img, 140, 180), main = rgb(img, 200, 20), drawn = rgb(img, 330, 100);
		int[] point = rgb(img, 320, 220);
		assertEquals("255,255,255", white[0] + "," + white[1] + "," + white[2]);
		assertTrue("parcels layer", parcel[2] > parcel[0] + 40 && parcel[0] < 250);
		// Half opacity is seen as the blue channel staying above 100 under a red lead.
		assertTrue("mains layer at half opacity", main[0] > main[2] + 40 && main[2] > 100);
		assertTrue("polygon", drawn[2] > drawn[0] + 40);
		assertTrue("circle", point[0] > point[2] + 50);
		// The square at 90,30 maps to pixel 360,180.
		assertTrue("square in its colour", rgb(img, 360, 180)[2] > rgb(img, 360, 180)[0] + 100);
		// The polyline at y 5 maps to pixel row 280, inside rows 276 to 284. A dash may miss any
		// single pixel, so the whole box is searched.
		assertTrue("dashed polyline", any(img, 20, 276, 380, 285, c -> c[1] > c[0] + 60 && c[1] > c[2] + 60));
		// The label at 35,65 sits near pixel 140,40. Glyph pixels depend on font rendering, so any
		// dark pixel in the box passes.
		assertTrue("text label", any(img, 40, 0, 240, 60, c -> c[0] < 80 && c[1] < 80 && c[2] < 80));
		// Both markers are at x 20, on rows 140 and 220. With no server URL the web server's pin
		// is not fetched, so green stays 255 where magenta would give 0.
		assertEquals("no marker from a server neither the session's nor a map service's", 255, rgb(img, 20, 140)[1]);
	}

	@Test
	public void pictureMarkersAreReadFromTheWebApplicationsServer() throws Exception {
		// With the session on the web server's address, both the relative and the absolute marker
		// paths resolve to it.
		serverURL = "http://localhost:" + web.getAddress().getPort();
		BufferedImage img = ImageIO.read(new File(attach("png", "P5MAPS", "p5pins")));
		// Map points 5,40 and 5,20 map to rows 140 and 220.
		for (int y : new int[] { 140, 220 }) {
			int[] c = rgb(img, 20, y);
			assertEquals("marker at 20," + y, "255,0,255", c[0] + "," + c[1] + "," + c[2]);
		}
	}

	@Test
	public void aPdfIsOnePageOfTheImageAndItsMarginsAndATakenNameGetsTheTime() throws Exception {
		String path = attach("pdf", "P5MAPS", "p5pdf");
		assertEquals(new File(dir, "p5pdf.pdf").getPath(), path);
		try (PDDocument pdf = PDDocument.load(new File(path))) {
			assertEquals(1, pdf.getNumberOfPages());
			PDRectangle page = pdf.getPage(0).getMediaBox();
			// The page is 144 points wider and taller than the 400x300 image; this is the margins
			// of both sides together.
			assertEquals((400 + 144) + "x" + (300 + 144), (int) page.getWidth() + "x" + (int) page.getHeight());
		}

		// An existing file with this name makes the dialog add 13 digits of time before the
		// extension.
		assertTrue(new File(dir, "p5taken.png").createNewFile());
		path = attach("png", "P5MAPS", "p5taken");
		assertTrue(path, path.matches(".*/p5taken\\d{13}\\.png") && new File(path).length() > 0);
	}

	@Test
	public void aDocumentTypeWithoutPathUsesTheServerPathAndUnwritableFilesAreRefused() throws Exception {
		// The fallback folder does not exist yet, so the attach must create it.
		System.setProperty("mxe.doclink.doctypes.defpath", new File(dir, "fallback").getPath());
		try {
			assertEquals(new File(dir, "fallback/p5nopath.png").getPath(), attach("png", "P5NOPATH", "p5nopath"));
			assertTrue(new File(dir, "fallback/p5nopath.png").isFile());
		} finally {
			// Cleared in finally, so the property cannot reach other tests in the same JVM.
			System.clearProperty("mxe.doclink.doctypes.defpath");
		}

		assertEquals("", attach("png", "P5LOCKED", "p5locked"));
		assertEquals("system#failtowritefile", error());

		// A name that climbs out of the document folder is refused like an unwritable one, and
		// nothing is written beside the folder.
		assertEquals("", attach("png", "P5MAPS", "../p5out"));
		assertEquals("system#failtowritefile", error());
		assertFalse(new File(dir.getParentFile(), "p5out.png").exists());
	}

	@Test
	public void theFirstDocumentTypeIsTheDefaultAndCancelDropsAnUnfinishedDocLink() throws Exception {
		DataBean dialog = dialog("png", null, null);
		// The default document type is the first entry of the DOCTYPE list.
		String first = dialog.getList("DOCTYPE").getMbo(0).getString("DOCTYPE");
		assertEquals(first, dialog.getString("DOCTYPE"));
		// The opened dialog already holds one unsaved doclink row, which cancel removes.
		assertEquals(1, dialog.getMboSet().count());
		session.fireEvent(dialog, "cancelDialog", null);
		assertEquals(0, dialog.getMboSet().count());
		assertTrue(session.getCurrentApp().getOpenDialogs().isEmpty());
	}
}
