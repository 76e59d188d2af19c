package psdi.pluss.mbo.interfaces;

import java.rmi.RemoteException;
import java.util.Set;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Use this interface when the MBO is related to features that need to autolocate.
 */
public interface SpatialAutolocateRelatedMbo
{
    /**
     * This method will find the related features that need to autolocate
     */
    Set<MboRemote> findAutolocateRelatedFeatures() throws RemoteException, MXException;
    
}
