/*
 * Contract of the service address app service. It declares two enums for the settings it reads,
 * three result codes for the copy question, and methods to read settings, test for address data
 * and copy it.
 */
package psdi.pluss.app.plusssrvad;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.server.AppServiceRemote;
import psdi.util.MXException;

public interface PlusSServiceAddressServiceRemote extends AppServiceRemote {
    
    /**
     * Constant names must match the stored setting text exactly, since the service parses it with
     * valueOf.
     */
    enum AddressDetail {REQUIRED,NODETAIL}
	enum AddressMaster {MAXIMO,GIS,EXTERNAL}
    /**
     * Interface fields are implicitly public static final; these codes 1 to 3 are returned by the
     * confirm and copy methods.
     */
    final int COPY_ADDRESS = 1;
    final int DONT_COPY_ADDRESS = 2;
    final int CANCEL_COPY_ADDRESS = 3;
	public abstract AddressDetail getAddressDetail() throws RemoteException, MXException;
	public abstract AddressMaster getAddressMaster() throws RemoteException, MXException;
    public abstract boolean isAddressDetailRequired() throws RemoteException,MXException;
    public abstract boolean hasServiceAddressData(MboRemote mbo) throws MXException, RemoteException;
    
    /**
     * Interactive variant that may ask the user before copying.
     */
    public int copyServiceAddressData(MboRemote sourceMbo, MboRemote targetMbo, UserInfo userInfo,
            String msgGroup, String key)
            throws MXException, RemoteException;
    public int copyServiceAddressData(MboRemote sourceMbo, MboRemote targetMbo)
            throws MXException, RemoteException;
    
    public int confirmServiceAddressCopy(UserInfo userInfo, String msgGroup, String key) throws MXException, RemoteException ;
}
