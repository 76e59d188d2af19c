/*
 * Table domain for AUTOCREATESRLABEL whose lookup depends on AUTOCREATESRFC. While that feature
 * class is empty, the field is locked and its list is forced empty; otherwise
 * AutoCreateUtils.enableField sets it up against SR and the chosen class. getList repeats that
 * setup each time the list opens, so it tracks a class picked after construction.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.pluss.app.plussmngr.autocreate.AutoCreateUtils;
import psdi.pluss.util.SpatialLogger;
import psdi.util.MXException;

/**
 * Domain for the auto create sr label
 */
public class PlusSFldAutoCreateSRLabel extends MAXTableDomain {
    public PlusSFldAutoCreateSRLabel(MboValue mbv) {
        super(mbv);
        String autoCreateFCAttribute = "AUTOCREATESRFC";
        try {
            if (getMboValue(autoCreateFCAttribute).isNull()) {
                getMboValue().setReadOnly(true);
                // The 1=2 clauses never match, so the lookup returns no rows.
                setRelationship("MAXATTRIBUTE", "1=2");
                setLookupKeyMapInOrder(new String[]{"AUTOCREATESRLABEL"}, new String[]{"ATTRIBUTENAME"});
                setListCriteria("1=2");
            }
            else {
                AutoCreateUtils.enableField(this, "SR", "AUTOCREATESRLABEL", autoCreateFCAttribute);
            }
        }
        catch (RemoteException re) {
            SpatialLogger.getLogger().error(re);
        }
        catch (MXException me) {
            SpatialLogger.getLogger().error(me);
        }
    }

    @Override
    public MboSetRemote getList() throws MXException, RemoteException {
        if (!getMboValue().isReadOnly()) {
            AutoCreateUtils.enableField(this, "SR", "AUTOCREATESRLABEL", "AUTOCREATESRFC");
        }
        return super.getList();
    }

}
