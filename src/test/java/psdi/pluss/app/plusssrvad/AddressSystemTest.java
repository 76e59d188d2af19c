/*
 * Checks the PLUSSADDRESS flag on location systems of site A7SITE. Flagging one system clears the
 * flag on the other; a network system cannot take the flag; and the flagged system cannot be
 * unflagged directly. flags() reads the site's systems back fresh as SYSTEMID=flag pairs, ordered
 * by id.
 */
package psdi.pluss.app.plusssrvad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;

/** One location system per site is the address system. */
public class AddressSystemTest extends AddressFixture {

	/**
	 * A separate site keeps these systems apart from those of BEDFORD used by other tests.
	 */
	private final UserInfo siteUser = new UserInfo("MAXADMIN", "A7SITE");

	private MboRemote system(String id, String network) throws Exception {
		MboSetRemote set = server.getMboSet("LOCSYSTEM", siteUser);
		MboRemote s = set.add();
		s.setValue("SYSTEMID", id, 11L);
		s.setValue("NETWORK", network, 11L);
		set.save();
		return s;
	}

	private String flags() throws Exception {
		MboSetRemote set = server.getMboSet("LOCSYSTEM", siteUser);
		set.setWhere("siteid = 'A7SITE'");
		set.setOrderBy("systemid");
		set.reset();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; set.getMbo(i) != null; i++) {
			sb.append(set.getMbo(i).getString("SYSTEMID")).append('=').append(set.getMbo(i).getString("PLUSSADDRESS")).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void markingASystemMovesTheFlagAndTheFlagCannotBeDropped() throws Exception {
		MboRemote first = system("A7FIRST", "0");
		first.setValue("PLUSSADDRESS", true);
		first.getThisMboSet().save();
		MboRemote second = system("A7SECOND", "0");
		second.setValue("PLUSSADDRESS", true);
		second.getThisMboSet().save();
		// Flagging and saving the second system cleared the flag on the first.
		assertEquals("A7FIRST=N A7SECOND=Y", flags());

		MboRemote net = system("A7NET", "1");
		// NETWORK 1 makes the system a network system, which is refused as the address system.
		expectError("plusslocation", "addressisnetwork", () -> net.setValue("PLUSSADDRESS", true));
		// Read back fresh, so the flag being removed is the saved one.
		MboRemote saved = read("LOCSYSTEM", "systemid = 'A7SECOND'");
		expectError("plusslocation", "cannotremoveaddresssystem", () -> saved.setValue("PLUSSADDRESS", false));
		assertEquals("A7FIRST=N A7NET=N A7SECOND=Y", flags());
	}
}
