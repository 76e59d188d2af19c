/*
 * Remote interface that lets remote callers ask a service address record whether other records
 * refer to it.
 */
package psdi.pluss.app.plusssrvad;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PlusSServiceAddressRemote extends MboRemote {

    public abstract boolean isRelated() throws RemoteException, MXException;

}
