/*
 * Checks inheritfromparent() on saved assets, locations, work orders and service requests. Each
 * call either raises a confirmation, copies an address from the nearest suitable source and
 * returns a code, or raises an error naming why nothing can be inherited. Answers are stored
 * beforehand, through expectQuestion or directly under the question id, so the calls that should
 * copy run without asking again.
 */
package psdi.pluss.app.plusssrvad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.pluss.app.asset.PlusSAssetRemote;
import psdi.pluss.app.location.PlusSLocationRemote;
import psdi.pluss.app.ticket.PlusSSRRemote;
import psdi.pluss.app.workorder.PlusSWORemote;
import psdi.util.MXApplicationYesNoCancelException;

/** inheritfromparent() of assets, locations, work orders and service requests. */
public class InheritTest extends AddressFixture {

	@Test
	public void assetInheritsFromTheNearestParentWithAnAddress() throws Exception {
		// Only the top asset has an address, so the lookup must pass over the middle asset and
		// reach the top.
		record("ASSET", "ASSETNUM", "A5TOP", "PLUSSSTREETADDRESS", "1 N MAIN", "PLUSSSTADDRDIRPRFX", "N", "PLUSSCITY", "Acton");
		record("ASSET", "ASSETNUM", "A5MID", "PARENT", "A5TOP");
		MboRemote asset = record("ASSET", "ASSETNUM", "A5LOW", "PARENT", "A5MID");
		// The first call asks; OK is stored, and the second call copies the street, direction
		// prefix and city.
		expectQuestion("confirm_inherit_from_parent", MXApplicationYesNoCancelException.OK,
				() -> ((PlusSAssetRemote) asset).inheritfromparent());
		assertEquals(1, ((PlusSAssetRemote) asset).inheritfromparent());
		assertEquals("1 N MAIN N Acton", asset.getString("PLUSSSTREETADDRESS") + " " + asset.getString("PLUSSSTADDRDIRPRFX") + " "
				+ asset.getString("PLUSSCITY"));

		// An asset with no parent has nothing to inherit.
		MboRemote alone = record("ASSET", "ASSETNUM", "A5ALONE");
		expectError("plussserviceaddress", "nodatatoinherit", () -> ((PlusSAssetRemote) alone).inheritfromparent());
	}

	@Test
	public void locationInheritsFromItsParentInTheAddressSystem() throws Exception {
		// Storing OK ahead lets each call below copy without raising its question.
		user.setUserInput("$confirm_copy_srvaddress", MXApplicationYesNoCancelException.OK);
		// A5ADDR is flagged as the address system; only hierarchy rows in it lead to a parent
		// address.
		record("LOCSYSTEM", "SYSTEMID", "A5ADDR", "PLUSSADDRESS", "1");
		record("LOCSYSTEM", "SYSTEMID", "A5OTHER");
		record("LOCATIONS", "LOCATION", "A5PARENT", "PLUSSSTREETADDRESS", "7 PARK");
		record("LOCATIONS", "LOCATION", "A5BARE");
		hierarchy("A5PARENT", null, "A5ADDR");
		hierarchy("A5BARE", null, "A5ADDR");
		// A5CHILD sits under a parent with an address, A5CHILD2 under one without, and A5CHILD3
		// under the addressed parent but in the unflagged system.
		hierarchy("A5CHILD", "A5PARENT", "A5ADDR");
		hierarchy("A5CHILD2", "A5BARE", "A5ADDR");
		hierarchy("A5CHILD3", "A5PARENT", "A5OTHER");
		PlusSLocationRemote child = (PlusSLocationRemote) record("LOCATIONS", "LOCATION", "A5CHILD");
		assertEquals(1, child.inheritfromparent());
		assertEquals("7 PARK", child.getString("PLUSSSTREETADDRESS"));

		PlusSLocationRemote bare = (PlusSLocationRemote) record("LOCATIONS", "LOCATION", "A5CHILD2");
		expectError("plusssrvad", "no_service_address_parent", () -> bare.inheritfromparent());
		PlusSLocationRemote other = (PlusSLocationRemote) record("LOCATIONS", "LOCATION", "A5CHILD3");
		expectError("location", "no_system_as_address", () -> other.inheritfromparent());
		PlusSLocationRemote loose = (PlusSLocationRemote) record("LOCATIONS", "LOCATION", "A5LOOSE");
		// A5LOOSE has no hierarchy row at all.
		expectError("location", "no_parent_location", () -> loose.inheritfromparent());
	}

	/**
	 * Saves a LOCHIERARCHY row that places the location under the parent in the given system; the
	 * parent is null for a top location.
	 */
	private void hierarchy(String location, String parent, String system) throws Exception {
		record("LOCHIERARCHY", "LOCATION", location, "PARENT", parent, "SYSTEMID", system);
	}

	@Test
	public void workOrdersAndServiceRequestsInheritFromParentLocationOrAsset() throws Exception {
		user.setUserInput("$confirm_copy_srvaddress", MXApplicationYesNoCancelException.OK);
		record("WORKORDER", "WONUM", "A5PWO", "PLUSSSTREETADDRESS", "3 ELM");
		PlusSWORemote child = (PlusSWORemote) record("WORKORDER", "WONUM", "A5CWO", "PARENT", "A5PWO");
		// A child work order copies from its parent work order.
		assertEquals(PlusSServiceAddressServiceRemote.COPY_ADDRESS, child.inheritfromparent());
		assertEquals("3 ELM", child.getString("PLUSSSTREETADDRESS"));

		record("ASSET", "ASSETNUM", "A5PUMPS", "PLUSSSTREETADDRESS", "4 DOCK");
		record("ASSET", "ASSETNUM", "A5PUMP", "PARENT", "A5PUMPS");
		// This order has no parent order, and its asset has no address, so the copy must come from
		// the asset's parent.
		PlusSWORemote wo = (PlusSWORemote) record("WORKORDER", "WONUM", "A5WO", "ASSETNUM", "A5PUMP");
		wo.inheritfromparent();
		assertEquals("4 DOCK", wo.getString("PLUSSSTREETADDRESS"));

		record("LOCATIONS", "LOCATION", "A5DOCK", "PLUSSSTREETADDRESS", "6 DOCK");
		PlusSSRRemote sr = (PlusSSRRemote) record("SR", "TICKETID", "A5SR", "LOCATION", "A5DOCK", "ASSETNUM", "A5PUMP");
		// With both a location and an asset, the location's 6 DOCK is taken over the 4 DOCK
		// reached through the asset.
		assertEquals(1, sr.inheritfromparent());
		assertEquals("6 DOCK", sr.getString("PLUSSSTREETADDRESS"));
		// A request with neither a location nor an asset has nothing to inherit.
		PlusSSRRemote none = (PlusSSRRemote) record("SR", "TICKETID", "A5SRNONE");
		expectError("plussserviceaddress", "nodatatoinherit", () -> none.inheritfromparent());
	}
}
