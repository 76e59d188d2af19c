package psdi.pluss.app.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.pluss.app.plussgis.GisSiteData;
import psdi.util.MXApplicationException;

/** Job L2 on service requests: a one-sided link is cleared on save, a linked request is not deleted, a copy is unlinked. */
public class PlusSSRTest {

	@BeforeClass
	public static void site() throws Exception {
		GisSiteData.make();
	}

	@Test
	public void keepsOnlyTwoSidedLinksAndRefusesToDeleteALinkedRequest() throws Exception {
		MboRemote oneSided = GisSiteData.saved("SR", "TICKETID", "GS100");
		oneSided.setValue("PLUSSFEATURECLASS", "GREQUEST");
		oneSided.getThisMboSet().save();
		assertEquals("", GisSiteData.reread(oneSided).getString("PLUSSFEATURECLASS"));

		MboRemote sr = GisSiteData.saved("SR", "TICKETID", "GS101");
		MboRemote feature = GisSiteData.link("GREQUEST", sr);
		MboRemote linked = GisSiteData.reread(sr);
		try {
			linked.delete();
			fail("a linked service request was deleted");
		} catch (MXApplicationException e) {
			assertEquals("plussgis#cantDeleteServiceRequestLinked", e.getErrorGroup() + "#" + e.getErrorKey());
		}
		assertEquals(linked.getString(linked.getUniqueIDName()), feature.getString("MX" + linked.getUniqueIDName()));
		assertEquals("GREQUEST/", linked.getString("PLUSSFEATURECLASS") + "/" + linked.duplicate().getString("PLUSSFEATURECLASS"));
	}
}
