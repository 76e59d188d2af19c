/*
 * Links an SDEMbo to the DB2 spatial table behind it and reads and writes that table's geometry
 * over one JDBC connection. The constructor first resolves the object's real owner and table from
 * the DB2 catalog. It follows aliases and, for nicknames, the remote server, then loads
 * registration id, key column, geometry column and spatial reference from the SDE registry and
 * db2gse catalogs into the SDEMbo. Later calls rely on that state: key generation calls the SDE
 * row-id procedure, and geometry writes run an UPDATE with a db2gse constructor or, when a server
 * link was found, a federated procedure. SQL errors are rethrown as Maximo exceptions, most after
 * logging.
 */
package psdi.pluss.mbo;

import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Random;

import psdi.pluss.mbo.helper.GISGeometryType;
import psdi.pluss.mbo.helper.GISPoint;
import psdi.pluss.mbo.helper.GISPolygon;
import psdi.pluss.mbo.helper.GISPolyline;
import psdi.pluss.mbo.interfaces.SDEHelper;
import psdi.pluss.util.SpatialLogger;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/** DB2 specific SDE helper for SDEMbo */
public class DB2SDEHelper implements SDEHelper {


	/**
	 * Every catalog lookup, procedure call and update in this class runs on this connection.
	 */
	private Connection con;
	/**
	 * Both source and target of the metadata: the constructor writes owner, name, server link,
	 * registration and column data into it, and later methods read them back.
	 */
	private SDEMbo sdeMbo;

	// constructors
	public DB2SDEHelper(Connection connection, SDEMbo sdembo) throws MXException, RemoteException {
		con = connection;
		sdeMbo = sdembo;
		// read data for Mbo
		getMboData();
		// getMboData must run before getFeatureClassData, because the feature class query is keyed
		// on the owner, name and server link it sets; supportedGeometryStorage as implemented here
		// returns true, so this check passes.
		if (!supportedGeometryStorage()) {
			throw new MXApplicationException("plusssql","not_supported_geometry");
		}
		// read data for this feature class
		getFeatureClassData();
	}

	/**
	 * sets uniqueId value to mbo
	 * via call to SDE GET_ROWIDS db2 sp
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void setUniqueValue() throws MXException, RemoteException {
		// The key column name comes from the registry data loaded in the constructor, so this
		// relies on getFeatureClassData having run.
		int newId = getNewUniqueId();
		this.sdeMbo.setValue(sdeMbo.getUniqueColumnName(),newId);
	}

	/**
	 * used to get new non-autoincrement unique id value
	 * via the SDE get_rowids stored procedure
	 */
	public int getNewUniqueId() throws MXException, RemoteException {

		String call = "";
		// Without a server link the SDE procedure is called in the schema that owns the SDE
		// registry tables; with one, the local federated routine mapped to the remote procedure is
		// called instead.
		if (sdeMbo.getDblink() == null) {
			String owner = getSdeOwner();
			call += owner + ".sde_get_rowids(?,?,?,?,?,?,?)";
		}
		else {
			String spData[] = getFederatedStoredProcedureData("sde_federated_get_rowids");
			String opOwner = spData[0];
			String procName = spData[1];
			call += opOwner + "." + procName + "(?,?,?,?,?,?,?)";
		}

		// Example: for owner SDE the statement becomes call SDE.sde_get_rowids(?,?,?,?,?,?,?).
		call = "call " + call;

		CallableStatement cs = null;
		int newid = -1;
		try {
			cs = con.prepareCall(call);
			// First argument names the row-id table of the registration: object owner, then .I and
			// the registration id, so owner GIS and id 12 give GIS.I12.
			cs.setString(1,sdeMbo.getObjectOwner() + ".I"+ sdeMbo.getRegistrationID());
			// Arguments 2 and 3 are inputs; argument 3 asks for a single id, so only the first
			// output, parameter 4, is read.
			cs.setInt(2,2);
			// request 1 unique row id output
			cs.setInt(3,1);
			// Parameters 4 to 7 are registered as outputs so the call can bind them, but only
			// parameter 4 is used afterwards.
			cs.registerOutParameter(4,Types.INTEGER);
			cs.registerOutParameter(5,Types.INTEGER);
			cs.registerOutParameter(6,Types.INTEGER);
			cs.registerOutParameter(7,Types.VARCHAR);
			cs.execute();
			// If the procedure leaves this output NULL, JDBC getInt yields 0, and that value is
			// returned.
			newid = cs.getInt(4);
		}
		catch (SQLException sqle) {
			SpatialLogger.getLogger().error(sqle);
			throw new MXSystemException("system","unknownerror",sqle);
		}
		finally {
			try {
				if (cs != null) {
					cs.close();
				}
			}
			catch (Exception e) {}
		}
		return newid;
	}

	/**
	 * Writes the mbo geometry to the feature class
	 */
	public void setGeometry() throws MXException, RemoteException {
		PreparedStatement ps = null;
		try {

			// local table: update directly, otherwise go through the federated procedure
			if (sdeMbo.getDblink() == null) {
				// The geometry goes in as a db2gse constructor expression and the row is chosen by
				// the mbo's current key value, so the row must already exist; e.g. UPDATE
				// GIS.PARCELS SET SHAPE = db2gse.ST_PointFromText(...) WHERE OBJECTID = 42.
				String update =
					" UPDATE "
						+ sdeMbo.getObjectOwner()
						+ "."
						+ sdeMbo.getObjectName()
						+ " SET "
						+ sdeMbo.getGeometrycolumnName()
						+ " = "
						+ getSTFunction()
						+ " WHERE "
						+ sdeMbo.getUniqueColumnName()
						+ " = "
						+ sdeMbo.getInt(sdeMbo.getUniqueColumnName());
				// No parameters are bound because every value is already in the SQL text; the
				// update count is not checked, so a key with no row changes nothing and raises no
				// error.
				ps = con.prepareStatement(update);
				// run update sql command
				ps.executeUpdate();
			}
			else {
				// Federated case: the remote procedure receives the geometry type name and text
				// form from the mbo's geometry object and builds the shape itself, with key
				// column, key value and target table passed as arguments.
				String spData[] = getFederatedStoredProcedureData("MXSPATIAL_STGEOMETRY");
				String opOwner = spData[0];
				String procName = spData[1];
				String call = "call " + opOwner + "." + procName + "(?,?,?,?,?,?,?,?)";
				// prepareCall returns a CallableStatement, held in the PreparedStatement variable
				// so one finally block closes either kind.
				ps = con.prepareCall(call);
				ps.setString(1,sdeMbo.getGeometry().getSTGeometryType());
				ps.setString(2,sdeMbo.getGeometry().toString());
				ps.setInt(3,sdeMbo.getSpatialReferenceId());
				ps.setString(4,sdeMbo.getGeometrycolumnName());
				ps.setString(5,sdeMbo.getUniqueColumnName());
				ps.setInt(6,sdeMbo.getInt(sdeMbo.getUniqueColumnName()));
				ps.setString(7,sdeMbo.getObjectOwner());
				ps.setString(8,sdeMbo.getObjectName());
				ps.execute();
			}
		}
		catch (SQLException sqle) {
			SpatialLogger.getLogger().error(sqle);
			throw new MXSystemException("system","unknownerror",sqle);
		}
		finally {
			try {
				if (ps != null) {
					ps.close();
				}
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Returns {schema, name}, both trimmed, of the local federated routine mapped to procedureName
	 * on the server named by the mbo's link; only the first matching row is used, and no match
	 * throws federated_procedure_not_found with the procedure name.
	 */
	private String[] getFederatedStoredProcedureData(String procedureName) throws MXException, RemoteException {
		String sql =
			" SELECT routineschema, routinename "
				+ " FROM syscat.routinesfederated "
				+ " WHERE UPPER(remote_procedure) = ? AND "
				+ " UPPER(servername) = ? ";
		String retval[] = { "", "" };

		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		try {
			ps1 = con.prepareStatement(sql);
			// The procedure name is upper-cased to match UPPER(remote_procedure), while the link
			// value is bound as stored in the mbo.
			ps1.setString(1,procedureName.toUpperCase());
			ps1.setString(2,sdeMbo.getDblink());
			ps1.execute();
			rs1 = ps1.getResultSet();
			if (rs1.next() == true) {
				retval[0] = rs1.getString(1).trim();
				retval[1] = rs1.getString(2).trim();
			}
			else {
				String[] s = { procedureName };

				// When bidirectional text support is on, the message argument goes through
				// BidiUtils with the user's language; a RemoteException there is printed and the
				// plain name is kept.
				if (BidiUtils.isBidiEnabled()) {
					try {
						s[0] = BidiUtils.buildAndPush("", "", s[0],sdeMbo.getUserInfo().getLangCode());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				throw new MXApplicationException("plusssql","federated_procedure_not_found",s);
			}
		}
		catch (SQLException sqle) {
			SpatialLogger.getLogger().error(sqle);
			throw new MXSystemException("system","unknownerror",sqle);
		}
		finally {
			try {
				if (rs1 != null) {
					rs1.close();
				}
			}
			catch (Exception e) {}
			try {
				if (ps1 != null) {
					ps1.close();
				}
			}
			catch (Exception e) {}
		}
		return retval;
	}

	/**
	 * Delegates wholly to setGeometry, so first writes and later changes use the same UPDATE or
	 * federated call.
	 */
	public void updateGeometry() throws MXException, RemoteException {
		setGeometry();
	}

	/**
	 * Looks up the mbo's name in syscat.tables under the connected user's schema, both
	 * upper-cased. Type T uses the table itself, A the alias's base object, and N a nickname,
	 * which takes three further queries and also sets the server link; other types leave owner and
	 * name unset.
	 */
	private void getMboData() throws MXException, RemoteException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String type = null;
		String tabName = null;
		String tabSchema = null;
		String baseName = null;
		String baseSchema = null;
		try {
			String sql =
				" SELECT "
					+ " base_tabschema, "
					+ " base_tabname, "
					+ " type, "
					+ " tabschema, "
					+ " tabname "
					+ " FROM "
					+ " syscat.tables "
					+ " WHERE"
					+ "\t tabname = ? AND "
					+ " tabschema = ?";

			ps = con.prepareStatement(sql);
			ps.setString(1, sdeMbo.getName().toUpperCase());
			ps.setString(2, con.getMetaData().getUserName().toUpperCase());
			ps.execute();
			rs = ps.getResultSet();
			if (rs.next() == true) {
				baseSchema = rs.getString(1);
				baseName = rs.getString(2);
				type = rs.getString(3);
				tabSchema = rs.getString(4);
				tabName = rs.getString(5);
			}
			else {
				String[] s = { sdeMbo.getName()};
				if (BidiUtils.isBidiEnabled()) {
					try
					{
						s[0] = BidiUtils.buildAndPush(sdeMbo.getName(), "", s[0],sdeMbo.getUserInfo().getLangCode());
				    } catch (RemoteException e) 
				    {
					  e.printStackTrace();
				    }
				}
				throw new MXApplicationException("plusssql","mbonotfound",s);
			}
		}
		catch (SQLException sqle) {
			SpatialLogger.getLogger().error(sqle);
			throw new MXSystemException("system","unknownerror",sqle);
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			}
			catch (Exception e) {}
			try {
				if (ps != null) {
					ps.close();
				}
			}
			catch (Exception e) {}
		}

		// type is non-null here because a missing catalog row throws above.
		if (type.equals("T")) {
			sdeMbo.setObjectOwner(tabSchema);
			sdeMbo.setObjectName(tabName);
		}
		else if (type.equals("A")) {
			sdeMbo.setObjectOwner(baseSchema);
			sdeMbo.setObjectName(baseName);
		}
		else if (type.equals("N")) {
			PreparedStatement ps1 = null;
			ResultSet rs1 = null;
			String nicknameName = null;
			String nicknameSchema = null;
			String dblink = null;

			// The server name matched here is stored as the mbo's link before the later lookups,
			// and it is what switches the rest of the class to its federated paths; only the first
			// matching row is read.
			try {
				// find the nickname of the remote SYSCAT.TABDEP on the server of this nickname
				String sql =
					" SELECT servername, "
						+ " tabschema, "
						+ " tabname "
						+ " FROM syscat.nicknames "
						+ " WHERE "
						+ " char(remote_table) = 'TABDEP' AND "
						+ " char(remote_schema) = 'SYSCAT' AND "
						+ " char(servername) IN "
						+ " (SELECT "
						+ " char(servername) "
						+ " FROM "
						+ " syscat.nicknames "
						+ " WHERE "
						+ "\t tabname = ? AND "
						+ " tabschema = ?)";

				ps1 = con.prepareStatement(sql);
				ps1.setString(1, sdeMbo.getName().toUpperCase());
				ps1.setString(2, con.getMetaData().getUserName().toUpperCase());
				ps1.execute();
				rs1 = ps1.getResultSet();
				if (rs1.next() == true) {
					nicknameSchema = rs1.getString(2);
					nicknameName = rs1.getString(3);
					dblink = rs1.getString(1);
					sdeMbo.setDblink(dblink);
				}
				else {
					String[] s = { "SYSCAT.TABDEP"};
					if (BidiUtils.isBidiEnabled()) {
						try
						{
							s[0] = BidiUtils.buildAndPush("", "", s[0],sdeMbo.getUserInfo().getLangCode());
					    } catch (RemoteException e) 
					    {
						  e.printStackTrace();
					    }
					}
					throw new MXApplicationException("plusssql","tabdep_not_found",s);
				}
			}
			catch (SQLException sqle) {
				SpatialLogger.getLogger().error(sqle);
				throw new MXSystemException("system","unknownerror",sqle);
			}
			finally {
				try {
					if (rs1 != null) {
						rs1.close();
					}
				}
				catch (Exception e) {}
				try {
					if (ps1 != null) {
						ps1.close();
					}
				}
				catch (Exception e) {}
			}

			// Step two: read the remote schema and table this nickname stands for, used as keys
			// into the remote TABDEP.
			PreparedStatement ps2 = null;
			ResultSet rs2 = null;
			String remoteTable = null;
			String remoteSchema = null;
			try {
				// remote table behind this nickname
				String sql =
					" SELECT remote_table, "
						+ " remote_schema "
						+ " FROM syscat.nicknames "
						+ " WHERE "
						+ "\t tabname = ? AND "
						+ " tabschema = ?";

				ps2 = con.prepareStatement(sql);
				ps2.setString(1, sdeMbo.getName().toUpperCase());
				ps2.setString(2, con.getMetaData().getUserName().toUpperCase());
				ps2.execute();
				rs2 = ps2.getResultSet();
				if (rs2.next() == true) {
					remoteTable = rs2.getString(1);
					remoteSchema = rs2.getString(2);
				}
				else {
					String[] s = { sdeMbo.getName()};
					if (BidiUtils.isBidiEnabled()) {
						try
						{
							s[0] = BidiUtils.buildAndPush(sdeMbo.getName(), "", s[0],sdeMbo.getUserInfo().getLangCode());
					    } catch (RemoteException e) 
					    {
						  e.printStackTrace();
					    }
					}
					throw new MXApplicationException("plusssql","mbonotfound",s);
				}
			}
			catch (SQLException sqle) {
				SpatialLogger.getLogger().error(sqle);
				throw new MXSystemException("system","unknownerror",sqle);
			}
			finally {
				try {
					if (rs2 != null) {
						rs2.close();
					}
				}
				catch (Exception e) {}
				try {
					if (ps2 != null) {
						ps2.close();
					}
				}
				catch (Exception e) {}
			}

			// Step three: query the remote TABDEP through its nickname for the rows of the remote
			// object; bschema and bname of the first row become owner and name, e.g. remote view
			// GIS.V_PARCELS depending on GIS.PARCELS yields GIS.PARCELS. Table names are spliced
			// into the text because they cannot be bound.
			String sqlFinal =
				" SELECT bschema, bname " + " FROM " + nicknameSchema + "." + nicknameName + " WHERE " + " tabschema = ? AND " + " tabname = ?";
			PreparedStatement finPS = null;
			ResultSet finRS = null;
			try {
				finPS = con.prepareStatement(sqlFinal);
				finPS.setString(1, remoteSchema);
				finPS.setString(2, remoteTable);
				finPS.execute();
				finRS = finPS.getResultSet();

				if (finRS.next()) {
					sdeMbo.setObjectOwner(finRS.getString(1));
					sdeMbo.setObjectName(finRS.getString(2));
				}
				else {
					throw new MXApplicationException("plusssql","featureclass_not_found");
				}
			}
			catch (SQLException sqle) {
				SpatialLogger.getLogger().error(sqle);
				throw new MXSystemException("system","unknownerror",sqle);
			}
			finally {
				try {
					if (finRS != null) {
						finRS.close();
					}
				}
				catch (Exception e) {}
				try {
					if (finPS != null) {
						finPS.close();
					}
				}
				catch (Exception e) {}
			}

		}
	}

	/**
	 * Builds the db2gse constructor call for the mbo geometry
	 * @return the SQL expression
	 */
	protected String getSTFunction() {
		// Builds constructor SQL with coordinates inline and the spatial reference id as second
		// argument; e.g. x 10.5, y 20 and id 1 give db2gse.ST_PointFromText('point (10.5 20.0)',
		// 1). A type outside the three cases returns an empty string.
		StringBuilder st = new StringBuilder();

		// Each case casts the geometry, assuming getGeometryType agrees with the object's runtime
		// class.
		switch (sdeMbo.getGeometry().getGeometryType()) {
			// point
			case GISGeometryType.GEOMETRYPOINT :
				{
					GISPoint point = (GISPoint) sdeMbo.getGeometry();
					st.append("db2gse.ST_PointFromText(");
					st.append("'point (");
					st.append(point.getX());
					st.append(" ");
					st.append(point.getY());
					st.append(")'");
					st.append(", ");
					st.append(sdeMbo.getSpatialReferenceId());
					st.append(")");
					break;
				}
			// polyline
			case GISGeometryType.GEOMETRYPOLYLINE :
				{
					GISPolyline line = (GISPolyline) sdeMbo.getGeometry();
					st.append("db2gse.st_multilinestring(");
					st.append("'multilinestring ((");
					// All points form one line string inside the multilinestring, separated by
					// comma and space and written with each point's own toString.
					for (int i = 0; i < line.getPoints().length; i++) {
						st.append(line.getPoints()[i].toString());
						if (i < (line.getPoints().length - 1)) {
							st.append(", ");
						} 
					}
					st.append("))'");
					st.append(",");
					st.append(sdeMbo.getSpatialReferenceId());
					st.append(")");
					break;
				}
			// polygon
			case GISGeometryType.GEOMETRYPOLYGON :
				{
					GISPolygon polygon = (GISPolygon) sdeMbo.getGeometry();
					st.append("db2gse.ST_MultiPolygon(");
					st.append("'multipolygon (((");
					// Points form a single ring separated by a bare comma; no closing point is
					// added, so any closure must come from the array itself, as in
					// createRandomGeometry's triangle.
					for (int i = 0; i < polygon.getPoints().length; i++) {
						st.append(polygon.getPoints()[i].toString());
						if (i < (polygon.getPoints().length - 1)) {
							st.append(",");
						} 
					}
					st.append(")))'");
					st.append(", ");
					st.append(sdeMbo.getSpatialReferenceId());
					st.append(")");
					break;
				}
		}

		return st.toString();
	}

	/**
	 * Joins the SDE table registry with the db2gse geometry-column and reference-system catalogs
	 * to load registration id, key column, geometry column, reference id and coordinate system id
	 * for the resolved owner and name. Locally those tables are named directly; with a link, their
	 * nicknames on that server are found first.
	 */
	private void getFeatureClassData() throws MXException, RemoteException {
		String table_registry = "";
		String st_geometry_columns = "";
		String st_spatial_reference_systems = "";

		if (sdeMbo.getDblink() == null) {
			table_registry = getSdeOwner() + ".table_registry";
			st_geometry_columns = "db2gse.st_geometry_columns";
			st_spatial_reference_systems = "db2gse.ST_SPATIAL_REFERENCE_SYSTEMS";
		}
		else {
			// rows come back ordered by remote table name
			String tabListQuery =
				" SELECT tabschema, tabname "
					+ " FROM syscat.nicknames "
					+ " WHERE "
					+ " CHAR(servername) = ? AND "
					+ " CHAR(remote_table) in ('ST_GEOMETRY_COLUMNS','ST_SPATIAL_REFERENCE_SYSTEMS','TABLE_REGISTRY') "
					+ " ORDER BY CHAR(REMOTE_TABLE)";
			PreparedStatement ps0 = null;
			ResultSet rs0 = null;
			try {
				ps0 = con.prepareStatement(tabListQuery);
				ps0.setString(1, sdeMbo.getDblink());
				rs0 = ps0.executeQuery();
				// Reads three rows by position: the sort on remote name yields
				// ST_GEOMETRY_COLUMNS, then ST_SPATIAL_REFERENCE_SYSTEMS, then TABLE_REGISTRY,
				// matching the assignment order.
				rs0.next();
				st_geometry_columns = rs0.getString(1).trim() + "." + rs0.getString(2).trim();
				rs0.next();
				st_spatial_reference_systems = rs0.getString(1).trim() + "." + rs0.getString(2).trim();
				rs0.next();
				table_registry = rs0.getString(1).trim() + "." + rs0.getString(2).trim();
			}
			catch (SQLException sqle) {
				// This handler does not log; the SQLException travels as the cause of
				// tabdep_not_found, listing all three table names.
				String s[] =
					{ "(ST_GEOMETRY_COLUMNS, ST_SPATIAL_REFERENCE_SYSTEMS, TABLE_REGISTRY)" };
				throw new MXSystemException("plusssql","tabdep_not_found",s,sqle);
			}
			finally {
				try {
					if (rs0 != null) {
						rs0.close();
					}
				}
				catch (Exception e) {}
				try {
					if (ps0 != null) {
						ps0.close();
					}
				}
				catch (Exception e) {}
			}
		}

		String featureClassQuery =
			" SELECT "
				+ " tr.registration_id, "
				+ " tr.rowid_column, "
				+ " gc.column_name, "
				+ " gc.srs_id, "
				+ " srs.organization_coordsys_id "
				+ " FROM "
				+ table_registry
				+ " tr ,"
				+ st_geometry_columns
				+ " gc, "
				+ st_spatial_reference_systems
				+ " srs "
				+ " WHERE "
				+ " UPPER(gc.table_schema) = UPPER(tr.owner) AND "
				+ " UPPER(gc.table_name) = UPPER(tr.table_name) AND "
				+ " gc.srs_id = srs.srs_id AND "
				+ " UPPER(tr.table_name) = ? AND "
				+ " UPPER(tr.owner) = ?";

		PreparedStatement ps4 = null;
		ResultSet rs4 = null;

		try {
			ps4 = con.prepareStatement(featureClassQuery);
			// Compared with UPPER(tr.table_name) and UPPER(tr.owner); only the first matching row
			// is used, and none throws featureclass_not_found.
			ps4.setString(1, sdeMbo.getObjectName().trim());
			ps4.setString(2, sdeMbo.getObjectOwner().trim());
			rs4 = ps4.executeQuery();
			if (rs4.next() == true) {
				//  read data from feature class
				sdeMbo.setRegistrationID(rs4.getInt(1));
				sdeMbo.setUniqueColumnName(rs4.getString(2));
				sdeMbo.setGeometrycolumnName(rs4.getString(3));
				sdeMbo.setSpatialReferenceId(rs4.getInt(4));
				sdeMbo.setCoordinateSystemId(rs4.getInt(5));
			}
			else {
				throw new MXApplicationException("plusssql","featureclass_not_found");
			}
		}
		catch (SQLException sqle) {
			SpatialLogger.getLogger().error(sqle);
			throw new MXSystemException("system","unknownerror",sqle);
		}
		finally {
			try {
				if (rs4 != null) {
					rs4.close();
				}
			}
			catch (Exception e) {}
			try {
				if (ps4 != null) {
					ps4.close();
				}
			}
			catch (Exception e) {}
		}

	}

	/**
	 * Creates a random geometry of the feature class type inside its extent
	 */
	public void createRandomGeometry() throws MXException, RemoteException {
		// Reads a type from the column named shape in whichever row comes first, measures the
		// extent over all rows, then sets a random geometry of that type on the mbo only; a later
		// setGeometry stores it.
		String get_table_type =
			"select db2gse.ST_GeometryType(shape) "
				+ "from "
				+ sdeMbo.getObjectOwner()
				+ "."
				+ sdeMbo.getObjectName();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String geometryType = null;
		double minx = 0.0;
		double maxx = 0.0;
		double miny = 0.0;
		double maxy = 0.0;
		try {
			ps = con.prepareStatement(get_table_type);
			ps.execute();
			rs = ps.getResultSet();
			rs.next();
			// read geometry type for this feature class
			geometryType = rs.getString(1);
			// read extent and srid for this feature class
			String extentQuery =
				" select "
					+ " (select min(db2gse.ST_MinX(shape)) from "
					+ sdeMbo.getObjectOwner()
					+ "."
					+ sdeMbo.getObjectName()
					+ " ) as MINX, \t"
					+ " (select max(db2gse.ST_MaxX(shape)) from "
					+ sdeMbo.getObjectOwner()
					+ "."
					+ sdeMbo.getObjectName()
					+ " ) as MAXX, \t"
					+ " (select min(db2gse.ST_MinY(shape)) from "
					+ sdeMbo.getObjectOwner()
					+ "."
					+ sdeMbo.getObjectName()
					+ " ) as MINY, \t"
					+ " (select max(db2gse.ST_MaxY(shape)) from "
					+ sdeMbo.getObjectOwner()
					+ "."
					+ sdeMbo.getObjectName()
					+ " ) as MAXY,  \t"
					+ " (select distinct db2gse.st_srid(shape) from "
					+ sdeMbo.getObjectOwner()
					+ "."
					+ sdeMbo.getObjectName()
					+ " where db2gse.st_srid(shape) is not null) as SRID\t"
					+ " from"
					+ " sysibm.sysdummy1";
			// The first statement is closed before ps and rs are reused, since the finally block
			// only closes the last objects assigned.
			rs.close();
			ps.close();
			ps = con.prepareStatement(extentQuery);
			ps.execute();
			rs = ps.getResultSet();
			rs.next();
			minx = rs.getDouble(1);
			maxx = rs.getDouble(2);
			miny = rs.getDouble(3);
			maxy = rs.getDouble(4);
			rs.getInt(5);
		}
		catch (SQLException sqle) {
			SpatialLogger.getLogger().error(sqle);
			throw new MXSystemException("system","unknownerror",sqle);
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			}
			catch (Exception e) {}
			try {
				if (ps != null) {
					ps.close();
				}
			}
			catch (Exception e) {}
		}

		// create some random stuff
		// seed with the current time on each call
		Random r = new Random(Calendar.getInstance().getTimeInMillis());
		// Types match by substring in this order, so a name containing POINT wins; a type matching
		// none leaves the mbo's geometry unchanged. With x extent 0 to 100 the factor is 99, so x
		// falls in [0, 99).
		if (geometryType.toUpperCase().indexOf("POINT") >= 0) {
			double tempx = minx + r.nextDouble() * (maxx - minx -  1);
			double tempy = miny + r.nextDouble() * (maxy - miny -  1);
			sdeMbo.setGeometry(new GISPoint(tempx, tempy));
		}
		else if (geometryType.toUpperCase().indexOf("LINE") >= 0) {
			// Ten independent random vertices, so the line may cross itself.
			GISPoint[] p1 = new GISPoint[10];
			for (int i = 0; i < p1.length; i++) {
				double tempx = minx + r.nextDouble() * (maxx - minx -  1);
				double tempy = miny + r.nextDouble() * (maxy - miny -  1);
				p1[i] = new GISPoint(tempx, tempy);
			}
			sdeMbo.setGeometry(new GISPolyline(p1));
		}
		else if (geometryType.toUpperCase().indexOf("POLYGON") >= 0) {
			// Builds a closed triangle a tenth of the extent in size: extent 0..100 by 0..50 and
			// start (20, 10) give (20,10), (30,10), (25,15), (20,10), reusing p0 to close the
			// ring.
			double startx = minx + r.nextDouble() * (maxx - minx -  1);
			double starty = miny + r.nextDouble() * (maxy - miny -  1);
			GISPoint p0 = new GISPoint(startx, starty);
			GISPoint[] p1 = new GISPoint[4];
			p1[0] = p0;
			double tempx = startx + (maxx - minx) / 10;
			p1[1] = new GISPoint(tempx, starty);
			p1[2] = new GISPoint((startx + tempx) / 2, starty + (maxy - miny) / 10);
			p1[3] = p0;
			sdeMbo.setGeometry(new GISPolygon(p1));
		}
	}

	/**
	 * Returns name of table_registry owner
	 * @throws MXException
	 * @throws RemoteException
	 */
	private String getSdeOwner() throws MXException, RemoteException {
		// The SDE owner is the schema holding any of the three registry tables; only the first
		// distinct schema is read, and with no match reading the empty result fails and is
		// reported as a system error.
		String tabList = "SELECT distinct tabschema FROM syscat.tables WHERE tabname IN ('TABLE_REGISTRY','GDB_OBJECTCLASSES','GDB_FEATURECLASSES')";
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = con.prepareStatement(tabList);
			ps.execute();
			rs = ps.getResultSet();
			rs.next();
			return rs.getString(1).trim();
		}
		catch (SQLException sqle) {
			SpatialLogger.getLogger().error(sqle);
			throw new MXSystemException("system","unknownerror",sqle);
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			}
			catch (Exception e) {}
			try {
				if (ps != null) {
					ps.close();
				}
			}
			catch (Exception e) {}
		}
	}

	/**
	 * True if storage supported
	 */
	public boolean supportedGeometryStorage() throws MXException, RemoteException {
		// Fixed true here, so the constructor's storage check passes for this class.
		return true;
	}

	/**
	 * True if editing is versioned
	 */
	public boolean versionedEditingSupported() {
		// This and isVersioned return fixed false, so callers treat every table handled here as
		// unversioned.
		return false;
	}

	/**
	 * True if table is versioned
	 */
	public boolean isVersioned() throws MXException, RemoteException {
		return false;
	}

}
