/*
 * Uses the address fixture's helpers to store service addresses and records that point to them,
 * then presses Delete in PLUSSSRVAD. open() filters the application to one address code and makes
 * that record current. An address used by an asset and a work order raises a question; answering
 * YES fills the related-record beans while the address stays stored. An unused address is deleted
 * outright.
 */
package psdi.pluss.webclient.beans.plusssrvad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import psdi.pluss.app.plusssrvad.AddressFixture;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/** In the application, Delete of an address in use offers the dialog of its related records. */
public class ServiceAddressBeanTest extends AddressFixture {

	private AppInstance open(WebClientSession session, String code) throws Exception {
		AppInstance app = session.openApp("PLUSSSRVAD");
		// The code is quoted straight into the where clause; the test codes contain no quotes.
		app.getAppBean().setUserWhere("addresscode = '" + code + "'");
		app.getAppBean().reset();
		// After reset the only matching address is row 0, made current for the events.
		app.getAppBean().moveTo(0);
		return app;
	}

	@Test
	public void deleteOfAnAddressInUseShowsItsRelatedRecords() throws Exception {
		address("A1BUSY", "5", "LAKE", "Bedford", "42.4");
		record("ASSET", "ASSETNUM", "A1PUMP", "PLUSSADDRESSCODE", "A1BUSY");
		record("WORKORDER", "WONUM", "A1WO", "PLUSSADDRESSCODE", "A1BUSY");
		WebClientSession session = new WebClientSession(user);
		AppInstance app = open(session, "A1BUSY");
		assertEquals(WebClientSession.EVENT_SHOWED_MESSAGE, session.fireEvent(app.getAppBean(), "DELETE", null));
		assertEquals("cannot_delete_address_ui", session.getQuestion().getErrorKey());
		// YES leads to the related lists rather than deleting.
		session.answer(MXApplicationYesNoCancelException.YES);
		DataBean assets = app.getDataBean("plusssrvadrelatedassets");
		assertEquals("A1PUMP", assets.getMbo(0).getString("ASSETNUM"));
		assertEquals("A1WO", app.getDataBean("plusssrvadrelatedworkorders").getMbo(0).getString("WONUM"));
		// The address is still stored after the related records are shown.
		assertEquals("A1BUSY", read("PLUSSSERVICEADDRESS", "addresscode = 'A1BUSY'").getString("ADDRESSCODE"));
	}

	@Test
	public void deleteOfAnUnusedAddressDeletesIt() throws Exception {
		address("A1IDLE", "6", "LAKE", "Bedford", "42.4");
		WebClientSession session = new WebClientSession(user);
		AppInstance app = open(session, "A1IDLE");
		// Returns 1 rather than EVENT_SHOWED_MESSAGE, and the address row is gone.
		assertEquals(1, session.fireEvent(app.getAppBean(), "DELETE", null));
		assertNull(read("PLUSSSERVICEADDRESS", "addresscode = 'A1IDLE'"));
	}
}
