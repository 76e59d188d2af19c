/*
 * Opens the PLUSSSRVAD application on the fixture's address A8HOME and fills the street type and
 * unit number in the address dialog. Executing the dialog stores a street address composed from
 * the parts and closes the dialog. A second opening that changes parts and is then cancelled
 * leaves the saved parts as they were.
 */
package psdi.pluss.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.pluss.app.plusssrvad.AddressFixture;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/** The street-address dialog composes the street address from its parts. */
public class AddModifyAddressBeanTest extends AddressFixture {

	/**
	 * Joins number, direction prefix, street and full address with |, so an empty part shows as
	 * two adjacent bars.
	 */
	private static String parts(MboRemote a) throws Exception {
		return a.getString("STADDRNUMBER") + "|" + a.getString("STADDRDIRPRFX") + "|" + a.getString("STADDRSTREET") + "|"
				+ a.getString("STREETADDRESS");
	}

	@Test
	public void composesTheStreetAddressAndCancelRestoresTheParts() throws Exception {
		address("A8HOME", "12", "MAIN", "Bedford", "42.4");
		WebClientSession session = new WebClientSession(user);
		AppInstance app = session.openApp("PLUSSSRVAD");
		app.getAppBean().setUserWhere("addresscode = 'A8HOME'");
		app.getAppBean().reset();
		app.getAppBean().moveTo(0);

		session.fireEvent(app.getAppBean(), "plussaddmodifyaddress", null);
		DataBean dialog = app.getDataBean("plussaddmodifyaddress");
		dialog.setValue("STADDRSTTYPE", "ST");
		dialog.setValue("STADDRUNITNUM", "4 B");
		session.fireEvent(dialog, "execute", null);
		// The unit 4 B comes out as #4B after the street type, with its space dropped.
		assertEquals("12 MAIN ST, #4B", read("PLUSSSERVICEADDRESS", "addresscode = 'A8HOME'").getString("STREETADDRESS"));
		assertEquals(0, app.getOpenDialogs().size());

		session.fireEvent(app.getAppBean(), "plussaddmodifyaddress", null);
		dialog = app.getDataBean("plussaddmodifyaddress");
		dialog.setValue("STADDRDIRPRFX", "N");
		dialog.setValue("STADDRNUMBER", "14");
		session.fireEvent(dialog, "cancelDialog", null);
		// The number is still 12 rather than 14, and the prefix is still empty rather than N.
		assertEquals("12||MAIN|12 MAIN ST, #4B", parts(app.getAppBean().getMbo()));
	}
}
