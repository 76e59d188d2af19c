/*
 * Table domain for the SR auto-create feature class field. Its lookup lists only
 * PLUSSFEATUREOBJECT rows whose object name is the child of an SR relationship named SPATIAL_
 * followed by that name. Each change to the field resets AUTOCREATESRLABEL.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.configure.UpgConstants;
import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusSFldAutoCreateSRFeatureClass extends MAXTableDomain {

	public PlusSFldAutoCreateSRFeatureClass(MboValue mboValue) {
		super(mboValue);
		// No relationship where clause is set here; getList narrows the list instead.
		setRelationship("PLUSSFEATUREOBJECT", "");
	}

	@Override
	public MboSetRemote getList() throws MXException, RemoteException {
		final MboSetRemote set = super.getList();
		// Restrict the list to feature objects that SR reaches through a SPATIAL_* relationship
		String where = "OBJECTNAME in (select OBJECTNAME from PLUSSFEATUREOBJECT p, MAXRELATIONSHIP r where p.OBJECTNAME = r.child and r.PARENT='SR' and r.NAME = concat('SPATIAL_' , r.child))";

		// SQL Server concatenates strings with '+'
		if (MXServer.getMXServer().getDBPlatform() == UpgConstants.DB_SQLSERVER) {
			where = "OBJECTNAME in (select OBJECTNAME from PLUSSFEATUREOBJECT p, MAXRELATIONSHIP r where p.OBJECTNAME = r.child and r.PARENT='SR' and r.NAME = 'SPATIAL_'+r.child)";
		}

		// For example, a child object ASSET is listed only if SR has a relationship named
		// SPATIAL_ASSET; both platform variants build that same name.
		set.setWhere(where);
		return set;
	}

	@Override
	public void action() throws MXException, RemoteException {
		super.action();
		final MboValue value = getMboValue();
		// Clearing the label on any change means a label picked for an earlier class is never
		// kept; with no class, the label is also locked.
		if (value.isNull()) {
			getMboValue("AUTOCREATESRLABEL").setValue("");
			getMboValue("AUTOCREATESRLABEL").setReadOnly(true);
		} else {
			getMboValue("AUTOCREATESRLABEL").setReadOnly(false);
			getMboValue("AUTOCREATESRLABEL").setValue("");
		}
	}

}
