/*
 * Saves work orders after building the GIS site data. A work order given a feature class with no
 * linked feature loses the class on save. One linked to a GWORKAREA feature cannot be deleted, is
 * referenced by the feature's MXWORKORDERID, and yields a duplicate without the class.
 */
package psdi.pluss.app.workorder;

import static org.junit.Assert.assertEquals;
import static psdi.pluss.app.plussgis.GisSiteData.reread;
import static psdi.pluss.app.plussgis.GisSiteData.saved;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.pluss.app.plussgis.GisSiteData;

/** Work orders: a one-sided link is cleared on save, a linked work order is not deleted, a copy is unlinked. */
public class PlusSWOTest {

	@Test
	public void keepsOnlyTwoSidedLinksAndRefusesToDeleteALinkedWorkOrder() throws Exception {
		GisSiteData.make();
		MboRemote oneSided = saved("WORKORDER", "WONUM", "GW100");
		oneSided.setValue("PLUSSFEATURECLASS", "GWORKAREA");
		oneSided.getThisMboSet().save();
		// The work order is reread from the database, so the empty string shows what the save
		// actually stored.
		assertEquals("", reread(oneSided).getString("PLUSSFEATURECLASS"));

		MboRemote wo = saved("WORKORDER", "WONUM", "GW101");
		MboRemote area = GisSiteData.link("GWORKAREA", wo);
		MboRemote linked = reread(wo);
		GisSiteData.refused("plussgis#cantDeleteWorkOrderLinked", () -> linked.delete());
		assertEquals(linked.getString("WORKORDERID"), area.getString("MXWORKORDERID"));
		assertEquals("GWORKAREA/", linked.getString("PLUSSFEATURECLASS") + "/" + linked.duplicate().getString("PLUSSFEATURECLASS"));
	}
}
