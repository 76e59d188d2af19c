/*
 * Lookup domain that fills a record's PLUSS-prefixed address attributes from a chosen
 * PLUSSSERVICEADDRESS row. The constructor pairs each name in keys with its PLUSS-prefixed target
 * through getSourceKeys and getTargetKeys, which subclasses may override to add pairs. init makes
 * the field and the description fields read-only when the PLUSSSRVAD service reports that address
 * detail is not required. getList narrows the lookup to the record's site, and action nulls the
 * copied attributes when the code is cleared.
 */
package psdi.pluss.app.plusssrvad.common;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.pluss.app.plusssrvad.PlusSServiceAddressServiceRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusSFldServiceAddress extends MAXTableDomain
{

	public PlusSFldServiceAddress(MboValue mbv)
	{
		super(mbv);
		setRelationship("PLUSSSERVICEADDRESS", "");	
		
		// Both key methods are overridable, so a subclass's arrays take effect here; the two
		// arrays must have equal length, since target index i is paired with source index i.
		this.setLookupKeyMapInOrder(getTargetKeys(), getSourceKeys());
	}

    @Override
	public void init() throws MXException, RemoteException
    {
    	super.init();
    	PlusSServiceAddressServiceRemote plusssrvad = (PlusSServiceAddressServiceRemote)MXServer.getMXServer().lookupLocal("PLUSSSRVAD");
    	if (!plusssrvad.isAddressDetailRequired())
    	{
    		//Address detail not required: make the address code and description read-only
    		this.getMboValue().setReadOnly(true);
    		this.getMboValue("PLUSSDESCRIPTION").setReadOnly(true);
    		this.getMboValue("PLUSSDESCRIPTION_LONGDESCRIPTION").setReadOnly(true);
    	}
    }

    /**
     * Static and shared with subclasses; order matters only through index pairing, e.g. CITY at
     * one index maps to PLUSSCITY at the same index.
     */
    static protected String keys[]={
    	"ADDRESSCODE",
    	"DESCRIPTION",
    	"DESCRIPTION_LONGDESCRIPTION",
        "STREETADDRESS",
        "ADDRESSLINE2",
        "ADDRESSLINE3",
        "CITY",
        "REGIONDISTRICT",
        "COUNTY",
        "STATEPROVINCE",
        "POSTALCODE",
        "COUNTRY",
        "GEOCODE",
        "TIMEZONE",
        "LATITUDE",
        "LONGITUDE",
        "REFERENCEPOINT",
        "DIRECTIONS",
        "DIRECTIONS_LONGDESCRIPTION",
        "STADDRNUMBER",
        "STADDRDIRPRFX",
        "STADDRSTREET",
        "STADDRSTTYPE",
        "STADDRDIRSFX",
        "STADDRUNITNUM",
    };
    
	protected String[] getSourceKeys() {
        int i=0;
        String[] result=new String[(keys.length)];
        for (String key : keys) {
        	result[i++]=key;
        }
        return result;
    }

	@Override
	public MboSetRemote getList() throws MXException, RemoteException {
		String siteid = getMboValue().getMbo().getString("SITEID");
		MboSetRemote list = super.getList();
		// The site filter is set only when a site id was read; the QBE then limits the list to
		// addresses of that site.
		if (siteid != null) {
			list.setQbe("SITEID", siteid);
		}
		return list;
	}

	protected String[] getTargetKeys() {
        int i=0;
        String[] result=new String[(keys.length)];
        for (String key : keys) {
        	result[i++]="PLUSS"+key;
        }
        return result;
     }
	
	@Override
	public void setValueFromLookup(MboRemote mbo, long relationshipType) throws MXException, RemoteException {
	    // The relationship type passed in is ignored; copied values skip access checks, validation
	    // and actions, so read-only targets are still filled and no field actions cascade.
	    super.setValueFromLookup(mbo, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
	}

	@Override
	public void action() throws MXException, RemoteException {
		super.action();
		if (this.getMboValue().isNull())
		{
			//If the address code is cleared, clear all address attributes
			MboRemote mboremote = this.getMboValue().getMbo();
			// Holds every target key except PLUSSADDRESSCODE; keep it in step with keys when
			// attributes are added.
			String addressFields[]={
				"PLUSSDESCRIPTION",
				"PLUSSDESCRIPTION_LONGDESCRIPTION",
		        "PLUSSSTREETADDRESS",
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
		        "PLUSSDIRECTIONS_LONGDESCRIPTION",
		        "PLUSSSTADDRNUMBER",
		        "PLUSSSTADDRDIRPRFX",
		        "PLUSSSTADDRSTREET",
		        "PLUSSSTADDRSTTYPE",
		        "PLUSSSTADDRDIRSFX",
		        "PLUSSSTADDRUNITNUM"
			};
			for (int i=0; i<addressFields.length; i++) {
				// The same flags as the lookup copy, so read-only fields are cleared too and no
				// validation or action runs per field.
				mboremote.setValueNull(addressFields[i], MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
			}
		}
	}
	
}
