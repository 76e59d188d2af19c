/*
 * App service that the field and record classes fetch as PLUSSSRVAD. It reads the
 * PLUSSSTRADDRDETAIL and PLUSSADDRMASTER settings into enums, and reports whether a record holds
 * any service address data. It also copies the 25 address fields from one record to another,
 * asking interactive users first. The same field list drives both the data test and the copy.
 */
package psdi.pluss.app.plusssrvad;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

public class PlusSServiceAddressService extends AppService implements PlusSServiceAddressServiceRemote {

    public PlusSServiceAddressService(MXServer ms) throws RemoteException {
        super(ms);
    }
    
    public AddressDetail getAddressDetail() throws RemoteException, MXException {
        // valueOf is case-sensitive, so a blank or unlisted setting value throws
        // IllegalArgumentException.
        return AddressDetail.valueOf(getMaxVar().getString("PLUSSSTRADDRDETAIL", ""));
    }

    public AddressMaster getAddressMaster() throws RemoteException, MXException {
        // Same parsing rule as getAddressDetail; only MAXIMO, GIS or EXTERNAL are accepted.
        return AddressMaster.valueOf(getMaxVar().getString("PLUSSADDRMASTER", ""));
    }

    public boolean isAddressDetailRequired() throws RemoteException, MXException {
        // Enum constants are singletons, so identity comparison is exact.
        return getAddressDetail() == AddressDetail.REQUIRED;
    }
    public String getTranslatedMaxVar(String maxVar, String entityWhereItIsUsed) throws MXException,RemoteException{
        String value = getMaxVar().getString(maxVar, "");
        // The raw setting value is converted to its internal form by the data dictionary
        // translator, keyed by entityWhereItIsUsed.
        return getMaximoDD().getTranslator().toInternalString(entityWhereItIsUsed,value);
    }

    /**
     * The 25 address fields, code included, each copied to the same-named field on the target.
     */
    private final String serviceAddressFieldsArray[] = {
        "PLUSSADDRESSCODE",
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

    /**
     * A null record gives false; otherwise it returns true at the first non-null field, e.g. a
     * record with only PLUSSCITY set yields true.
     */
    public boolean hasServiceAddressData(MboRemote mbo) throws MXException, RemoteException {
        if (mbo == null) {
            return false;
        }
        for (int i = 0; i < serviceAddressFieldsArray.length; i++) {
            if (!mbo.isNull(serviceAddressFieldsArray[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the message parameters for the copy question from the street address alone.
     */
    private String [] getAddressText(MboRemote mbo) throws MXException, RemoteException {
        StringBuffer addressTxt = new StringBuffer();
        mbo.getString("PLUSSADDRESSCODE");
        String streetAddressStr = mbo.getString("PLUSSSTREETADDRESS");

        // With bidirectional text support on, the street text is processed using the record set
        // name, the attribute and the user's language.
        if (BidiUtils.isBidiEnabled()) {
             String userLangCode = mbo.getUserInfo().getLangCode();
             streetAddressStr = BidiUtils.buildAndPush(
                                                mbo.getThisMboSet().getName(),
                                                "PLUSSSTREETADDRESS",
                                               streetAddressStr,
                                               userLangCode);
        }
        addressTxt.append(streetAddressStr);
        // A one-element array, passed as the message parameters when the question is raised.
        return new String [] {
                addressTxt.toString(),
        };
    }
    
    public int confirmServiceAddressCopy(UserInfo userInfo, String msgGroup, String key) throws MXException, RemoteException {
        // userInfo is needed for interactive
        if (userInfo.isInteractive()){
				int answer = MXApplicationYesNoCancelException
				.getUserInput("$confirm_copy_srvaddress",
						MXServer.getMXServer(), userInfo);
				switch (answer) {
				// NULL means no answer is recorded yet; the thrown exception carries the question
				// to the user.
				case MXApplicationYesNoCancelException.NULL:
				    throw new MXApplicationYesNoCancelException("$confirm_copy_srvaddress", msgGroup, key);
				case MXApplicationYesNoCancelException.YES:
				    // YES maps to COPY_ADDRESS, NO to DONT_COPY_ADDRESS and CANCEL to
				    // CANCEL_COPY_ADDRESS; any other answer falls through to COPY_ADDRESS below.
				    return COPY_ADDRESS;
				case MXApplicationYesNoCancelException.CANCEL:
				    return CANCEL_COPY_ADDRESS;
				case MXApplicationYesNoCancelException.NO:
				    return DONT_COPY_ADDRESS;
				}
        }
        return COPY_ADDRESS;
    }
    
    public int copyServiceAddressData(MboRemote sourceMbo, MboRemote targetMbo, UserInfo userInfo,
            String msgGroup, String key)
            throws MXException, RemoteException {
        // Interactive callers are asked first, while non-interactive callers get the copy directly
        // at the end.
        if (userInfo.isInteractive()){
                int answer = MXApplicationYesNoCancelException
                                .getUserInput("$confirm_copy_srvaddress",
                                                MXServer.getMXServer(), userInfo);
                switch (answer) {
                case MXApplicationYesNoCancelException.NULL:
                    // The question shows the source's street address as its parameter.
                    throw new MXApplicationYesNoCancelException("$confirm_copy_srvaddress", msgGroup, key, getAddressText(sourceMbo));
                case MXApplicationYesNoCancelException.OK:
                    // Only an OK answer performs the copy.
                    return copyServiceAddressData(sourceMbo, targetMbo);
                case MXApplicationYesNoCancelException.CANCEL:
                    // CANCEL and any other answer return COPY_ADDRESS without copying anything.
                    return COPY_ADDRESS;
                default :
                    return COPY_ADDRESS;
                }
            }
        
        return copyServiceAddressData(sourceMbo, targetMbo);
    }
    /**
     * Copies each listed field to the same-named field on the target with NOACCESSCHECK, and always
     * returns COPY_ADDRESS.
     */
    public int copyServiceAddressData(MboRemote sourceMbo, MboRemote targetMbo)
    throws MXException, RemoteException {
        targetMbo.copyValue(sourceMbo, serviceAddressFieldsArray,
                serviceAddressFieldsArray, MboConstants.NOACCESSCHECK);
        // Copying the other fields clears the code (listeners of PlusSFld*AddressCode): set it again.
        targetMbo.setValue("PLUSSADDRESSCODE", sourceMbo.getString("PLUSSADDRESSCODE"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
        return COPY_ADDRESS;
    }
}
