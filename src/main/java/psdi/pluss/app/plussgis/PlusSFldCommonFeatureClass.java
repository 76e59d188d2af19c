/*
 * Field class for a feature-class attribute. Its lookup lists feature objects that the owning
 * object reaches through a SPATIAL_ relationship and that are layers of the active map for the
 * user's insert site. Objects whose PLUSS-GISADMIN-<id> option the user lacks are left out. init
 * calls getList to decide whether an existing row's value may still be changed. action unlinks the
 * old feature through LinkUtil when the value is cleared or replaced. getMap opens its own
 * PLUSSMAPMANAGER set, which getList closes after reading the map name.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;
import java.util.Iterator;

import psdi.configure.UpgConstants;
import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.pluss.app.plussgis.helper.LinkUtil;
import psdi.pluss.app.plussmngr.PlusSMapManagerRemote;
import psdi.pluss.mbo.IterableMboSet;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusSFldCommonFeatureClass extends MAXTableDomain {
    public PlusSFldCommonFeatureClass(MboValue mbv) {
        super(mbv);
        // The where clause 1=1 ties no row to this field's value, so only getList narrows the
        // list.
        setRelationship("PLUSSFEATUREOBJECT", "1=1");
        // Choosing a row copies its OBJECTNAME into PLUSSFEATURECLASS.
        setLookupKeyMapInOrder(new String[] { "PLUSSFEATURECLASS" }, new String[] { "OBJECTNAME" });
    }
    
    public MboSetRemote getList() throws MXException, RemoteException {
        MboSetRemote ms = super.getList();
        MboRemote mbo = getMboValue().getMbo();
        PlusSMapManagerRemote defaultMap = getMap(mbo.getUserInfo());        
        // With no active map for the insert site, a fresh unfiltered list is returned and no
        // option check is made.
        if (defaultMap == null) {
            return super.getList();
        }
        String sql = "";

        String map = defaultMap.getString("MAPNAME");
        // The map row is read only for its name, so getMap's set is closed here.
        defaultMap.getThisMboSet().close();
        // Example: on an ASSET row with map M, HYDRANT is kept only if ASSET has a relationship
        // named SPATIAL_HYDRANT to child HYDRANT and M has a service layer for HYDRANT.
        sql = "OBJECTNAME in (select OBJECTNAME from PLUSSFEATUREOBJECT p, MAXRELATIONSHIP r where "
                + "p.OBJECTNAME = r.child and r.PARENT='"
                + mbo.getName()
                + "' and r.NAME = concat('SPATIAL_' , r.child)) and "
                + 	"OBJECTNAME in (select OBJECTNAME from PLUSSMAPSERVICELAYER l where MAPNAME = '"
                + map
                + "')";

        // SQL Server concatenates strings with '+'
        if (MXServer.getMXServer().getDBPlatform() == UpgConstants.DB_SQLSERVER) {
            sql = "OBJECTNAME in (select OBJECTNAME from PLUSSFEATUREOBJECT p, MAXRELATIONSHIP r where "
                    + "p.OBJECTNAME = r.child and r.PARENT='"
                    + mbo.getName()
                    + "' and r.NAME = 'SPATIAL_'+r.child) and "
                    + 	"OBJECTNAME in (select OBJECTNAME from PLUSSMAPSERVICELAYER l where MAPNAME = '"
                    + map
                    + "')";
        }
        

        // Reset runs the new clause, and moveFirst puts the set on its first row for the checks
        // below.
        ms.setWhere(sql);
        ms.reset();
        ms.moveFirst();

        // The first row is checked on its own because the loop below advances before each check. A
        // row the user lacks the option for is excluded by adding a condition on its ID to the
        // where clause, which takes effect on the reset below.
        if (ms.getMbo() != null) {
            removeIfNotAuthorized(ms, mbo);
        }
        while (ms.moveNext() != null) {
            removeIfNotAuthorized(ms, mbo);
        }
        // This reset applies the exclusions collected above. For example, two rows without the
        // option leave two extra != conditions on the clause, so the returned set holds only
        // permitted rows.
        ms.reset();
        ms.moveFirst();
        return ms;
    }
    
    /**
     * Reads the ID from the set's current row, so the set must be positioned on one. ID 42 checks
     * option PLUSS-GISADMIN-42 on the owning mbo. Each call appends to the set's current where
     * clause, so exclusions build up until the next reset.
     */
    private void removeIfNotAuthorized(MboSetRemote ms, MboRemote mbo) throws MXException, RemoteException {
        if (!mbo.sigopGranted("PLUSS-GISADMIN-"+ ms.getInt("PLUSSFEATUREOBJECTID"))) {
            SqlFormat sqf = new SqlFormat(mbo, ms.getWhere() + " and PLUSSFEATUREOBJECTID != :1");
            sqf.setObject(1, "PLUSSFEATUREOBJECT", "PLUSSFEATUREOBJECTID", ms.getString("PLUSSFEATUREOBJECTID"));
            ms.setWhere(sqf.format());
        }
    }
    
    public void validate() throws MXException, RemoteException {

	super.validate();	

    }
    
    public void action() throws MXException, RemoteException {
        super.action();
        
        String newval = getMboValue().getString();
        String oldval = getMboValue().getPreviousValue().asString();
        
        MboRemote mbo = getMboValue().getMbo();
        
        // Clearing the feature class also marks the row as not GIS-linked.
        if (newval.length() == 0) {
            mbo.setValue("PLUSSISGIS", false);
        }        
        // With no previous value there is no feature to unlink.
        if (oldval.length() == 0) {
            return;
        }
        // Unlinks the old feature when the value is cleared or changed; setting the same value
        // again keeps the link.
        if (newval.length() == 0 || !oldval.equals(newval)) { 
            LinkUtil.unLinkFeature(mbo, oldval);
        }
     
    }
    
    public void init() throws MXException, RemoteException {
        super.init();
        // With GIS disabled the field stays read-only and no list query runs.
        if (!LinkUtil.isGisEnabled()) {
            getMboValue().setReadOnly(true);
            return;
        }
        
        boolean isAuthorized = false;
        if (!getMboValue().getMbo().isNew()) {
            getMboValue().setReadOnly(false);
            String currentValue = getMboValue().getCurrentValue().toString();
            if ("".equals(currentValue)) {
                isAuthorized = true;
            } else {
                // The field stays editable only if the current value is among the rows getList
                // returns. A value outside the active map, or one whose option the user lacks,
                // locks the field.
                Iterator i = new IterableMboSet(getList()).iterator();
                while(i.hasNext() ) {
                    MboRemote m = (MboRemote) i.next();
                    if (currentValue.equals(m.getString("OBJECTNAME"))) {
                        isAuthorized = true;
                        break;
                    }
                }
            }
            if (!isAuthorized) {
                getMboValue().setReadOnly(true);
            }         
        } else {
            getMboValue().setReadOnly(true);
        }
    }
    
    private PlusSMapManagerRemote getMap(UserInfo ui) throws RemoteException, MXException {
        MboSetRemote s = MXServer.getMXServer().getMboSet("PLUSSMAPMANAGER", ui);
        // This first row serves only as the mbo that SqlFormat binds against; the set is queried
        // again below.
        MboRemote mgr = s.moveFirst();
        if (mgr == null) {
            s.close();
            return null;
        }
        // Picks the active map assigned to the user's insert site. Returns null if no map manager
        // row exists or none matches; the set is then closed, else the caller closes it.
        SqlFormat sqf = new SqlFormat(mgr, "mapname=(select mapname from plussmapsites where siteid=:1) and active=1");
        sqf.setObject(1, "plussmapsites", "SITEID", ui.getInsertSite());
        s.setWhere(sqf.format());
        s.reset();
        mgr = s.moveFirst();
        if (mgr == null) {
            s.close();
        }
        return (PlusSMapManagerRemote) mgr;
    }
}
