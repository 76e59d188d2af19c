// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.security;

import java.io.Serializable;

/** Names the database connection a user's work runs on. */
public class ConnectionKey implements Serializable {

	private static final long serialVersionUID = 1L;
}
