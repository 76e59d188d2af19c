package psdi.pluss.app.plusssrvad;

import java.rmi.RemoteException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.mbo.MboValue;
import psdi.pluss.mbo.PlusSMboValueAdapter;
import psdi.util.MXException;

public class PlusSFldServiceAddressUnitNumber extends PlusSMboValueAdapter {

    public PlusSFldServiceAddressUnitNumber(MboValue mbv) {
        super(mbv);
        // The padding width is the field's defined length.
        maxLength = getMboValue().getMboValueInfo().getLength();
    }
    
    protected final int maxLength;
    protected final Pattern pat = Pattern.compile("(\\d+)$");
    
    /**
     * Right-aligns the trailing digits within maxLength. With length 10, "Apt 12" becomes "Apt"
     * plus 5 spaces plus "12". Values without trailing digits stay unchanged. If the prefix and
     * digits already exceed maxLength, no spaces are added and nothing is cut.
     */
    public void action() throws MXException, RemoteException {
        super.action();

        //Get the value
        String value = getMboValue().getString().trim();
        //Find the last match of digits in the string
        Matcher match = pat.matcher(value);
        //If a match is found
        if(match.find()) {
            //Get the starting position of the phrase
            int start = match.start();  
            //Get everything up till the number path
            String prefix = value.substring(0, start).trim();
            //Get everything after the prefix
            String suffix = value.substring(start);
            //Calculate the number of white spaces that needs to be filled in between the prefix and the number
            int spaceNum = maxLength - prefix.length() - suffix.length();
            //Declare a strBuilder that builds and stores the string
            StringBuilder strBld = new StringBuilder();
            //Append prefix to strBuilder
            strBld.append(prefix);
            //Append the whitespaces
            for (int i = 0; i < spaceNum; i++) {
                strBld.append(" ");
            }
            //Append the suffix
            strBld.append(suffix);
            //Set the new value
            getMboValue().setValue(strBld.toString());
        }
    }
}
