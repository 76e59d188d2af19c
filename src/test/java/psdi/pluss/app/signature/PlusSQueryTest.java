package psdi.pluss.app.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** Job G4: a map query of GIS Admin saves only when it is linked to a layer of a map service. */
public class PlusSQueryTest {

	private final UserInfo user = new UserInfo("MAXADMIN", "BEDFORD");

	private MboRemote query(MboSetRemote queries, String app, String name) throws Exception {
		MboRemote query = queries.add();
		query.setValue("APP", app);
		query.setValue("CLAUSENAME", name);
		query.setValue("CLAUSE", "objectid > 0");
		return query;
	}

	@Test
	public void savesLinkedMapQueriesAndRefusesAnUnlinkedOne() throws Exception {
		MboSetRemote queries = MXServer.getMXServer().getMboSet("QUERY", user);
		MboRemote linked = query(queries, "PLUSSGISAD", "G4POLES");
		linked.setValue("PLUSSLAYERID", 3);
		linked.setValue("PLUSSSERVOBJ", "Utilities/MapServer");
		linked.setValue("PLUSSMAPNAME", "G4MAP");
		query(queries, "ASSET", "G4ASSETS");
		queries.save();

		MboRemote unlinked = query(queries, "plussgisad", "G4NOLAYER");
		unlinked.setValue("PLUSSSERVOBJ", "Utilities/MapServer");
		unlinked.setValue("PLUSSMAPNAME", "G4MAP");
		try {
			queries.save();
			fail("a map query without its layer was saved");
		} catch (MXApplicationException e) {
			assertEquals("plussgis#invalidqueryonsave", e.getErrorGroup() + "#" + e.getErrorKey());
		}
		MboSetRemote read = MXServer.getMXServer().getMboSet("QUERY", user);
		read.setWhere("clausename like 'G4%'");
		read.reset();
		assertEquals(2, read.count());
	}
}
