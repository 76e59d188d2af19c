/*
 * Checks registration in PLUSSFEATUREOBJECT: a saved object gets a PLUSS-GISADMIN-<id> sig option,
 * granted to MAXADMIN, in the app of the parent of its SPATIAL_ relationship and in that app's
 * clones, and deleting it removes both the options and the grants. An object without such a
 * relationship is registered with no options, and a name must be a user-defined object not yet
 * registered.
 */
package psdi.pluss.app.plussgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.pluss.app.plussgis.GisSiteData.admin;
import static psdi.pluss.app.plussgis.GisSiteData.refused;

import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;

/** Registering GIS objects grants their sig options in the parent's app and its clones; deleting removes them. */
public class FeatureObjectTest {

	private static final MXServer server = MXServer.getMXServer();

	@BeforeClass
	public static void site() throws Exception {
		GisSiteData.make();
	}

	/**
	 * A where starting with "app " queries SIGOPTION with that prefix removed, and any other where
	 * queries APPLICATIONAUTH; for example, "app optionname = 'X'" becomes SIGOPTION filtered by
	 * "optionname = 'X'". reset runs the query with the new where.
	 */
	private static MboSetRemote options(String where) throws Exception {
		MboSetRemote set = server.getMboSet(where.startsWith("app") ? "SIGOPTION" : "APPLICATIONAUTH", admin());
		set.setWhere(where.replaceFirst("^app ", ""));
		set.reset();
		return set;
	}

	@Test
	public void registeringGrantsTheOptionsAndDeletingRemovesThem() throws Exception {
		try (Statement st = server.getDBConnection(null).createStatement()) {
			// This PRODUCTUPDATE row makes GASSETCLN a spatial clone of ASSET, so GHYDRANT's
			// option should also appear there; the finally block removes it so other tests see no
			// clone.
			st.execute("insert into PRODUCTUPDATE (SOURCEPRODUCT, BASEATTR, EXTENDATTR) values ('spatial', 'ASSET', 'GASSETCLN')");
			MboSetRemote set = server.getMboSet("PLUSSFEATUREOBJECT", admin());
			MboRemote hydrant = set.add();
			// The lower-case name is expected back in upper case, as the descriptions "Edit GIS
			// object GHYDRANT" show.
			hydrant.setValue("OBJECTNAME", "ghydrant");
			MboRemote manhole = set.add();
			manhole.setValue("OBJECTNAME", "GMANHOLE");
			set.save();

			String ids = "'PLUSS-GISADMIN-" + hydrant.getUniqueIDValue() + "', 'PLUSS-GISADMIN-" + manhole.getUniqueIDValue() + "'";
			MboSetRemote granted = options("app optionname in (" + ids + ")");
			Set<String> apps = new HashSet<String>();
			for (int i = 0; granted.getMbo(i) != null; i++) {
				MboRemote option = granted.getMbo(i);
				apps.add(option.getString("APP") + " " + option.getString("DESCRIPTION"));
				assertEquals("MAXADMIN", option.getMboSet("APPLICATIONAUTH").getMbo(0).getString("GROUPNAME"));
			}
			// containsAll allows extra rows, and on failure the message lists the apps that were
			// found.
			assertTrue(apps.toString(), apps.containsAll(Set.of("ASSET Edit GIS object GHYDRANT", "GASSETCLN Edit GIS object GHYDRANT",
					"LOCATION Edit GIS object GMANHOLE")));

			hydrant.delete();
			manhole.delete();
			set.save();
			// After the deletes both the options and their grants must be gone, so the two counts
			// add up to 0.
			assertEquals(0, options("app optionname in (" + ids + ")").count() + options("optionname in (" + ids + ")").count());
		} finally {
			server.getDBConnection(null).createStatement().execute("delete from PRODUCTUPDATE where EXTENDATTR = 'GASSETCLN'");
		}
	}

	@Test
	public void anObjectWithoutASpatialRelationshipIsRegisteredAndDeletedWithoutOptions() throws Exception {
		// GNOREL is user-defined but has no SPATIAL_ relationship, so there is no app to put an
		// option in.
		server.getDBConnection(null).createStatement()
				.execute("insert into MAXOBJECT (OBJECTNAME, UNIQUECOLUMNNAME, USERDEFINED) values ('GNOREL', 'OBJECTID', 1)");
		MboSetRemote set = server.getMboSet("PLUSSFEATUREOBJECT", admin());
		MboRemote row = set.add();
		row.setValue("OBJECTNAME", "GNOREL");
		set.save();
		assertEquals(0, options("app optionname = 'PLUSS-GISADMIN-" + row.getUniqueIDValue() + "'").count());
		row.delete();
		set.save();
		assertEquals(null, GisSiteData.reread(row));
	}

	@Test
	public void aNameMustBeAUserDefinedObjectNotYetRegistered() throws Exception {
		MboRemote row = server.getMboSet("PLUSSFEATUREOBJECT", admin()).add();
		// ASSET is not a user-defined object, and GPOLE is already registered; after both refusals
		// the field is still empty.
		refused("system#notvalid", () -> row.setValue("OBJECTNAME", "ASSET"));
		refused("plussgisad#pluss_gisad_duplicatefeature", () -> row.setValue("OBJECTNAME", "GPOLE"));
		assertEquals("", row.getString("OBJECTNAME"));
	}
}
