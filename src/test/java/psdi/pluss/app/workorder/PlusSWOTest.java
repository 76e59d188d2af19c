package psdi.pluss.app.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.pluss.app.plussgis.GisSiteData;
import psdi.util.MXApplicationException;

/** Job L2 on work orders: a one-sided link is cleared on save, a linked work order is not deleted, a copy is unlinked. */
public class PlusSWOTest {

	@BeforeClass
	public static void site() throws Exception {
		GisSiteData.make();
	}

	@Test
	public void keepsOnlyTwoSidedLinksAndRefusesToDeleteALinkedWorkOrder() throws Exception {
		MboRemote oneSided = GisSiteData.saved("WORKORDER", "WONUM", "GW100");
		oneSided.setValue("PLUSSFEATURECLASS", "GWORKAREA");
		oneSided.getThisMboSet().save();
		assertEquals("", GisSiteData.reread(oneSided).getString("PLUSSFEATURECLASS"));

		MboRemote wo = GisSiteData.saved("WORKORDER", "WONUM", "GW101");
		MboRemote feature = GisSiteData.link("GWORKAREA", wo);
		MboRemote linked = GisSiteData.reread(wo);
		try {
			linked.delete();
			fail("a linked work order was deleted");
		} catch (MXApplicationException e) {
			assertEquals("plussgis#cantDeleteWorkOrderLinked", e.getErrorGroup() + "#" + e.getErrorKey());
		}
		assertEquals(linked.getString(linked.getUniqueIDName()), feature.getString("MX" + linked.getUniqueIDName()));
		assertEquals("GWORKAREA/", linked.getString("PLUSSFEATURECLASS") + "/" + linked.duplicate().getString("PLUSSFEATURECLASS"));
	}
}
