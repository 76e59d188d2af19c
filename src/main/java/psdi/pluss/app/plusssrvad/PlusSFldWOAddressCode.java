/*
 * Address-code field that builds on the shared service address field class rather than the ticket
 * one, with the same clearing behavior. When the PLUSSSRVAD service says address detail is
 * required, init attaches one listener to each of the other 24 address fields. That listener's
 * action writes an empty code with NOVALIDATION_AND_NOACTION, skipping this field's own validation
 * and action. Otherwise nothing is attached, and the code is edited independently.
 */
package psdi.pluss.app.plusssrvad;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.pluss.app.plusssrvad.common.PlusSFldServiceAddress;
import psdi.pluss.mbo.AbstractMboValueListener;
import psdi.server.MXServer;
import psdi.util.MXException;

public class  PlusSFldWOAddressCode extends PlusSFldServiceAddress {

    public PlusSFldWOAddressCode(MboValue mbv) {
        super(mbv);
    }
    /**
     * PLUSSADDRESSCODE is deliberately absent; listing it would make blanking the code fire the
     * listener on itself.
     */
    protected static final String[] serviceAddressFieldsArrayExceptAddressCode = {
        "PLUSSADDRESSLINE2",
        "PLUSSADDRESSLINE3",
        "PLUSSCITY",
        "PLUSSCOUNTRY",
        "PLUSSCOUNTY",
        "PLUSSDESCRIPTION",
        "PLUSSDESCRIPTION_LONGDESCRIPTION",
        "PLUSSDIRECTIONS",
        "PLUSSDIRECTIONS_LONGDESCRIPTION",
        "PLUSSGEOCODE",
        "PLUSSLATITUDE",
        "PLUSSLONGITUDE",
        "PLUSSPOSTALCODE",
        "PLUSSREFERENCEPOINT",
        "PLUSSREGIONDISTRICT",
        "PLUSSSTADDRDIRPRFX",
        "PLUSSSTADDRDIRSFX",
        "PLUSSSTADDRNUMBER",
        "PLUSSSTADDRSTREET",
        "PLUSSSTADDRSTTYPE",
        "PLUSSSTADDRUNITNUM",
        "PLUSSSTATEPROVINCE",
        "PLUSSSTREETADDRESS",
        "PLUSSTIMEZONE"
    };
    public void init() throws MXException, RemoteException{
        // ClassCastException if the service under PLUSSSRVAD does not implement
        // PlusSServiceAddressServiceRemote.
        PlusSServiceAddressServiceRemote addressService =  (PlusSServiceAddressServiceRemote)MXServer.getMXServer().lookupLocal("PLUSSSRVAD");
        if(addressService.isAddressDetailRequired()){
            
            AbstractMboValueListener listener= new AbstractMboValueListener(){
    
                // Runs for whichever watched field it is attached to; the outer instance reaches
                // PLUSSADDRESSCODE on the same record.
                public void action() throws MXException, RemoteException {
                    // addresscode is managed via this fields.
                    PlusSFldWOAddressCode.this.getMboValue("PLUSSADDRESSCODE").setValue( "", MboConstants.NOVALIDATION_AND_NOACTION);
                }
                
            };
            for (String fieldName : serviceAddressFieldsArrayExceptAddressCode) {
                getMboValue(fieldName).addMboValueListener(listener);
            }
        }
    }

}
