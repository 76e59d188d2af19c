// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.server;

import java.rmi.Remote;

/** An app service as its callers see it. */
public interface AppServiceRemote extends Remote {
}
