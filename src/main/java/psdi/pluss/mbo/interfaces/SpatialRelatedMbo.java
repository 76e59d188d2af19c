package psdi.pluss.mbo.interfaces;

import java.rmi.RemoteException;
import java.util.Set;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Use this interface when the MBO has spatially related features.
 */
public interface SpatialRelatedMbo
{
    
    /**
     * Gets the set of related features of the mbo
     */
    Set<MboRemote> findRelatedFeatures() throws RemoteException, MXException;
    
}
