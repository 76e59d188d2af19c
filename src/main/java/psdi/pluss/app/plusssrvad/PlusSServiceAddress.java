/*
 * Business object for a service address record. init makes STREETADDRESS read-only when the
 * PLUSSSRVAD service says address detail is required. canDelete refuses deletion while isRelated
 * finds referring locations, assets, work orders or service requests. duplicate copies the record
 * with its feature class blanked, and save runs LinkUtil's both-sides link check before the base
 * save.
 */
package psdi.pluss.app.plusssrvad;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.pluss.app.plussgis.helper.LinkUtil;
import psdi.pluss.util.SpatialLogger;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class PlusSServiceAddress extends Mbo implements PlusSServiceAddressRemote {

    private static final long serialVersionUID = 1L;

    
    public PlusSServiceAddress(MboSet ms) throws RemoteException{
        super(ms);
    }

    /**
     * When address detail is required, READONLY is set on STREETADDRESS. If the service lookup
     * throws RemoteException, the error is logged and the flag is left unset.
     */
    public void init() throws MXException {
        super.init();
        boolean addressDetailRequired =false;
        try {
            // An MXException from the lookup or from reading the setting is not caught here and
            // propagates out of init.
            PlusSServiceAddressServiceRemote addressSrv= (PlusSServiceAddressServiceRemote)MXServer.getMXServer().lookupLocal("PLUSSSRVAD");
            addressDetailRequired = addressSrv.isAddressDetailRequired();
        } catch (RemoteException e) {
            SpatialLogger.getLogger().error(e);
        }
        if (addressDetailRequired) {
            setFieldFlag("STREETADDRESS", MboConstants.READONLY, true);
        }
    }

    public void canDelete() throws MXException, RemoteException {
        // Base delete checks run first; the reference check only runs if they pass.
        super.canDelete();
        if (isRelated()) {
            // Message group plusssrvad, key cannot_delete_address.
            throw new MXApplicationException("plusssrvad", "cannot_delete_address");
        }
    }

    public MboRemote duplicate() throws MXException, RemoteException {
        // The record comes from copy(), and the feature class is then blanked with NOACCESSCHECK
        // so it is written even if the field is read-only.
        MboRemote newMbo = super.copy();
        newMbo.setValue("plussfeatureclass", "", MboConstants.NOACCESSCHECK);
        return newMbo;
    }

    
    public static final String addressDetailRequiredROFields[] = new String[] {
        "PLUSSSTREETADDRESS",
        "PLUSSDESCRIPTION",
        "PLUSSDESCRIPTION_LONGDESCRIPTION",
        "PLUSSADDRESSLINE2",
        "PLUSSADDRESSLINE3",
        "PLUSSCITY",
        "PLUSSREGIONDISTRICT",
        "PLUSSCOUNTY",
        "PLUSSSTATEPROVINCE",
        "PLUSSPOSTALCODE",
        "PLUSSCOUNTRY",
        "PLUSSGEOCODE",
        "PLUSSTIMEZONE",
        "PLUSSLATITUDE",
        "PLUSSLONGITUDE",
        "PLUSSREFERENCEPOINT",
        "PLUSSDIRECTIONS",
        "PLUSSSTADDRNUMBER",
        "PLUSSSTADDRDIRPRFX",
        "PLUSSSTADDRSTREET",
        "PLUSSSTADDRSTTYPE",
        "PLUSSSTADDRDIRSFX",
        "PLUSSSTADDRUNITNUM",
        "PLUSSDIRECTIONS_LONGDESCRIPTION"
    };
    public static final String addressDetailNotRequiredROFields[] = new String[] {
        "PLUSSADDRESSCODE",
        "PLUSSDESCRIPTION"
    };

    /**
     * Checks the four relationships in order and returns true at the first non-empty set, so later
     * ones are not queried.
     */
    public boolean isRelated() throws RemoteException, MXException {
        String relationships[] = {
                "LOCATIONS",
                "ASSET",
                "WORKORDER",
                "SR"
        };
        for (int i=0; i < relationships.length; i++) {
            try {
                if (!getMboSet(relationships[i]).isEmpty()) {
                    return true;
                }
            } catch (MXSystemException ex) {
                String errorGroup = ex.getErrorGroup();
                String errorKey = ex.getErrorKey();
                // Only system/norelationship and system/sql errors are skipped, e.g. an undefined
                // WORKORDER relationship moves the check on to SR; any other system error is
                // rethrown.
                if (
                        "system".equalsIgnoreCase(errorGroup) &&
                        (
                                "norelationship".equalsIgnoreCase(errorKey) ||
                                "sql".equalsIgnoreCase(errorKey)
                        )
                ) {
                    // Missing relationship or SQL failure: skip this one
                    continue;
                } else {
                    throw ex;
                }
            }
        }
        // Reached when every relationship is empty or skipped, so if all four fail with skipped
        // errors the address counts as unreferenced and may be deleted.
        return false;
    }

    public void save() throws MXException, RemoteException {
        // Runs before the base save, so an exception from the link check stops the save.
        LinkUtil.checkIsLinkedOnBothSides(this);
        super.save();
    }
}
