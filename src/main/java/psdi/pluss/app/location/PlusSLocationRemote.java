/*
 * Remote interface for the location record that adds inheritfromparent to what LocationRemote
 * offers.
 */
package psdi.pluss.app.location;

import java.rmi.RemoteException;

import psdi.app.location.LocationRemote;
import psdi.util.MXException;

public interface PlusSLocationRemote extends LocationRemote {
	
	public int inheritfromparent() throws MXException, RemoteException;

}
