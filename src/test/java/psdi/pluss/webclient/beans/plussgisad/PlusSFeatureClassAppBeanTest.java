package psdi.pluss.webclient.beans.plussgisad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.pluss.app.plussgis.GisSiteData;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

/** Job G2 in GIS Admin: deleting a GIS object that a map still shows is refused; its lookup offers the GIS objects. */
public class PlusSFeatureClassAppBeanTest {

	@BeforeClass
	public static void site() throws Exception {
		GisSiteData.make();
	}

	private static int rowOf(DataBean bean, String objectName) throws Exception {
		for (int i = 0; bean.getMbo(i) != null; i++) {
			if (bean.getMbo(i).getString("OBJECTNAME").equals(objectName)) {
				return i;
			}
		}
		return -1;
	}

	private static String lastMessage(WebClientSession session) {
		MXApplicationException e = (MXApplicationException) session.getMessageBoxes().get(session.getMessageBoxes().size() - 1);
		return e.getErrorGroup() + "#" + e.getErrorKey();
	}

	@Test
	public void refusesToDeleteAnObjectOnAMapAndDeletesAnotherOnceConfirmed() throws Exception {
		MboSetRemote registered = MXServer.getMXServer().getMboSet("PLUSSFEATUREOBJECT", GisSiteData.admin());
		registered.add().setValue("OBJECTNAME", "GMANHOLE");
		registered.save();

		WebClientSession session = new WebClientSession(GisSiteData.admin());
		DataBean app = session.openApp("PLUSSGISAD").getAppBean();
		int pole = rowOf(app, "GPOLE");
		app.moveTo(pole);
		assertEquals(WebClientSession.EVENT_SHOWED_MESSAGE, session.fireEvent(app, "toggledeleterow", String.valueOf(pole)));
		assertEquals("plussgisad#gisad_cannot_delete_object", lastMessage(session));
		session.answer(MXApplicationYesNoCancelException.OK);
		assertEquals("plussgisad#gisad_cannot_delete_object", lastMessage(session));

		int manhole = rowOf(app, "GMANHOLE");
		app.moveTo(manhole);
		session.fireEvent(app, "toggledeleterow", String.valueOf(manhole));
		assertEquals("pluss#confirm_delete", lastMessage(session));
		session.answer(MXApplicationYesNoCancelException.OK);
		session.fireEvent(app, "SAVE", null);
		DataBean reopened = new WebClientSession(GisSiteData.admin()).openApp("PLUSSGISAD").getAppBean();
		assertEquals(-1, rowOf(reopened, "GMANHOLE"));
		assertTrue(rowOf(reopened, "GPOLE") >= 0);
	}

	@Test
	public void theLookupOffersUserDefinedObjectsWithASpatialRelationshipOnly() throws Exception {
		try (Statement st = MXServer.getMXServer().getDBConnection(null).createStatement()) {
			st.execute("insert into MAXOBJECT (OBJECTNAME, USERDEFINED, PERSISTENT) values ('GNOLINK', 1, 0)");
		}
		WebClientSession session = new WebClientSession(GisSiteData.admin());
		session.openApp("PLUSSGISAD");
		DataBean lookup = session.loadDialog("plussfeaturelookup");
		List<String> names = new ArrayList<String>();
		for (int i = 0; lookup.getMbo(i) != null; i++) {
			names.add(lookup.getMbo(i).getString("OBJECTNAME"));
		}
		assertTrue(names.toString(), names.containsAll(List.of("GPOLE", "GPARCEL", "GHYDRANT", "GWORKAREA")));
		assertTrue(names.toString(), !names.contains("GNOLINK") && !names.contains("ASSET"));
	}
}
