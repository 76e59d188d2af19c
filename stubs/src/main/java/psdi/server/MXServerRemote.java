// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.server;

import java.rmi.Remote;

import psdi.util.MXException;

/** The server as a remote client sees it. */
public interface MXServerRemote extends Remote {

	Object lookup(String name) throws MXException;
}
