/*
 * Object name field whose lookup lists user-defined MAXOBJECT rows and whose validate rejects a
 * name already used by another row of the same set.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusSFldObjectName extends MAXTableDomain {

    public PlusSFldObjectName(MboValue mbv) {
        super(mbv);

        setRelationship("MAXOBJECT", "userdefined = 1");
        setLookupKeyMapInOrder(new String[] { "objectname" }, new String[] { "objectname" });

    }
    
    public void validate() throws MXException, RemoteException {
        super.validate();
        String name = getMboValue().getString();        
        MboRemote mbo= getMboValue().getMbo();
        String featureObjectId = mbo.getString("PLUSSFEATUREOBJECTID");
        
        MboSetRemote ms = mbo.getThisMboSet();
        MboRemote m = null;
        // Walks each of the count() rows of this row's own set. The row being edited is skipped by
        // matching PLUSSFEATUREOBJECTID. The name comparison is case-sensitive, while the ID
        // comparison ignores case.
        int c = ms.count();
        for (int i = 0; i < c; i++) {
            m = ms.getMbo(i);
            if (m.getString("OBJECTNAME").equals(name) && !m.getString("PLUSSFEATUREOBJECTID").equalsIgnoreCase(featureObjectId)) {
                throw new MXApplicationException("plussgisad", "pluss_gisad_duplicatefeature");
            }
        }
    }

}
