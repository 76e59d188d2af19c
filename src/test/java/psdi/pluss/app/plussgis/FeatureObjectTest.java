package psdi.pluss.app.plussgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Statement;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** Job G1: registering GIS objects in GIS Admin grants their sig options; deleting them removes the options. */
public class FeatureObjectTest {

	private final MXServer server = MXServer.getMXServer();

	@BeforeClass
	public static void site() throws Exception {
		GisSiteData.make();
	}

	private MboSetRemote options(String option) throws Exception {
		MboSetRemote set = server.getMboSet("SIGOPTION", GisSiteData.admin());
		set.setQbeExactMatch(true);
		set.setQbe("OPTIONNAME", option);
		set.setOrderBy("APP");
		set.reset();
		return set;
	}

	@Test
	public void registeringGrantsTheOptionInTheParentsAppAndItsClonesAndDeletingRemovesIt() throws Exception {
		try (Statement st = server.getDBConnection(null).createStatement()) {
			st.execute("insert into PRODUCTUPDATE (SOURCEPRODUCT, BASEATTR, EXTENDATTR) values ('spatial', 'ASSET', 'GASSETCLN')");
		}
		MboSetRemote set = server.getMboSet("PLUSSFEATUREOBJECT", GisSiteData.admin());
		MboRemote hydrant = set.add();
		hydrant.setValue("OBJECTNAME", "ghydrant");
		MboRemote manhole = set.add();
		manhole.setValue("OBJECTNAME", "GMANHOLE");
		set.save();

		String hydrantOption = "PLUSS-GISADMIN-" + hydrant.getUniqueIDValue();
		MboSetRemote granted = options(hydrantOption);
		assertEquals(2, granted.count());
		TreeSet<String> apps = new TreeSet<String>();
		for (int i = 0; i < granted.count(); i++) {
			MboRemote option = granted.getMbo(i);
			apps.add(option.getString("APP"));
			assertEquals("Edit GIS object GHYDRANT", option.getString("DESCRIPTION"));
			assertEquals("MAXADMIN", option.getMboSet("APPLICATIONAUTH").getMbo(0).getString("GROUPNAME"));
		}
		assertEquals("[ASSET, GASSETCLN]", apps.toString());
		String manholeOption = "PLUSS-GISADMIN-" + manhole.getUniqueIDValue();
		assertEquals("LOCATION", options(manholeOption).getMbo(0).getString("APP"));

		hydrant.delete();
		manhole.delete();
		set.save();
		assertEquals(0, options(hydrantOption).count());
		assertEquals(0, options(manholeOption).count());
		MboSetRemote auths = server.getMboSet("APPLICATIONAUTH", GisSiteData.admin());
		auths.setWhere("optionname in ('" + hydrantOption + "', '" + manholeOption + "')");
		auths.reset();
		assertEquals(0, auths.count());
	}

	@Test
	public void aNameMustBeAUserDefinedObjectNotYetRegistered() throws Exception {
		MboRemote row = server.getMboSet("PLUSSFEATUREOBJECT", GisSiteData.admin()).add();
		for (String[] refused : new String[][] { { "ASSET", "system", "notvalid" },
				{ "GPOLE", "plussgisad", "pluss_gisad_duplicatefeature" } }) {
			try {
				row.setValue("OBJECTNAME", refused[0]);
				fail(refused[0]);
			} catch (MXApplicationException e) {
				assertEquals(refused[1] + "#" + refused[2], e.getErrorGroup() + "#" + e.getErrorKey());
			}
		}
		assertEquals("", row.getString("OBJECTNAME"));
	}
}
