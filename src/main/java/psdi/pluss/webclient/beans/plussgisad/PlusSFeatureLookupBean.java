/*
 * Restricts a lookup to user-defined objects by building userWhereClause from MAXRELATIONSHIP rows
 * at setup. Errors while reading relationships are logged, not thrown, and the clause is built
 * from whatever names were gathered.
 */
package psdi.pluss.webclient.beans.plussgisad;

import java.rmi.RemoteException;

import psdi.app.configure.MaxRelationshipSetRemote;
import psdi.configure.UpgConstants;
import psdi.mbo.MboRemote;
import psdi.pluss.util.SpatialLogger;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.LookupBean;
import psdi.webclient.system.session.WebClientSession;

public class PlusSFeatureLookupBean extends LookupBean {

	protected void initialize() throws MXException, RemoteException {
		super.initialize();
	}

	public void setupBean(WebClientSession ws) {
		super.setupBean(ws);
		defineUserWhereClause(ws);
	}

	/**
	 * Limits the lookup to user defined objects that have a SPATIAL_ relationship
	 * with a non-empty where clause.
	 */
	protected void defineUserWhereClause(WebClientSession ws) {

		StringBuilder sb = new StringBuilder();
		String cname = "";
		String cwhere = "";
		boolean add = false;

		try {
			MaxRelationshipSetRemote relSet = (MaxRelationshipSetRemote)MXServer.getMXServer().getMboSet("MAXRELATIONSHIP", ws.getUserInfo());

			// The relationship name must be SPATIAL_ followed by the child object; the five listed
			// objects and self relationships are excluded.
			String where = "NAME = concat('SPATIAL_' , child) and child not in ('ASSET','LOCATIONS','SR','PLUSSSERVICEADDRESS','WORKORDER') and parent<>child";

			// SQL Server concatenates strings with +
			if(MXServer.getMXServer().getDBPlatform() == UpgConstants.DB_SQLSERVER){
				 where = "NAME = 'SPATIAL_'+child and child not in ('ASSET','LOCATIONS','SR','PLUSSSERVICEADDRESS','WORKORDER') and parent<>child";
			}

			relSet.setWhere(where);
			relSet.reset();
			MboRemote curMbo;

			while ((curMbo = relSet.moveNext()) != null) {
				cname = curMbo.getString("CHILD");
				cwhere = curMbo.getString("WHERECLAUSE");

 				// Only children whose where clause is non-blank are added, each quoted and
 				// followed by a comma; the else branch skips the comma too.
 				if (cwhere != null && cwhere.trim().length() != 0) {
					add = true;
					sb.append("'").append(cname).append("'");
				} else {
					continue;
				}
				sb.append(",");
			}

		} catch (RemoteException re) {
			SpatialLogger.getLogger().error(re.getMessage(), re);
		} catch (MXException mx) {
			SpatialLogger.getLogger().error(mx.getMessage(), mx);
		}

		// Drops the trailing comma, only when at least one name was appended, also after an error.
		if(add){
			sb.deleteCharAt(sb.length()-1);
		}

		// Children A and B give objectname in ('A','B'); when none qualify, or the query fails
		// first, the contradictory condition matches no record.
		userWhereClause = "userdefined = 1 and objectname in (" + sb + ")";
		if(sb.length() == 0){
			userWhereClause = "userdefined = 1 and userdefined = 2";
		}
	}
}
