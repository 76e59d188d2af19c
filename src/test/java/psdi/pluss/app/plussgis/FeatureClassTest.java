/*
 * Checks feature class rows: the lists offer only classes and tables known in PLUSSGISFEATURE,
 * both fields become read-only once the row is saved, and delete asks first, with CANCEL keeping
 * the row and YES removing it on save.
 */
package psdi.pluss.app.plussgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static psdi.pluss.app.plussgis.GisSiteData.refused;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationYesNoCancelException;

/** Feature classes name a known GIS feature class and its table, fixed once saved, deleted only when confirmed. */
public class FeatureClassTest {

	private static final MXServer server = MXServer.getMXServer();

	@BeforeClass
	public static void site() throws Exception {
		// Adds class G2POLES with table GPOLE to the known features, so both lists can offer them
		// and the savedClass calls below pass validation.
		GisSiteData.make();
		MboSetRemote known = server.getMboSet("PLUSSGISFEATURE", GisSiteData.admin());
		MboRemote row = known.add();
		row.setValue("PLUSSFEATURECLASS", "G2POLES");
		row.setValue("TABLENAME", "GPOLE");
		known.save();
	}

	private static MboRemote savedClass(String featureClass, String table) throws Exception {
		return GisSiteData.saved("PLUSSFEATURECL", "PLUSSFEATURECLASS", featureClass, "TABLENAME", table);
	}

	@Test
	public void aFeatureClassNamesAKnownClassAndTableThatAreFixedOnceSaved() throws Exception {
		MboRemote row = server.getMboSet("PLUSSFEATURECL", GisSiteData.admin()).add();
		// values reads each row of a lookup list, and contains is used because other known classes
		// may also appear.
		assertTrue(GisSiteData.values(row.getList("PLUSSFEATURECLASS"), "PLUSSFEATURECLASS").contains("G2POLES"));
		assertTrue(GisSiteData.values(row.getList("TABLENAME"), "TABLENAME").contains("GPOLE"));
		refused("system#notvalid", () -> row.setValue("PLUSSFEATURECLASS", "G2NOCLASS"));
		refused("system#notvalid", () -> row.setValue("TABLENAME", "G2NOTABLE"));
		MboRemote poles = savedClass("G2POLES", "GPOLE");
		// After the save both fields are read-only, even for values that would otherwise be valid.
		refused("system#readonly", () -> poles.setValue("PLUSSFEATURECLASS", "G2PARCELS"));
		refused("system#readonly", () -> poles.setValue("TABLENAME", "GPARCEL"));
	}

	@Test
	public void deletingASavedFeatureClassAsksAndACancelKeepsIt() throws Exception {
		MboRemote row = savedClass("G2POLES", "GPOLE");
		// With no answer stored, delete raises the plussgischeckdelete question as an error with
		// this key.
		refused("plussgisad#changevalues", () -> row.delete());
		// The answer is stored on the UserInfo under the question's id, and the next delete call
		// reads it.
		row.getUserInfo().setUserInput("plussgischeckdelete", MXApplicationYesNoCancelException.CANCEL);
		row.delete();
		assertFalse(row.toBeDeleted());
		row.getUserInfo().setUserInput("plussgischeckdelete", MXApplicationYesNoCancelException.YES);
		row.delete();
		row.getThisMboSet().save();
		// After YES and a save, reread finds no row and returns null.
		assertNull(GisSiteData.reread(row));
	}
}
