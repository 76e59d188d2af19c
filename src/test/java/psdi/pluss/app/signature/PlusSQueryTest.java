/*
 * Adds map queries to a QUERY set, each with the same map service object and map name, and saves
 * them in two rounds. A PLUSSGISAD query with a layer id and an ASSET query without one are stored
 * together. A query whose app is given in lower case and has no layer id is then handed to refused
 * with plussgis#invalidqueryonsave.
 */
package psdi.pluss.app.signature;

import static org.junit.Assert.assertEquals;
import static psdi.pluss.app.plussgis.GisSiteData.refused;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;

/** A map query of GIS Admin saves only when it is linked to a layer of a map service. */
public class PlusSQueryTest {

	private final UserInfo user = new UserInfo("MAXADMIN", "BEDFORD");

	private static MboRemote query(MboSetRemote queries, String app, String name) throws Exception {
		MboRemote query = queries.add();
		query.setValue("APP", app);
		query.setValue("CLAUSENAME", name);
		query.setValue("PLUSSSERVOBJ", "Utilities/MapServer");
		query.setValue("PLUSSMAPNAME", "G4MAP");
		return query;
	}

	@Test
	public void savesLinkedMapQueriesAndRefusesAnUnlinkedOne() throws Exception {
		MboSetRemote queries = MXServer.getMXServer().getMboSet("QUERY", user);
		query(queries, "PLUSSGISAD", "G4POLES").setValue("PLUSSLAYERID", 3);
		query(queries, "ASSET", "G4ASSETS");
		queries.save();
		query(queries, "plussgisad", "G4NOLAYER");
		refused("plussgis#invalidqueryonsave", () -> queries.save());
		MboSetRemote read = MXServer.getMXServer().getMboSet("QUERY", user);
		read.setWhere("clausename like 'G4%'");
		// A fresh set reads only what reached the database, so 2 means G4POLES and G4ASSETS but
		// not G4NOLAYER.
		assertEquals(2, read.count());
	}
}
