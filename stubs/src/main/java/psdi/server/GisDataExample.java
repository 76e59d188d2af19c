// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
// Site data for the UpgradeGisData example: it boots the stand-in host and puts in, as a site upgraded from 7.1 would
// have it, a GIS object POLES registered in GIS Admin whose rows name their assets by MXASSETUID only, then prints the
// rows. With the argument "show" it only prints them (after UpgradeGisData has run).
package psdi.server;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class GisDataExample {

	public static void main(String[] args) throws Exception {
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (Statement st = con.createStatement()) {
			if (args.length == 0 || !args[0].equals("show")) {
				for (String sql : new String[] {
						"merge into SITE (SITEID, ORGID, DESCRIPTION, ACTIVE, SITEUID) key (SITEID) values ('BEDFORD', 'EAGLENA', 'Bedford', 1, 1)",
						"drop table if exists POLES",
						"create table POLES (OBJECTID bigint, ASSETNUM varchar(12), SITEID varchar(8), MXASSETUID bigint)",
						"delete from MAXOBJECT where OBJECTNAME = 'POLES'",
						"insert into MAXOBJECT (OBJECTNAME, UNIQUECOLUMNNAME, USERDEFINED, DESCRIPTION) values ('POLES', 'OBJECTID', 1, 'Poles')",
						"delete from MAXRELATIONSHIP where NAME = 'SPATIAL_POLES'",
						"insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values"
								+ " ('SPATIAL_POLES', 'ASSET', 'POLES', 'assetnum = :assetnum and siteid = :siteid')",
						"delete from PLUSSFEATUREOBJECT where OBJECTNAME = 'POLES'",
						"insert into PLUSSFEATUREOBJECT (PLUSSFEATUREOBJECTID, OBJECTNAME, DESCRIPTION) values (next value for MAXSEQ, 'POLES', 'Poles')",
						"delete from ASSET where ASSETNUM in ('P-100', 'P-200')",
						"insert into ASSET (ASSETUID, ASSETNUM, DESCRIPTION, SITEID, ORGID, PLUSSISGIS) values"
								+ " (91100, 'P-100', 'Pole at Main St', 'BEDFORD', 'EAGLENA', 0), (91200, 'P-200', 'Pole at Elm St', 'BEDFORD', 'EAGLENA', 0)",
						// two poles linked to assets, one to an asset that is gone, one to none
						"insert into POLES values (1, null, null, 91100), (2, null, null, 91200), (3, null, null, 91999), (4, null, null, null)" }) {
					st.execute(sql);
				}
				con.commit();
			}
			try (ResultSet rs = st.executeQuery("select OBJECTID, MXASSETUID, ASSETNUM, SITEID from POLES order by OBJECTID")) {
				while (rs.next()) {
					System.out.println("POLES " + rs.getString(1) + ": MXASSETUID " + rs.getString(2) + ", ASSETNUM " + rs.getString(3)
							+ ", SITEID " + rs.getString(4));
				}
			}
			try (ResultSet rs = st.executeQuery("select ASSETNUM, PLUSSFEATURECLASS, PLUSSISGIS from ASSET where ASSETUID in (91100, 91200)"
					+ " order by ASSETNUM")) {
				while (rs.next()) {
					System.out.println("ASSET " + rs.getString(1) + ": PLUSSFEATURECLASS " + rs.getString(2) + ", PLUSSISGIS " + rs.getString(3));
				}
			}
		}
	}
}
