/*
 * Address-code field for one kind of service address record. When the PLUSSSRVAD service reports
 * that address detail is required, init hooks one listener onto every other address field, and
 * that listener's action blanks the address code. The blank is written with
 * NOVALIDATION_AND_NOACTION, so it skips this field's own validation and action. When detail is
 * not required, init attaches nothing.
 */
package psdi.pluss.app.plusssrvad;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.pluss.app.ticket.PlusSFldSRServiceAddress;
import psdi.pluss.mbo.AbstractMboValueListener;
import psdi.server.MXServer;
import psdi.util.MXException;

public class  PlusSFldSRAddressCode extends PlusSFldSRServiceAddress {

    public PlusSFldSRAddressCode(MboValue mbv) {
        super(mbv);
    }
    /**
     * The code field itself is left out, so blanking it cannot trigger the listener again; any
     * field added here will also clear the code.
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
    	// The cast assumes the service registered under PLUSSSRVAD implements
    	// PlusSServiceAddressServiceRemote; any other type throws ClassCastException.
    	PlusSServiceAddressServiceRemote addressService =  (PlusSServiceAddressServiceRemote)MXServer.getMXServer().lookupLocal("PLUSSSRVAD");
    	if(addressService.isAddressDetailRequired()){
	    	AbstractMboValueListener listener= new AbstractMboValueListener(){
	
				public void action() throws MXException, RemoteException {
					// addresscode is managed via this fields.
					PlusSFldSRAddressCode.this.getMboValue("PLUSSADDRESSCODE").setValue( "", MboConstants.NOVALIDATION_AND_NOACTION);
				}
	    		
	    	};
	    	
			// One listener instance is shared by all 24 listed fields.
			for (String fieldName : serviceAddressFieldsArrayExceptAddressCode) {
				getMboValue(fieldName).addMboValueListener(listener);
			}
    	}
    }

}
