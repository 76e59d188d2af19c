/*
 * Checks address records, the field rules on an address and the PLUSSSRVAD service looked up from
 * the server. An address referenced from a location cannot be deleted. On an address, only one
 * street direction is kept at a time, unit numbers are reformatted, coordinates are range-checked
 * and STREETADDRESS is read-only. The service tests cover hasServiceAddressData and
 * copyServiceAddressData, and how the stored answer or a non-interactive user changes what the
 * copy does.
 */
package psdi.pluss.app.plusssrvad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationYesNoCancelException;

/** Address records, address field rules and the PLUSSSRVAD service. */
public class ServiceAddressTest extends AddressFixture {

	@Test
	public void anAddressInUseCannotBeDeleted() throws Exception {
		MboRemote used = address("A1USED", "12", "MAIN", "Bedford", "42.49");
		address("A1FREE", "3", "ELM", "Bedford", "42.5");
		record("LOCATIONS", "LOCATION", "A1LOC", "PLUSSADDRESSCODE", "A1USED");
		// A location referencing A1USED makes the address related, which blocks its deletion.
		assertTrue(((PlusSServiceAddressRemote) used).isRelated());
		expectError("plusssrvad", "cannot_delete_address", () -> used.delete());

		// The unused address is read fresh and deleted; after the save, a new read must find no
		// row.
		MboRemote free = read("PLUSSSERVICEADDRESS", "addresscode = 'A1FREE'");
		free.delete();
		free.getThisMboSet().save();
		assertNull(read("PLUSSSERVICEADDRESS", "addresscode = 'A1FREE'"));
	}

	@Test
	public void addressFieldRules() throws Exception {
		MboSetRemote set = server.getMboSet("PLUSSSERVICEADDRESS", user);
		MboRemote a = set.add();
		// Setting a suffix clears the prefix, and setting a prefix clears the suffix.
		a.setValue("STADDRDIRPRFX", "N");
		a.setValue("STADDRDIRSFX", "E");
		assertEquals("", a.getString("STADDRDIRPRFX"));
		a.setValue("STADDRDIRPRFX", "S");
		assertEquals("", a.getString("STADDRDIRSFX"));

		a.setValue("STADDRUNITNUM", "Apt 4");
		// A unit number of two parts has the gap between them widened; a single part is kept as
		// entered.
		assertEquals("Apt        4", a.getString("STADDRUNITNUM"));
		a.setValue("STADDRUNITNUM", "B");
		assertEquals("B", a.getString("STADDRUNITNUM"));

		// Both bounds are accepted: latitude runs from -90 to 90 and longitude from -180 to 180.
		a.setValue("LATITUDE", "-90");
		a.setValue("LONGITUDE", "180");
		expectError("pluss", "value_outside_range", () -> a.setValue("LATITUDE", "90.5"));
		expectError("pluss", "value_outside_range", () -> a.setValue("LONGITUDE", "-181"));
		// The refused values leave the last accepted ones in place.
		assertEquals(-90, a.getDouble("LATITUDE"), 0);
		assertEquals(180, a.getDouble("LONGITUDE"), 0);
		expectError("system", "readonly", () -> a.setValue("STREETADDRESS", "1 MAIN"));
	}

	@Test
	public void serviceTellsAndCopiesAddressData() throws Exception {
		PlusSServiceAddressServiceRemote service = (PlusSServiceAddressServiceRemote) server.lookup("PLUSSSRVAD");
		address("A9SRC", "7", "OAK", "Lowell", "42.6");
		MboRemote from = record("LOCATIONS", "LOCATION", "A9SRC", "PLUSSADDRESSCODE", "A9SRC", "PLUSSSTREETADDRESS", "7 OAK",
				"PLUSSCITY", "Lowell", "PLUSSLATITUDE", "42.6");
		MboRemote wo = server.getMboSet("WORKORDER", user).add();
		// Null and a new empty work order both report no data; an asset with only a city set
		// counts as having data.
		assertFalse(service.hasServiceAddressData(null));
		assertFalse(service.hasServiceAddressData(wo));
		assertTrue(service.hasServiceAddressData(record("ASSET", "ASSETNUM", "A9A", "PLUSSCITY", "Lowell")));

		// The question carries the source's street address as its only parameter; CANCEL is stored
		// as the answer.
		assertArrayEquals(new Object[] { "7 OAK" }, expectQuestion("confirm_inherit_from_parent", MXApplicationYesNoCancelException.CANCEL,
				() -> service.copyServiceAddressData(from, wo, user, "plusssrvad", "confirm_inherit_from_parent")).getParameters());
		// After CANCEL, the call still returns COPY_ADDRESS, but the city stays empty.
		assertEquals(PlusSServiceAddressServiceRemote.COPY_ADDRESS,
				service.copyServiceAddressData(from, wo, user, "plusssrvad", "confirm_inherit_from_parent"));
		assertEquals("", wo.getString("PLUSSCITY"));

		// With OK stored under the shared id, the same call copies the code, street, city and
		// latitude.
		user.setUserInput("$confirm_copy_srvaddress", MXApplicationYesNoCancelException.OK);
		service.copyServiceAddressData(from, wo, user, "plusssrvad", "confirm_inherit_from_parent");
		assertEquals("A9SRC|7 OAK|Lowell|42.6", wo.getString("PLUSSADDRESSCODE") + "|" + wo.getString("PLUSSSTREETADDRESS")
				+ "|" + wo.getString("PLUSSCITY") + "|" + wo.getString("PLUSSLATITUDE"));
	}

	@Test
	public void nonInteractiveUsersAreNotAsked() throws Exception {
		PlusSServiceAddressServiceRemote service = (PlusSServiceAddressServiceRemote) server.lookup("PLUSSSRVAD");
		MboRemote from = record("ASSET", "ASSETNUM", "A9ASK", "PLUSSSTREETADDRESS", "9 PINE", "PLUSSCITY", "Acton");
		MboRemote sr = server.getMboSet("SR", user).add();
		// A non-interactive user gets the copy without any question being raised.
		user.setInteractive(false);
		assertEquals(PlusSServiceAddressServiceRemote.COPY_ADDRESS,
				service.copyServiceAddressData(from, sr, user, "plusssrvad", "confirm_inherit_from_parent"));
		assertEquals("Acton", sr.getString("PLUSSCITY"));
	}
}
