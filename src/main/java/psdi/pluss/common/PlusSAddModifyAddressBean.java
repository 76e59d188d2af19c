/*
 * Backs a dialog that edits the split street address fields of the parent record and composes them
 * into one street address line. setupBean snapshots the six fields in addrFormat order,
 * cancelDialog writes back only the modified ones from that snapshot, and execute joins the
 * non-empty parts, stores the result, saves the application and then runs the superclass execute.
 * Field names get a PLUSS prefix unless the parent object's name already starts with it.
 */
package psdi.pluss.common;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

public class PlusSAddModifyAddressBean extends DataBean {

    private static final String PLUS_PREFIX = "PLUSS";
    protected static final String[] addrFormat = 
    { 
        "STADDRNUMBER", "STADDRDIRPRFX", "STADDRSTREET", "STADDRSTTYPE", "STADDRDIRSFX", "STADDRUNITNUM" 
    };    
    
    private String[] initialValues;
    
    /**
     * Example: for a parent named LOCATIONS, STADDRSTREET becomes PLUSSSTADDRSTREET; for one whose
     * name starts with PLUSS it stays STADDRSTREET.
     */
    protected String prefix(String f) throws MXException, RemoteException {
        
        if (!parent.getMbo().getName().startsWith(PLUS_PREFIX))
            return PLUS_PREFIX + f;
        
        return f;
    }
        
    @Override
    public void setupBean(WebClientSession session)
    {
        super.setupBean(session);
        try {
            
            final MboRemote mbo = parent.getMbo();
            // The snapshot index must stay aligned with addrFormat order, since cancelDialog reads
            // it back by the same position.
            this.initialValues = new String[addrFormat.length];
            int i = 0;
            
            for (String f: addrFormat)
                initialValues[i++] = mbo.getString(prefix(f));
            
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    
    @Override
    public int cancelDialog() throws MXException, RemoteException {
        final MboRemote mbo = parent.getMbo();
        int i = 0;
        for (String f: addrFormat) {
            String pf = prefix(f);
            
            if (mbo.isModified(pf)) // roll back changes
                mbo.setValue(pf, initialValues[i], MboConstants.NOVALIDATION_AND_NOACTION);
            i++;
        }
        
        return super.cancelDialog(); 
    }
        
    
    @Override
    public synchronized int execute() throws MXException, RemoteException {
        
        MboRemote mbo;
        StringBuilder sb = new StringBuilder();
        
        mbo = parent.getMbo();
        
        // Example: number 12, street Main, unit "4 B" gives "12 Main, #4B"; unit spaces are
        // stripped, and a unit alone gives "#4B" with no comma.
        for (String f: addrFormat) {
            f = prefix(f);
            String s = mbo.getString(f);
            if (s.length() > 0) {
                if (sb.length() > 0)
                    if (f.endsWith("STADDRUNITNUM")) 
                        sb.append(", ");
                    else 
                        sb.append(" ");
                        
                if (f.endsWith("STADDRUNITNUM")) {
                    sb.append("#");
                    sb.append(s.replaceAll("\\s", ""));
                } else
                    sb.append(s);
            }
        }
        
        mbo.setValue(prefix("STREETADDRESS"), sb.toString(), MboConstants.NOACCESSCHECK);
        
        app.getAppBean().save();

        fireStructureChangedEvent();
        
        return super.execute();
        
    }
}
