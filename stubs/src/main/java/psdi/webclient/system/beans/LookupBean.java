// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.system.beans;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** The bean of a lookup dialog; the where clause a subclass sets limits the records listed. */
public class LookupBean extends DataBean {

	protected String userWhereClause;

	/** Applies the lookup's where clause, if any, and fetches the records. */
	protected void initialize() throws MXException, RemoteException {
		super.initialize();
		if (userWhereClause != null) {
			setUserWhere(userWhereClause);
			reset();
		}
	}
}
