/*
 * Checks the PLUSSADDRESSCODE field on work orders, service requests and assets. Picking an
 * address through the lookup fills the record's address fields; editing one of them drops the
 * code, and clearing the code clears them all. address() joins code, street, city and latitude
 * with bars for a single comparison.
 */
package psdi.pluss.app.plusssrvad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.pluss.app.plussgis.GisSiteData;

/** The address code of a work order, service request, asset or location. */
public class AddressCodeTest extends AddressFixture {

	private static String address(MboRemote r) throws Exception {
		return r.getString("PLUSSADDRESSCODE") + "|" + r.getString("PLUSSSTREETADDRESS") + "|" + r.getString("PLUSSCITY") + "|"
				+ r.getString("PLUSSLATITUDE");
	}

	@Test
	public void pickingACodeFillsTheAddressAndEditingAFieldDropsTheCode() throws Exception {
		MboRemote main = address("A2MAIN", "12", "MAIN", "Bedford", "42.49");
		// An address of site KEENE, which the lookup must not offer on a BEDFORD user's work
		// order.
		record("PLUSSSERVICEADDRESS", "ADDRESSCODE", "A2KEENE", "SITEID", "KEENE");
		MboRemote wo = server.getMboSet("WORKORDER", user).add();
		List<String> offered = GisSiteData.values(wo.getList("PLUSSADDRESSCODE"), "ADDRESSCODE");
		assertTrue(offered.contains("A2MAIN") && !offered.contains("A2KEENE"));
		lookup(wo, "PLUSSADDRESSCODE", main);
		assertEquals("A2MAIN|12 MAIN|Bedford|42.49", address(wo));
		wo.setValue("PLUSSCITY", "Boston");
		// Editing the city drops only the code; the other fields keep their values.
		assertEquals("|12 MAIN|Boston|42.49", address(wo));

		lookup(wo, "PLUSSADDRESSCODE", main);
		// Clearing the code clears every field that address() reads.
		wo.setValueNull("PLUSSADDRESSCODE");
		assertEquals("|||", address(wo));
		// Gives the order a key and saves it with the address cleared, so the save must accept the
		// empty address.
		wo.setValue("WONUM", "A2WO", 11L);
		wo.getThisMboSet().save();
	}

	@Test
	public void serviceRequestKeepsTheAddressSiteAndAssetsTakeOnlyTheCode() throws Exception {
		MboRemote elm = address("A2ELM", "3", "ELM", "Bedford", "42.5");
		MboRemote sr = server.getMboSet("SR", user).add();
		lookup(sr, "PLUSSADDRESSCODE", elm);
		// The request also records the address's site in PLUSSADDRESSSITE.
		assertEquals("A2ELM|3 ELM|Bedford|42.5|BEDFORD", address(sr) + "|" + sr.getString("PLUSSADDRESSSITE"));
		expectError("system", "notvalid", () -> sr.setValue("PLUSSADDRESSCODE", "A2NONE"));

		MboRemote asset = server.getMboSet("ASSET", user).add();
		lookup(asset, "PLUSSADDRESSCODE", elm);
		assertEquals("A2ELM|3 ELM|Bedford|42.5", address(asset));
		// On an asset, the address fields are read-only once the code is picked.
		expectError("system", "readonly", () -> asset.setValue("PLUSSCITY", "Boston"));
	}
}
