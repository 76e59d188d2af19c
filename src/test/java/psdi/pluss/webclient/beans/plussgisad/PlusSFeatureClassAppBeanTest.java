/*
 * Runs GIS Admin (PLUSSGISAD) as the GisSiteData.admin() user, on site data made by
 * GisSiteData.make before the tests. names() reads a bean's rows in order, and delete() uses that
 * order to find the row index it moves to and toggles, returning the last message shown as
 * group#key. One test deletes a mapped and an unmapped object and checks what a fresh session
 * finds after SAVE; the other checks which objects the lookup dialog offers.
 */
package psdi.pluss.webclient.beans.plussgisad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.pluss.app.plussgis.GisSiteData;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

/** In GIS Admin, a GIS object that a map shows is not deleted, another is once confirmed; the lookup of objects. */
public class PlusSFeatureClassAppBeanTest {

	private final WebClientSession session = new WebClientSession(GisSiteData.admin());

	@BeforeClass
	public static void site() throws Exception {
		GisSiteData.make();
	}

	/**
	 * Reads rows until getMbo returns null, so the list order matches the row indexes used by
	 * delete.
	 */
	private static List<String> names(DataBean bean) throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 0; bean.getMbo(i) != null; i++) {
			names.add(bean.getMbo(i).getString("OBJECTNAME"));
		}
		return names;
	}

	private String delete(DataBean app, String objectName) throws Exception {
		// The object must be listed; its position is the row index both for moveTo and for the
		// event value.
		int row = names(app).indexOf(objectName);
		app.moveTo(row);
		session.fireEvent(app, "toggledeleterow", String.valueOf(row));
		// The last message box is taken because earlier ones stay in the session's list.
		MXApplicationException shown = (MXApplicationException) session.getMessageBoxes().get(session.getMessageBoxes().size() - 1);
		return shown.getErrorGroup() + "#" + shown.getErrorKey();
	}

	@Test
	public void refusesToDeleteAnObjectOnAMapAndDeletesAnotherOnceConfirmed() throws Exception {
		GisSiteData.saved("PLUSSFEATUREOBJECT", "OBJECTNAME", "GMANHOLE");
		DataBean app = session.openApp("PLUSSGISAD").getAppBean();
		// GPOLE is refused with the cannot-delete message.
		assertEquals("plussgisad#gisad_cannot_delete_object", delete(app, "GPOLE"));
		// Answering OK to the refusal only shows the message again.
		assertEquals(WebClientSession.EVENT_SHOWED_MESSAGE, session.answer(MXApplicationYesNoCancelException.OK));
		// GMANHOLE is asked about instead of refused.
		assertEquals("pluss#confirm_delete", delete(app, "GMANHOLE"));
		session.answer(MXApplicationYesNoCancelException.OK);
		session.fireEvent(app, "SAVE", null);
		// A new session reopens the application so the list comes from saved data, not from the
		// first session's set.
		List<String> left = names(new WebClientSession(GisSiteData.admin()).openApp("PLUSSGISAD").getAppBean());
		assertTrue(left.toString(), left.contains("GPOLE") && !left.contains("GMANHOLE"));
	}

	@Test
	public void theLookupOffersUserDefinedObjectsWithASpatialRelationshipOnly() throws Exception {
		// GNOLINK is user-defined but gets no spatial relationship, so the lookup must leave it
		// out.
		MXServer.getMXServer().getDBConnection(null).createStatement()
				.execute("insert into MAXOBJECT (OBJECTNAME, USERDEFINED, PERSISTENT) values ('GNOLINK', 1, 0)");
		session.openApp("PLUSSGISAD");
		List<String> names = names(session.loadDialog("plussfeaturelookup"));
		// containsAll rather than equality, since other objects of the site data may be listed
		// too.
		assertTrue(names.toString(), names.containsAll(List.of("GPOLE", "GPARCEL", "GHYDRANT", "GWORKAREA")));
		assertTrue(names.toString(), !names.contains("GNOLINK") && !names.contains("ASSET"));
	}
}
