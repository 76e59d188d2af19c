package psdi.pluss.app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.sql.Statement;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.app.plussgis.GisSiteData;
import psdi.pluss.mbo.interfaces.SpatialRelatedMbo;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** Jobs L1-L3 on assets: the feature class field, the link rules of the record, its related features. */
public class PlusSAssetTest {

	private static final MXServer server = MXServer.getMXServer();

	@BeforeClass
	public static void site() throws Exception {
		GisSiteData.make();
		String pole = optionOf("GPOLE");
		try (Statement st = server.getDBConnection(null).createStatement()) {
			st.execute("insert into GROUPUSER (USERID, GROUPNAME) values ('GVIEW', 'GVIEWGRP')");
			st.execute("insert into APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME, APPLICATIONAUTHID) values ('GVIEWGRP', 'ASSET', '"
					+ pole + "', next value for MAXSEQ)");
		}
		server.getDBConnection(null).commit();
	}

	private static String optionOf(String object) throws Exception {
		MboSetRemote objects = server.getMboSet("PLUSSFEATUREOBJECT", GisSiteData.admin());
		objects.setQbeExactMatch(true);
		objects.setQbe("OBJECTNAME", object);
		objects.reset();
		return "PLUSS-GISADMIN-" + objects.getMbo(0).getUniqueIDValue();
	}

	private static String names(MboSetRemote list) throws Exception {
		Set<String> names = new TreeSet<String>();
		for (int i = 0; list.getMbo(i) != null; i++) {
			names.add(list.getMbo(i).getString("OBJECTNAME"));
		}
		return names.toString();
	}

	private static MboRemote readAs(String user, MboRemote row) throws Exception {
		MboSetRemote set = server.getMboSet(row.getName(), new UserInfo(user, GisSiteData.SITE));
		set.setWhere(row.getUniqueIDName() + " = " + row.getUniqueIDValue());
		set.reset();
		return set.getMbo(0);
	}

	interface Step {
		void run() throws Exception;
	}

	static void refused(Step step, String message) throws Exception {
		try {
			step.run();
			fail(message);
		} catch (MXApplicationException e) {
			assertEquals(message, e.getErrorGroup() + "#" + e.getErrorKey());
		}
	}

	@Test
	public void listsTheEditableLinkableObjectsAndClearingTheFieldUnlinksTheFeature() throws Exception {
		MboRemote asset = GisSiteData.saved("ASSET", "ASSETNUM", "GA100", "DESCRIPTION", "Pole on Main St");
		assertEquals("[GPOLE, GVALVE]", names(asset.getList("PLUSSFEATURECLASS")));
		assertEquals("[GPOLE]", names(readAs("GVIEW", asset).getList("PLUSSFEATURECLASS")));
		assertEquals("[]", names(readAs("GNOBODY", asset).getList("PLUSSFEATURECLASS")));
		refused(() -> asset.setValue("PLUSSFEATURECLASS", "NOSUCHOBJ"), "system#notvalid");

		MboRemote pole = GisSiteData.link("GPOLE", asset);
		assertEquals("GA100/GSITE/" + asset.getUniqueIDValue(),
				pole.getString("ASSETNUM") + "/" + pole.getString("SITEID") + "/" + pole.getString("MXASSETUID"));
		MboRemote linked = GisSiteData.reread(asset);
		linked.setValueNull("PLUSSFEATURECLASS");
		linked.getThisMboSet().save();
		pole = GisSiteData.reread(pole);
		assertEquals("//", pole.getString("ASSETNUM") + "/" + pole.getString("SITEID") + "/" + pole.getString("MXASSETUID"));
		assertFalse(GisSiteData.reread(asset).getBoolean("PLUSSISGIS"));
	}

	@Test
	public void theFieldIsReadOnlyOnANewAssetAndForAUserWhoMayNotEditItsObject() throws Exception {
		MboRemote fresh = server.getMboSet("ASSET", GisSiteData.admin()).add();
		refused(() -> fresh.setValue("PLUSSFEATURECLASS", "GPOLE"), "system#readonly");
		MboRemote asset = GisSiteData.saved("ASSET", "ASSETNUM", "GA110");
		GisSiteData.link("GVALVE", asset);
		MboRemote viewed = readAs("GVIEW", asset);
		refused(() -> viewed.setValueNull("PLUSSFEATURECLASS"), "system#readonly");
	}

	@Test
	public void saveClearsAOneSidedLinkDeleteIsRefusedWhileLinkedAndADuplicateIsUnlinked() throws Exception {
		MboRemote oneSided = GisSiteData.saved("ASSET", "ASSETNUM", "GA200");
		oneSided.setValue("PLUSSFEATURECLASS", "GVALVE");
		oneSided.getThisMboSet().save();
		assertEquals("", GisSiteData.reread(oneSided).getString("PLUSSFEATURECLASS"));

		MboRemote linked = GisSiteData.reread(GisSiteData.saved("ASSET", "ASSETNUM", "GA201"));
		GisSiteData.link("GVALVE", linked);
		refused(() -> linked.delete(), "plussgis#cantDeleteAssetLinked");
		MboRemote copy = linked.duplicate();
		assertEquals("/N", copy.getString("PLUSSFEATURECLASS") + "/" + copy.getString("PLUSSISGIS"));
		assertEquals("GVALVE", linked.getString("PLUSSFEATURECLASS"));
	}

	@Test
	public void relatedFeaturesAreTheFeaturesLinkedToTheLocationAndTheChildAssets() throws Exception {
		MboRemote location = GisSiteData.saved("LOCATIONS", "LOCATION", "GL300");
		MboRemote parcel = GisSiteData.link("GPARCEL", location);
		MboRemote asset = GisSiteData.saved("ASSET", "ASSETNUM", "GA300", "LOCATION", "GL300");
		MboRemote pole = GisSiteData.link("GPOLE", GisSiteData.saved("ASSET", "ASSETNUM", "GA301", "PARENT", "GA300"));
		GisSiteData.saved("ASSET", "ASSETNUM", "GA302", "PARENT", "GA300");

		Set<String> found = new TreeSet<String>();
		for (MboRemote feature : ((SpatialRelatedMbo) asset).findRelatedFeatures()) {
			found.add(feature.getName() + " " + feature.getUniqueIDValue());
		}
		assertEquals(new TreeSet<String>(Arrays.asList("GPARCEL " + parcel.getUniqueIDValue(),
				"GPOLE " + pole.getUniqueIDValue())), found);
	}
}
