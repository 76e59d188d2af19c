/*
 * Checks the asset's feature class field against the shared GIS site data: which registered
 * objects its list offers to each user, how linking and clearing it change the GIS row, when it is
 * read-only, how save, delete and duplicate treat a link, and which features findRelatedFeatures
 * returns. Every test works on rows that saved and link write and that reread or readAs fetch
 * again in a new set, so each assertion sees stored values rather than the row in memory. site()
 * must run first, because it both builds the site data and gives GVIEW its one grant.
 */
package psdi.pluss.app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static psdi.pluss.app.plussgis.GisSiteData.admin;
import static psdi.pluss.app.plussgis.GisSiteData.link;
import static psdi.pluss.app.plussgis.GisSiteData.readAs;
import static psdi.pluss.app.plussgis.GisSiteData.refused;
import static psdi.pluss.app.plussgis.GisSiteData.reread;
import static psdi.pluss.app.plussgis.GisSiteData.saved;

import java.sql.Statement;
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

/** Assets: the feature class field, the link rules of the record, its related features. */
public class PlusSAssetTest {

	/**
	 * The grant made in site() is this user's only one, so the field's list for GVIEW is expected
	 * to hold GPOLE alone.
	 */
	private static final UserInfo viewer = new UserInfo("GVIEW", GisSiteData.SITE);

	/** User GVIEW may edit GPOLE only. */
	@BeforeClass
	public static void site() throws Exception {
		// The made flag lets make build the data once across all test classes, so GPOLE is already
		// registered when the lookup below runs.
		GisSiteData.make();
		MboSetRemote objects = MXServer.getMXServer().getMboSet("PLUSSFEATUREOBJECT", admin());
		objects.setWhere("objectname = 'GPOLE'");
		// The option name is PLUSS-GISADMIN- followed by the unique id of the GPOLE row from
		// PLUSSFEATUREOBJECT, and it is granted under ASSET; this pair is what allows the group to
		// edit GPOLE links on assets.
		try (Statement st = MXServer.getMXServer().getDBConnection(null).createStatement()) {
			st.execute("insert into GROUPUSER (USERID, GROUPNAME) values ('GVIEW', 'GVIEWGRP')");
			st.execute("insert into APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) values ('GVIEWGRP', 'ASSET', 'PLUSS-GISADMIN-"
					+ objects.getMbo(0).getUniqueIDValue() + "')");
		}
	}

	/**
	 * The loop stops at the first null row, and the TreeSet sorts and removes duplicates, so the
	 * result reads "[GPOLE, GVALVE]" whatever order the list returns.
	 */
	private static String names(MboSetRemote list) throws Exception {
		Set<String> names = new TreeSet<String>();
		for (int i = 0; list.getMbo(i) != null; i++) {
			names.add(list.getMbo(i).getString("OBJECTNAME"));
		}
		return names.toString();
	}

	@Test
	public void listsTheEditableLinkableObjectsAndClearingTheFieldUnlinksTheFeature() throws Exception {
		MboRemote asset = saved("ASSET", "ASSETNUM", "GA100", "DESCRIPTION", "Pole on Main St");
		// Only the registered objects related to assets appear: GPARCEL belongs to locations, and
		// GHYDRANT is related to assets but not registered.
		assertEquals("[GPOLE, GVALVE]", names(asset.getList("PLUSSFEATURECLASS")));
		assertEquals("[GPOLE]", names(readAs(viewer, asset).getList("PLUSSFEATURECLASS")));
		// A user with no grant gets an empty list, "[]".
		assertEquals("[]", names(readAs(new UserInfo("GNOBODY", GisSiteData.SITE), asset).getList("PLUSSFEATURECLASS")));
		refused("system#notvalid", () -> asset.setValue("PLUSSFEATURECLASS", "NOSUCHOBJ"));

		// Linking writes the asset's number, site and unique id into the GIS row, for example
		// "GA100/GSITE/" followed by the uid.
		MboRemote pole = link("GPOLE", asset);
		assertEquals("GA100/GSITE/" + asset.getUniqueIDValue(),
				pole.getString("ASSETNUM") + "/" + pole.getString("SITEID") + "/" + pole.getString("MXASSETUID"));
		MboRemote linked = reread(asset);
		// Clearing the field and saving blanks all three link columns of the pole, so their
		// concatenation is "//", and PLUSSISGIS on the asset becomes false.
		linked.setValueNull("PLUSSFEATURECLASS");
		linked.getThisMboSet().save();
		pole = reread(pole);
		assertEquals("//", pole.getString("ASSETNUM") + "/" + pole.getString("SITEID") + "/" + pole.getString("MXASSETUID"));
		assertFalse(reread(asset).getBoolean("PLUSSISGIS"));
	}

	@Test
	public void theFieldIsReadOnlyOnANewAssetAndForAUserWhoMayNotEditItsObject() throws Exception {
		// The asset is new and not yet saved, so the field cannot be set at all.
		MboRemote fresh = MXServer.getMXServer().getMboSet("ASSET", admin()).add();
		refused("system#readonly", () -> fresh.setValue("PLUSSFEATURECLASS", "GPOLE"));
		MboRemote asset = saved("ASSET", "ASSETNUM", "GA110");
		link("GVALVE", asset);
		// GVIEW has no grant for GVALVE, so the field is read-only for them on an asset linked to
		// a valve.
		refused("system#readonly", () -> readAs(viewer, asset).setValueNull("PLUSSFEATURECLASS"));
	}

	@Test
	public void saveClearsAOneSidedLinkDeleteIsRefusedWhileLinkedAndADuplicateIsUnlinked() throws Exception {
		// The field is set, but no GIS row points back to the asset, so the save clears the field.
		MboRemote oneSided = saved("ASSET", "ASSETNUM", "GA200");
		oneSided.setValue("PLUSSFEATURECLASS", "GVALVE");
		oneSided.getThisMboSet().save();
		assertEquals("", reread(oneSided).getString("PLUSSFEATURECLASS"));
		// also for a user who may not edit the linked object: the edit is saved and the link cleared
		MboRemote clerks = saved("ASSET", "ASSETNUM", "GA210");
		// Plain SQL skips field validation, so the viewer meets a one-sided link to an object they
		// may not edit.
		try (Statement st = MXServer.getMXServer().getDBConnection(null).createStatement()) {
			st.execute("update ASSET set PLUSSFEATURECLASS = 'GVALVE' where ASSETNUM = 'GA210'");
		}
		MboRemote edited = readAs(viewer, clerks);
		edited.setValue("DESCRIPTION", "Valve pit");
		edited.getThisMboSet().save();
		assertEquals("Valve pit/", reread(clerks).getString("DESCRIPTION") + "/" + reread(clerks).getString("PLUSSFEATURECLASS"));

		MboRemote asset = saved("ASSET", "ASSETNUM", "GA201");
		MboRemote valve = link("GVALVE", asset);
		MboRemote linked = reread(asset);
		// Delete is refused while a GIS row still points at the asset.
		refused("plussgis#cantDeleteAssetLinked", () -> linked.delete());
		// The copy gets a blank class and PLUSSISGIS "N", giving "/N"; the original keeps GVALVE,
		// and saving the copy leaves the valve pointing at GA201.
		MboRemote copy = linked.duplicate();
		assertEquals("/N", copy.getString("PLUSSFEATURECLASS") + "/" + copy.getString("PLUSSISGIS"));
		assertEquals("GVALVE", linked.getString("PLUSSFEATURECLASS"));
		copy.getThisMboSet().save();
		assertEquals("GA201", reread(valve).getString("ASSETNUM"));
	}

	@Test
	public void relatedFeaturesAreThoseLinkedToItsLocationAndChildAssets() throws Exception {
		// The parcel is linked to the asset's location and the pole to child GA301; child GA302
		// has no link and adds nothing, so two features are expected.
		MboRemote parcel = link("GPARCEL", saved("LOCATIONS", "LOCATION", "GL300"));
		MboRemote asset = saved("ASSET", "ASSETNUM", "GA300", "LOCATION", "GL300");
		MboRemote pole = link("GPOLE", saved("ASSET", "ASSETNUM", "GA301", "PARENT", "GA300"));
		saved("ASSET", "ASSETNUM", "GA302", "PARENT", "GA300");
		Set<String> found = new TreeSet<String>();
		for (MboRemote feature : ((SpatialRelatedMbo) asset).findRelatedFeatures()) {
			found.add(feature.getName() + " " + feature.getUniqueIDValue());
		}
		assertEquals("[GPARCEL " + parcel.getUniqueIDValue() + ", GPOLE " + pole.getUniqueIDValue() + "]", found.toString());
	}
}
