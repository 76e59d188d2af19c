/*
 * Table domain for the WORKORDER auto-create feature class field. Its lookup offers only
 * PLUSSFEATUREOBJECT rows whose object name is the child of a WORKORDER relationship named
 * SPATIAL_ plus that name. Every change to the field clears AUTOCREATEWOLABEL, and the label is
 * locked while the class is empty.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.configure.UpgConstants;
import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusSFldAutoCreateWOFeatureClass extends MAXTableDomain {

    public PlusSFldAutoCreateWOFeatureClass(MboValue mboValue) {
        super(mboValue);
        // The relationship carries no where clause; getList applies the filter each time the list
        // is built.
        setRelationship("PLUSSFEATUREOBJECT", "");
    }

    @Override
    public MboSetRemote getList() throws MXException, RemoteException {
        final MboSetRemote set = super.getList();

        // Restrict the list to feature objects that WORKORDER reaches through a SPATIAL_* relationship
        String where = "OBJECTNAME in (select OBJECTNAME from PLUSSFEATUREOBJECT p, MAXRELATIONSHIP r where p.OBJECTNAME = r.child and r.PARENT='WORKORDER' and r.NAME = concat('SPATIAL_' , r.child))";

        // SQL Server concatenates strings with '+'
        if (MXServer.getMXServer().getDBPlatform() == UpgConstants.DB_SQLSERVER) {
            where = "OBJECTNAME in (select OBJECTNAME from PLUSSFEATUREOBJECT p, MAXRELATIONSHIP r where p.OBJECTNAME = r.child and r.PARENT='WORKORDER' and r.NAME = 'SPATIAL_'+r.child)";
        }

        // For example, child LOCATIONS qualifies only if WORKORDER has a relationship
        // SPATIAL_LOCATIONS; the SQL Server variant differs only in using plus for concatenation.
        set.setWhere(where);
        return set;
    }

    @Override
    public void action() throws MXException, RemoteException {
        super.action();

        final MboValue value = getMboValue();
        // The label is cleared in both branches, so a label chosen for the previous class never
        // survives a change of class.
        if (value.isNull()) {
            getMboValue("AUTOCREATEWOLABEL").setValue("");
            getMboValue("AUTOCREATEWOLABEL").setReadOnly(true);
        }
        else {
            getMboValue("AUTOCREATEWOLABEL").setReadOnly(false);
            getMboValue("AUTOCREATEWOLABEL").setValue("");
        }
    }
}
