package psdi.pluss.app.plusssrvad;

import static org.junit.Assert.assertEquals;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;

/** Records for the address tests: addresses and host records of site BEDFORD, saved, read back fresh. */
public abstract class AddressFixture {

	protected final MXServer server = MXServer.getMXServer();
	protected final UserInfo user = new UserInfo("MAXADMIN", "BEDFORD");

	/** A saved address with its street parts, city and position. */
	protected MboRemote address(String code, String number, String street, String city, String lat) throws Exception {
		MboSetRemote set = server.getMboSet("PLUSSSERVICEADDRESS", user);
		MboRemote a = set.add();
		a.setValue("ADDRESSCODE", code);
		a.setValue("STADDRNUMBER", number);
		a.setValue("STADDRSTREET", street);
		a.setValue("STREETADDRESS", number + " " + street, 2L);
		a.setValue("CITY", city);
		a.setValue("LATITUDE", lat);
		set.save();
		return read("PLUSSSERVICEADDRESS", "addresscode = '" + code + "'");
	}

	/** A saved record of the object with the given key values (attribute, value, ...), set without actions. */
	protected MboRemote record(String object, String... values) throws Exception {
		MboSetRemote set = server.getMboSet(object, user);
		MboRemote r = set.add();
		for (int i = 0; i < values.length; i += 2) {
			r.setValue(values[i], values[i + 1], 11L);
		}
		set.save();
		return r;
	}

	/** The first row of the object matching the where clause, from a new set. */
	protected MboRemote read(String object, String where) throws Exception {
		MboSetRemote set = server.getMboSet(object, user);
		set.setWhere(where);
		set.reset();
		return set.getMbo(0);
	}

	/** Picks the row in the attribute's lookup, as the host does when the user chooses it. */
	protected static void lookup(MboRemote mbo, String attribute, MboRemote picked) throws Exception {
		((Mbo) mbo).getMboValue(attribute).setValueFromLookup(picked);
	}

	protected static void expectError(String group, String key, Step step) throws Exception {
		try {
			step.run();
			throw new AssertionError("no " + key);
		} catch (MXApplicationException e) {
			assertEquals(group + "#" + key, e.getErrorGroup() + "#" + e.getErrorKey());
		}
	}

	/** Runs the step: it must ask the question; then records the answer and returns the question. */
	protected MXApplicationYesNoCancelException expectQuestion(String key, int answer, Step step) throws Exception {
		try {
			step.run();
		} catch (MXApplicationYesNoCancelException e) {
			assertEquals(key, e.getErrorKey());
			user.setUserInput(e.getId(), answer);
			return e;
		}
		throw new AssertionError("no question " + key);
	}

	protected interface Step {
		void run() throws Exception;
	}
}
