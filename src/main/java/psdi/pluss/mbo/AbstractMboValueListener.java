/*
 * Supplies do-nothing defaults for every MboValueListener method, so a subclass overrides only the
 * hooks it needs. The action, init, validate and lookup hooks return without effect, the list and
 * smart-fill queries return null, and hasList reports false.
 */
package psdi.pluss.mbo;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueListener;
import psdi.util.MXException;

/**
 * Helper object to easily augment basic Maximo behaviour via custom listeners.
 * 
 */
public abstract class AbstractMboValueListener implements MboValueListener {
    public void action() throws MXException, RemoteException {
        return;
        }

    public String[] getAppLink() throws MXException, RemoteException {
        return null;
        }

    public MboSetRemote getList() throws MXException, RemoteException {
        return null;
        }

    public String getLookupName() throws MXException, RemoteException {
        return null;
        }

    public String getMatchingAttr() throws MXException, RemoteException {
        return null;
        }

    public String getMatchingAttr(String attributeName) throws MXException,
            RemoteException {
        return null;
        }

    /**
     * Reports no value list, which matches getList returning null.
     */
    public boolean hasList() {
        return false;
        }

    public void init() throws MXException, RemoteException {
        return;
        }

    public void initValue() throws MXException, RemoteException {
        return;
        }

    public void setValueFromLookup(MboRemote sourceMbo) throws MXException,
            RemoteException {
        return;
        }

    /**
     * Null here means no matching set, so callers get no lookup results unless a subclass
     * overrides this.
     */
    public MboSetRemote smartFill(String value, boolean exact)
                    throws MXException, RemoteException {
        return null;
        }

    public MboSetRemote smartFind(String value, boolean exact)
                    throws MXException, RemoteException {
        return null;
        }

    public MboSetRemote smartFind(String objectName, String value, boolean exact)
                    throws MXException, RemoteException {
        return null;
        }

    public void validate() throws MXException, RemoteException {
        return;
        }

    /**
     * The type is not stored: setType discards its argument and getType always answers 0, so a
     * subclass that needs a type must override both.
     */
    public int getType() {
        return 0;
        }

    public void setType(int type) {
        return;
        }

}
