package psdi.pluss.webclient.system.beans;

import static org.junit.Assert.assertEquals;
import static psdi.pluss.webclient.beans.workorder.CreationSiteData.execute;
import static psdi.pluss.webclient.beans.workorder.CreationSiteData.mercator;
import static psdi.pluss.webclient.beans.workorder.CreationSiteData.rows;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.pluss.webclient.beans.common.MapTabSite;
import psdi.pluss.webclient.beans.workorder.CreationSiteData;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * On a work order, the go-to-map button of the feature class field opens the map; the map page stores the
 * drawn geometry (GISDataBean.storeGeometry) and OK (PlusSGoToMapDialogBean.execute) makes a feature of that class with
 * it, in the class's coordinate system, linked to the work order and saved with it. Site data in CreationSiteData (the
 * work areas CAREA in coordinate system 4326); work orders P1W1-P1W3, P1W2 linked to the area 900.
 */
public class PlusSGoToMapDialogBeanDb2Test {

	private static final int YES = MXApplicationYesNoCancelException.YES;
	private static final int NO = MXApplicationYesNoCancelException.NO;
	private final WebClientSession session = new WebClientSession(CreationSiteData.user());

	@BeforeClass
	public static void records() throws Exception {
		CreationSiteData.make();
		execute("insert into WORKORDER (WORKORDERID, WONUM, SITEID, ORGID, PLUSSFEATURECLASS, PLUSSISGIS) select next value for MAXSEQ,"
				+ " W, 'CSITE', 'CORG', C, G from (values ('P1W1', null, 0), ('P1W2', 'CAREA', 1), ('P1W3', null, 0)) T(W, C, G)");
		execute("insert into CAREA (OBJECTID, WONUM, SITEID, SHAPE) values (900, 'P1W2', 'CSITE',"
				+ " DB2GSE.ST_MULTIPOLYGON('MULTIPOLYGON (((0 0, 0 1, 1 1, 0 0)))', 81))");
	}

	/** A square drawn from (lon, lat) to (lon + 1, lat + 1), in web mercator. */
	private static String square(double lon, double lat) {
		StringBuilder ring = new StringBuilder();
		for (double[] c : new double[][] { { lon, lat }, { lon, lat + 1 }, { lon + 1, lat + 1 }, { lon + 1, lat }, { lon, lat } }) {
			double[] m = mercator(c[0], c[1]);
			ring.append(ring.length() > 0 ? "," : "").append("[").append(m[0]).append(",").append(m[1]).append("]");
		}
		return "{\"rings\":[[" + ring + "]],\"spatialReference\":{\"wkid\":3857}}";
	}

	/**
	 * On the work order's tab, with the feature class field set: the button opens the map, the map page stores what was
	 * drawn, OK runs. Returns what OK returns.
	 */
	private int draw(String wonum, String geometry, String info) throws Exception {
		AppInstance app = session.openApp("WOTRACK");
		app.getAppBean().setUserWhere("WONUM = '" + wonum + "'");
		app.getAppBean().reset();
		app.setCurrentTab("main");
		app.getAppBean().setValue("PLUSSFEATURECLASS", "CAREA");
		MapTabSite.goToMap(session, "plussfc_gotomap");
		DataBean dialog = app.getDataBean("plussgotomapwo");
		session.newRequest();
		session.setRequestParameter("geometryData", geometry);
		session.setRequestParameter("geometryInfo", info);
		session.fireEvent(app.getDataBean("plussgotomapwo_map"), "storeGeometry", null);
		return session.fireEvent(dialog, "execute", null);
	}

	private void save() {
		session.fireEvent(session.getCurrentApp().getAppBean(), "SAVE", null);
	}

	/** The question asked last: its id and text. */
	private String question() {
		return session.getQuestion().getId() + ": " + session.getQuestion().getMessage();
	}

	@Test
	public void drawnAreaBecomesTheLinkedFeature() throws Exception {
		draw("P1W1", square(10, 20), "{\"type\":\"polygon\",\"spatialReference\":3857}");
		save();
		assertEquals("P1W1|CSITE|MULTIPOLYGON@81(10 20,11 21)", rows("select WONUM, SITEID, SHAPE from CAREA where WONUM = 'P1W1'"));
		assertEquals("CAREA|1", rows("select PLUSSFEATURECLASS, PLUSSISGIS from WORKORDER where WONUM = 'P1W1'"));
		String first = rows("select OBJECTID from CAREA where WONUM = 'P1W1'");

		// drawing again asks before replacing the link, then whether to delete the feature linked so far
		draw("P1W1", square(30, 40), "{\"type\":\"polygon\",\"spatialReference\":3857}");
		assertEquals("replace_confirm_value: The record is linked to a map feature already. Link it to the new one instead?", question());
		session.answer(YES);
		assertEquals("delete_previous_linked: Delete the map feature it was linked to? No only unlinks it.", question());
		session.answer(YES);
		save();
		assertEquals("MULTIPOLYGON@81(30 40,31 41)", rows("select SHAPE from CAREA where WONUM = 'P1W1'"));
		assertEquals("0", rows("select count(*) from CAREA where OBJECTID = ?", Integer.valueOf(first)));
	}

	/** No to replacing keeps the link; no to deleting only unlinks the earlier feature. */
	@Test
	public void answersKeepOrUnlinkTheEarlierFeature() throws Exception {
		assertEquals(-1, draw("P1W2", square(1, 1), "{\"type\":\"polygon\",\"spatialReference\":3857}"));
		session.answer(NO);
		save();
		assertEquals("900|P1W2", rows("select OBJECTID, WONUM from CAREA where OBJECTID = 900 or WONUM = 'P1W2'"));

		draw("P1W2", square(1, 1), "{\"type\":\"polygon\",\"spatialReference\":3857}");
		session.answer(YES);
		session.answer(NO);
		save();
		assertEquals("900|null|null", rows("select OBJECTID, WONUM, SITEID from CAREA where OBJECTID = 900"));
		assertEquals("MULTIPOLYGON@81(1 1,2 2)", rows("select SHAPE from CAREA where WONUM = 'P1W2'"));
	}

	/** A drawing in a spatial reference the geometry service does not know fails (its error has no message); nothing is linked. */
	@Test
	public void unknownSpatialReferenceLinksNothing() throws Exception {
		draw("P1W3", "{\"x\":5,\"y\":5,\"spatialReference\":{\"wkid\":123}}", "{\"type\":\"point\",\"spatialReference\":123}");
		assertEquals("#", session.getMessageBoxes().get(0).getMessage());
		save();
		assertEquals("", rows("select OBJECTID from CAREA where WONUM = 'P1W3'"));
		// the feature class typed in the field, left without a feature, is cleared by the save
		assertEquals("null|0", rows("select PLUSSFEATURECLASS, PLUSSISGIS from WORKORDER where WONUM = 'P1W3'"));
	}
}
