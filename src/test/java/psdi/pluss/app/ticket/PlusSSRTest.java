/*
 * Builds the GIS site data, saves service request GS101, links a GREQUEST feature to it and
 * rereads it. Deleting the linked request is handed to refused with
 * plussgis#cantDeleteServiceRequestLinked, and the feature's MXTICKETUID must hold the request's
 * TICKETUID.
 */
package psdi.pluss.app.ticket;

import static org.junit.Assert.assertEquals;
import static psdi.pluss.app.plussgis.GisSiteData.reread;
import static psdi.pluss.app.plussgis.GisSiteData.saved;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.pluss.app.plussgis.GisSiteData;

/** Service requests: a linked request is not deleted, a copy is unlinked. */
public class PlusSSRTest {

	@Test
	public void refusesToDeleteALinkedRequestAndUnlinksACopy() throws Exception {
		GisSiteData.make();
		MboRemote sr = saved("SR", "TICKETID", "GS101");
		MboRemote request = GisSiteData.link("GREQUEST", sr);
		MboRemote linked = reread(sr);
		GisSiteData.refused("plussgis#cantDeleteServiceRequestLinked", () -> linked.delete());
		assertEquals(linked.getString("TICKETUID"), request.getString("MXTICKETUID"));
		// The expected GREQUEST/ means the request keeps its class while its duplicate's class is
		// empty.
		assertEquals("GREQUEST/", linked.getString("PLUSSFEATURECLASS") + "/" + linked.duplicate().getString("PLUSSFEATURECLASS"));
	}
}
