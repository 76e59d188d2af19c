/*
 * Checks that work orders created from, or related to, a service request can take its address.
 * request() saves a request whose address was picked from a new address record. The tests then
 * create or update work orders from that request, answer the copy question, and read the orders
 * back fresh to check what was stored.
 */
package psdi.pluss.app.plusssrvad;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.app.ticket.PlusSSR;
import psdi.util.MXApplicationYesNoCancelException;

/** Work orders made from a service request take its address when the user agrees. */
public class SRToWorkOrderTest extends AddressFixture {

	private PlusSSR request(String ticket, String code) throws Exception {
		MboRemote sr = server.getMboSet("SR", user).add();
		sr.setValue("TICKETID", ticket, 11L);
		// The address record is created and picked in one step, so code, street and city reach the
		// request through the lookup.
		lookup(sr, "PLUSSADDRESSCODE", address(code, "21", "MILL", "Maynard", "42.43"));
		sr.getThisMboSet().save();
		return (PlusSSR) sr;
	}

	@Test
	public void createdWorkOrderTakesTheAddress() throws Exception {
		PlusSSR sr = request("A6SR", "A6MILL");
		// The first createWorkorder asks; the repeated call on the next line uses the stored YES.
		expectQuestion("copy_srvaddress_to_wo", MXApplicationYesNoCancelException.YES, () -> sr.createWorkorder());
		Vector<?> made = sr.createWorkorder();
		// The order just made is the last element returned, and it is read back from the database.
		MboRemote wo = read("WORKORDER", "wonum = '" + ((MboRemote) made.lastElement()).getString("WONUM") + "'");
		assertEquals("A6SR A6MILL 21 MILL Maynard", wo.getString("ORIGRECORDID") + " " + wo.getString("PLUSSADDRESSCODE") + " "
				+ wo.getString("PLUSSSTREETADDRESS") + " " + wo.getString("PLUSSCITY"));
	}

	@Test
	public void onlySelectedRelatedWorkOrdersTakeTheAddressAndNoCopiesNothing() throws Exception {
		PlusSSR sr = request("A6SR2", "A6MILL2");
		record("WORKORDER", "WONUM", "A6WO1");
		record("WORKORDER", "WONUM", "A6WO2");
		MboSetRemote wos = server.getMboSet("WORKORDER", user);
		wos.setWhere("wonum in ('A6WO1', 'A6WO2')");
		wos.setOrderBy("wonum");
		wos.reset();
		// Only A6WO2, index 1 in wonum order, is selected, so only it may take the address.
		wos.select(1);
		expectQuestion("confirm_inherit_from_parent_wo_from_sr", MXApplicationYesNoCancelException.YES,
				() -> sr.copyWOToRelatedRecSet(wos));
		sr.copyWOToRelatedRecSet(wos);
		// Expected: A6WO1 empty, A6WO2 with 21 MILL.
		assertEquals("|21 MILL", read("WORKORDER", "wonum = 'A6WO1'").getString("PLUSSSTREETADDRESS") + "|"
				+ read("WORKORDER", "wonum = 'A6WO2'").getString("PLUSSSTREETADDRESS"));

		// With NO stored ahead, the new order is created without the address and no question is
		// raised.
		user.setUserInput("$confirm_copy_srvaddress", MXApplicationYesNoCancelException.NO);
		Vector<?> made = sr.createWorkorder();
		assertEquals("", read("WORKORDER", "wonum = '" + ((MboRemote) made.lastElement()).getString("WONUM") + "'")
				.getString("PLUSSSTREETADDRESS"));
	}
}
