/*
 * Checks what happens to the service address of a work order or service request when its asset or
 * location changes. A change that would replace an address raises a yes/no/cancel question.
 * expectQuestion records the answer, and the same change is then repeated so it completes with
 * that answer applied. Each test saves its own records, keyed A4, through the fixture.
 */
package psdi.pluss.app.plusssrvad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.util.MXApplicationYesNoCancelException;

/** A new asset or location of a work order or service request may bring its address. */
public class AddressChangeTest extends AddressFixture {

	@Test
	public void workOrderAsksBeforeReplacingItsAddressWithTheAssets() throws Exception {
		record("ASSET", "ASSETNUM", "A4PUMP", "PLUSSSTREETADDRESS", "1 RIVER", "PLUSSCITY", "Bedford");
		record("ASSET", "ASSETNUM", "A4BARE");
		MboRemote wo = record("WORKORDER", "WONUM", "A4WO", "PLUSSSTREETADDRESS", "5 HILL", "PLUSSCITY", "Acton");
		// The first set raises the question; the repeated set on the next line finds the stored
		// YES.
		expectQuestion("workorder_srvad_from_asset", MXApplicationYesNoCancelException.YES, () -> wo.setValue("ASSETNUM", "A4PUMP"));
		wo.setValue("ASSETNUM", "A4PUMP");
		// With YES, the asset's street and city replace the order's 5 HILL and Acton.
		assertEquals("A4PUMP 1 RIVER Bedford", wo.getString("ASSETNUM") + " " + wo.getString("PLUSSSTREETADDRESS") + " "
				+ wo.getString("PLUSSCITY"));
		// An asset without an address leaves the copied address in place.
		wo.setValue("ASSETNUM", "A4BARE");
		assertEquals("1 RIVER", wo.getString("PLUSSSTREETADDRESS"));
		// An asset that does not exist is refused as not valid.
		expectError("system", "notvalid", () -> wo.setValue("ASSETNUM", "A4NONE"));
	}

	@Test
	public void workOrderLocationAnswersNoAndCancel() throws Exception {
		record("LOCATIONS", "LOCATION", "A4YARD", "PLUSSSTREETADDRESS", "2 YARD");
		record("LOCATIONS", "LOCATION", "A4SHED", "PLUSSSTREETADDRESS", "4 SHED");
		MboRemote wo = record("WORKORDER", "WONUM", "A4WOL", "LOCATION", "A4YARD", "PLUSSSTREETADDRESS", "5 HILL");
		// With NO, the location still changes, but the order keeps its own address.
		expectQuestion("workorder_srvad_from_locations", MXApplicationYesNoCancelException.NO,
				() -> wo.setValue("LOCATION", "A4SHED"));
		wo.setValue("LOCATION", "A4SHED");
		assertEquals("A4SHED 5 HILL", wo.getString("LOCATION") + " " + wo.getString("PLUSSSTREETADDRESS"));

		// The answer is stored ahead under the question's id, without the question being raised
		// first; CANCEL must undo the location change as well.
		user.setUserInput("$confirm_copy_srvaddress", MXApplicationYesNoCancelException.CANCEL);
		wo.setValue("LOCATION", "A4YARD");
		assertEquals("A4SHED 5 HILL", wo.getString("LOCATION") + " " + wo.getString("PLUSSSTREETADDRESS"));
	}

	@Test
	public void serviceRequestTakesTheAddressOfThePickedLocationOrAsset() throws Exception {
		MboRemote yard = record("LOCATIONS", "LOCATION", "A4SRLOC", "PLUSSSTREETADDRESS", "8 PARK");
		MboRemote pump = record("ASSET", "ASSETNUM", "A4SRAST", "PLUSSSTREETADDRESS", "9 DOCK");
		MboRemote sr = server.getMboSet("SR", user).add();
		// Picking a location through its lookup fills the new request's address at once, with no
		// question asked.
		lookup(sr, "LOCATION", yard);
		assertEquals("8 PARK", sr.getString("PLUSSSTREETADDRESS"));
		// Once the request has an address, picking an asset asks first; YES copies the address and
		// sets ASSETSITEID from the picked asset.
		expectQuestion("sr_srvad_from_asset", MXApplicationYesNoCancelException.YES, () -> lookup(sr, "ASSETNUM", pump));
		lookup(sr, "ASSETNUM", pump);
		assertEquals("A4SRAST BEDFORD 9 DOCK", sr.getString("ASSETNUM") + " " + sr.getString("ASSETSITEID") + " "
				+ sr.getString("PLUSSSTREETADDRESS"));
	}

	@Test
	public void serviceRequestAsksForATypedAssetOrLocationAfterOneWasCleared() throws Exception {
		record("ASSET", "ASSETNUM", "A4SRTA", "PLUSSSTREETADDRESS", "3 MILL");
		record("LOCATIONS", "LOCATION", "A4SRTL", "PLUSSSTREETADDRESS", "6 FORD");
		MboRemote sr = record("SR", "TICKETID", "A4SRT", "ASSETNUM", "A4SRTA", "LOCATION", "A4SRTL", "PLUSSSTREETADDRESS", "5 HILL");
		// Clearing the asset leaves the address, so entering the asset again still asks.
		sr.setValueNull("ASSETNUM");
		expectQuestion("sr_srvad_from_asset", MXApplicationYesNoCancelException.NO, () -> sr.setValue("ASSETNUM", "A4SRTA"));
		// Resets the stored answer under the shared id, so the location change asks afresh instead
		// of reusing NO.
		user.setUserInput("$confirm_copy_srvaddress", MXApplicationYesNoCancelException.NULL);
		sr.setValueNull("LOCATION");
		expectQuestion("sr_srvad_from_locations", MXApplicationYesNoCancelException.NO, () -> sr.setValue("LOCATION", "A4SRTL"));
	}
}
