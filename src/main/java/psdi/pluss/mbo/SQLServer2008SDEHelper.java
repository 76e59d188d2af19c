/*
 * Resolves the table or synonym named by an SDEMbo to its owner, name, database and linked server,
 * then reads its spatial registry entry and writes geometries back with UPDATE statements built as
 * text. The constructor fixes the call order: getMboData fills owner, name, database and link,
 * supportedGeometryStorage checks for a spatial column, and getFeatureClassData reads the
 * registration id, row id column, geometry column and coordinate system. All of these values live
 * on the shared SDEMbo through its setters, and later methods read them back from there. A static
 * map from projection name to id is loaded once and shared by every instance. With a linked
 * server, updates run remotely through sp_executesql, so quotes inside the generated text are
 * doubled.
 */
package psdi.pluss.mbo;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import psdi.pluss.mbo.helper.GISGeometryType;
import psdi.pluss.mbo.helper.GISPoint;
import psdi.pluss.mbo.helper.GISPolygon;
import psdi.pluss.mbo.helper.GISPolyline;
import psdi.pluss.mbo.interfaces.SDEHelper;
import psdi.pluss.util.SpatialLogger;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Each select here reads only its first result row, so when several rows match, the database
 * decides which one is used.
 */
public class SQLServer2008SDEHelper implements SDEHelper {
    /**
     * Every statement is prepared on this connection. The class never closes it, so the caller
     * keeps ownership.
     */
    private Connection con;
    /**
     * Serves as both input and output: the name and geometry are read from it, and resolved owner,
     * name, database, link, columns and ids are written back to it for later calls.
     */
    private SDEMbo sdeMbo;
    /**
     * Defaults to false and is set to true only in getFeatureClassData, when the coordinate system
     * id had to be looked up from a projected text. setGeometry checks it.
     */
    private boolean isGeometryDataType;
    /**
     * Maps a projection name (a property value) to its id text (the property key), inverted from
     * the properties file. It is filled lazily by getCsIdFromSrText. Being volatile, a filled map
     * is seen by other threads; two threads may both load it, and the last write wins.
     */
    public static volatile Map<String, String> srTextToIdList;

    /**
     * Takes a connection and the MBO to work on, and leaves the MBO filled with everything the
     * other methods need. It throws if no geometry or geography column is found.
     */
    public SQLServer2008SDEHelper(final Connection con, final SDEMbo sdeMbo) throws MXException, RemoteException {
        this.con = con;
        this.sdeMbo = sdeMbo;
        
        //retrieve and validate
        this.getMboData(); //MUST BE FIRST!
        // The check uses the owner, name and link that getMboData just set. An object with no
        // geometry or geography column stops construction with an application error.
        if (!this.supportedGeometryStorage()) {
            throw new MXApplicationException("plusssql", "not_supported_geometry");
        }
        // With a linked server, this may replace the owner and name with those of the object the
        // remote view reads from, before reading the registry.
        this.getFeatureClassData();
    }

    /**
     * Reads the type and first point of one existing shape and sets a random shape of the same
     * kind on the MBO, offset from that point by 0 to under 10 units on each axis. For example, a
     * point at (100, 200) with draws of 0.5 and 0.3 becomes (105, 203). For a type that matches
     * none of the three tests, nothing is set.
     */
    @Override
    public void createRandomGeometry() throws MXException, RemoteException {
        //get type and location of an existing geometry to place the random one near it
        final String dblink = ((this.sdeMbo.getDblink() != null) ? (this.sdeMbo.getDblink() + '.') : "") + ((this.sdeMbo.getDatabaseName() != null) ? (this.sdeMbo.getDatabaseName() + '.') : "");
        final String shape = this.sdeMbo.getGeometrycolumnName();
        // Only the first row that has a shape is read. Its type and the x and y of its first point
        // decide the kind and place of the random shape. The point is read from a geometry copy of
        // the shape, as STX and STY exist only on geometry and Lat and Long only on geography.
        final String start = "geometry::STGeomFromWKB(" + shape + ".STAsBinary(), 0).STStartPoint()";
        // The query has no ORDER BY, so which non-null shape comes first is left to the database.
        final String sql = "select " + shape + ".STGeometryType(), " + shape + ".STSrid, " + start + ".STX, " + start + ".STY from " + dblink + this.sdeMbo.getObjectOwner() + "." + this.sdeMbo.getObjectName() + " where " + shape + " is not null";
        PreparedStatement statement = null;
        ResultSet rs = null;
        String geomTypeStr = null;
        double locX = 0.0;
        double locY = 0.0;
        try {
            statement = this.con.prepareStatement(sql);
            statement.execute();
            rs = statement.getResultSet();
            // With no row, the reads below raise SQLException, which is rethrown as
            // MXSystemException.
            rs.next();
            geomTypeStr = rs.getString(1);
            locX = rs.getDouble(3);
            locY = rs.getDouble(4);
        }
        catch (SQLException sqe) {
            SpatialLogger.getLogger().error(sqe);
            throw new MXSystemException("system", "unknownerror", sqe);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (Exception ex2) {}
            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (Exception ex3) {}
        }
        // Seeded from the current time in milliseconds, so each call gives different offsets.
        final Random ran = new Random(Calendar.getInstance().getTimeInMillis());
        // Types are matched by upper-cased substring, and POINT is tested first, so MULTIPOINT
        // takes this branch. LINESTRING and MULTILINESTRING take the next one, POLYGON and
        // MULTIPOLYGON the third.
        if (geomTypeStr.toUpperCase().indexOf("POINT") >= 0) {
            //Create random geometry
            final double x = locX + ran.nextDouble() * 10.0;
            final double y = locY + ran.nextDouble() * 10.0;
            this.sdeMbo.setGeometry(new GISPoint(x, y));
        }
        else if (geomTypeStr.toUpperCase().indexOf("LINE") >= 0) {
            // Five vertices, each drawn on its own within 10 units of the base point, so the line
            // may cross itself.
            final GISPoint[] points = new GISPoint[5];
            for (int i = 0; i < points.length; ++i) {
                final double x2 = locX + ran.nextDouble() * 10.0;
                final double y2 = locY + ran.nextDouble() * 10.0;
                points[i] = new GISPoint(x2, y2);
            }
            this.sdeMbo.setGeometry(new GISPolyline(points));
        }
        else if (geomTypeStr.toUpperCase().indexOf("POLYGON") >= 0) {
            // Builds a small triangle whose first corner is the base point. With the base at (0,
            // 0) and draws of 0.5 and 0.7, x is 5 and y is 7, so x2 is 0.3 and the corners are (0,
            // 0), (0.3, 0) and (0.15, 0.5).
            final double x = locX + ran.nextDouble() * 10.0;
            final double y = locY + ran.nextDouble() * 10.0;
            final GISPoint firstPoint = new GISPoint(locX, locY);
            final GISPoint[] points2 = new GISPoint[4];
            points2[0] = firstPoint;
            final double x2 = locX + (x - 2.0) / 10.0;
            points2[1] = new GISPoint(x2, locY);
            points2[2] = new GISPoint((locX + x2) / 2.0, locY + (y - 2.0) / 10.0);
            // Repeating the first point closes the ring, as a polygon's text form needs.
            points2[3] = firstPoint;
            this.sdeMbo.setGeometry(new GISPolygon(points2));
        }
    }

    /**
     * Writes the MBO's geometry into the geometry column of the row whose row id column equals the
     * MBO's value for that column. The new value comes from getGeoFunction.
     */
    @Override
    public void setGeometry() throws MXException, RemoteException {
        // For the geometry type, the SRID written into the shape is the registry's spatial
        // reference id, not the id looked up from the projection text.
        if (this.isGeometryDataType) {
            this.sdeMbo.setCoordinateSystemId(this.sdeMbo.getSpatialReferenceId());
        }

        // Holds everything after UPDATE. The database prefix is added only in the local branch,
        // and the row id is inlined as an int.
        final String updateText = this.sdeMbo.getObjectOwner() + "." + this.sdeMbo.getObjectName() + " SET " + this.sdeMbo.getGeometrycolumnName() + " = " + this.getGeoFunction() + " WHERE " + this.sdeMbo.getUniqueColumnName() + " = " + this.sdeMbo.getInt(this.sdeMbo.getUniqueColumnName());
        if (SpatialLogger.getLogger().isDebugEnabled()) {
            SpatialLogger.getLogger().debug("setGeometry() method");
            SpatialLogger.getLogger().debug(updateText);
        }
        PreparedStatement statement = null;
        try {
            // Local or other-database form, e.g. " UPDATE D.o.t SET shape = ... WHERE id = 5".
            if (this.sdeMbo.getDblink() == null) {
                String database = "";
                if (this.sdeMbo.getDatabaseName() != null) {
                    database = this.sdeMbo.getDatabaseName() + ".";
                }
                final String sqlText = " UPDATE " + database + updateText;
                statement = this.con.prepareStatement(sqlText);
                statement.executeUpdate();
            }
            else {
                final String sqlText = " UPDATE " + updateText;
                // Runs the update inside the remote database through its sys.sp_executesql, so the
                // inner text names only owner and table. For example, link "L" and database D give
                // EXEC "L".D.sys.sp_executesql N' UPDATE o.t SET ...'. Single quotes inside must
                // already be doubled, which getGeoFunction does.
                final String execText = "EXEC " + this.sdeMbo.getDblink() + "." + this.sdeMbo.getDatabaseName() + ".sys.sp_executesql N'" + sqlText + "'";
                statement = this.con.prepareCall(execText);
                statement.executeUpdate();
            }
        }
        catch (SQLException sqe) {
            SpatialLogger.getLogger().error(sqe);
            throw new MXSystemException("system", "unknownerror", sqe);
        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (Exception ex2) {}
        }
    }

    /**
     * Looks up the column's type name from the catalog views and builds the constructor call for
     * the MBO's geometry. For example, type geometry, a point at (1.5, 2.5) and id 7, with no
     * link, gives geometry::STGeomFromText('point (1.5 2.5)', 7).
     */
    protected String getGeoFunction() throws MXException, RemoteException {
        String dblink = "";
        if (this.sdeMbo.getDblink() != null) {
            dblink = this.sdeMbo.getDblink() + '.';
        }
        if (this.sdeMbo.getDatabaseName() != null) {
            dblink = dblink + this.sdeMbo.getDatabaseName() + ".";
        }
        // The prefix points the catalog views at the linked or named database. Schema, object and
        // column names are bound as parameters.
        final String sql = " SELECT  tp.name  FROM " + dblink + "sys.types tp, " + dblink + "sys.columns col, " + dblink + "sys.objects obj, " + dblink + "sys.schemas sch " + " WHERE " + " sch.name = ? AND obj.name = ? AND col.name = ? AND " + " tp.user_type_id = col.user_type_id AND col.object_id = obj.object_id AND sch.schema_id = obj.schema_id ";
        if (SpatialLogger.getLogger().isDebugEnabled()) {
            SpatialLogger.getLogger().debug("getGeoFunction() method");
            SpatialLogger.getLogger().debug(sql);
        }
        PreparedStatement statement = null;
        ResultSet rs = null;
        String geoType = null;
        try {
            statement = this.con.prepareStatement(sql);
            statement.setString(1, this.sdeMbo.getObjectOwner());
            statement.setString(2, this.sdeMbo.getObjectName());
            statement.setString(3, this.sdeMbo.getGeometrycolumnName());
            rs = statement.executeQuery();
            rs.next();
            geoType = rs.getString(1);
        }
        catch (SQLException sqe) {
            SpatialLogger.getLogger().error(sqe);
            throw new MXSystemException("system", "unknownerror", sqe);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (Exception ex2) {}
            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (Exception ex3) {}
        }
        // Inside the sp_executesql string literal, each quote must be doubled to survive as one
        // quote.
        final String quote = (this.sdeMbo.getDblink() == null) ? "\'" : "\'\'";
        final StringBuilder sqlParams = new StringBuilder(geoType + "::STGeomFromText(" + quote + "");
        switch (this.sdeMbo.getGeometry().getGeometryType()) {
            case GISGeometryType.GEOMETRYPOINT: {
                sqlParams.append("point (");
                final GISPoint p = (GISPoint) this.sdeMbo.getGeometry();
                sqlParams.append(p.getX());
                sqlParams.append(" ");
                sqlParams.append(p.getY());
                sqlParams.append(")");
                sqlParams.append(quote);
                sqlParams.append(", ");
                sqlParams.append(this.sdeMbo.getCoordinateSystemId());
                sqlParams.append(")");
                break;
            }
            case GISGeometryType.GEOMETRYPOLYLINE: {
                sqlParams.append("linestring (");
                final GISPolyline line = (GISPolyline) this.sdeMbo.getGeometry();
                // Each vertex is written by its toString and the vertices are joined with a comma.
                for (int i = 0; i < line.getPoints().length; ++i) {
                    sqlParams.append(line.getPoints()[i].toString());
                    if (i < line.getPoints().length - 1) {
                        sqlParams.append(", ");
                    }
                }
                sqlParams.append(")" + quote + ",");
                sqlParams.append(this.sdeMbo.getCoordinateSystemId());
                sqlParams.append(")");
                break;
            }
            case GISGeometryType.GEOMETRYPOLYGON: {
                final GISPolygon poly = (GISPolygon) this.sdeMbo.getGeometry();
                // Writes a single ring. The server needs that ring closed, so the points must end
                // with the first point again, as createRandomGeometry builds them.
                sqlParams.append("polygon ((");
                for (int i = 0; i < poly.getPoints().length; ++i) {
                    sqlParams.append(poly.getPoints()[i].toString());
                    if (i < poly.getPoints().length - 1) {
                        sqlParams.append(", ");
                    }
                }
                sqlParams.append("))" + quote + ", ");
                sqlParams.append(this.sdeMbo.getCoordinateSystemId());
                sqlParams.append(")");
                break;
            }
        }
        return sqlParams.toString();
    }

    /**
     * Puts a freshly allocated id, from getNewUniqueId, into the row id column on the MBO.
     */
    @Override
    public void setUniqueValue() throws MXException, RemoteException {
        this.sdeMbo.setValue(this.sdeMbo.getUniqueColumnName(), this.getNewUniqueId());
    }

    /**
     * Same UPDATE as setGeometry, keyed by the row id already on the MBO.
     */
    @Override
    public void updateGeometry() throws MXException, RemoteException {
        this.setGeometry();
    }

    /**
     * Calls the per-table id procedure, whose name is built from the owner and registration id.
     * For example, owner o and registration 12 give EXEC o.i12_get_ids ?,?,?,?. The two inputs are
     * fixed, and output 3 is read as an int.
     */
    @Override
    public int getNewUniqueId() throws MXException, RemoteException {
        String dblink = "";
        if (this.sdeMbo.getDblink() != null) {
            dblink = this.sdeMbo.getDblink() + '.';
        }
        if (this.sdeMbo.getDatabaseName() != null) {
            dblink = dblink + this.sdeMbo.getDatabaseName() + ".";
        }
        CallableStatement statement = null;
        try {
            // The registration id is set in getFeatureClassData, so this works only after
            // construction.
            statement = this.con.prepareCall("EXEC " + dblink + this.sdeMbo.getObjectOwner() + ".i" + this.sdeMbo.getRegistrationID() + "_get_ids" + " ?,?,?,? ");
            statement.setInt(1, 2);
            statement.setInt(2, 1);
            // The new id is read from parameter 3 once the call has run.
            statement.registerOutParameter(3, Types.DECIMAL);
            statement.registerOutParameter(4, Types.DECIMAL);
            statement.executeUpdate();
            return statement.getInt(3);
        }
        catch (SQLException sqe) {
            SpatialLogger.getLogger().error(sqe);
            throw new MXSystemException("system", "unknownerror", sqe);
        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Finds the MBO's name as a user table or synonym, case-insensitively, in the connection
     * user's schema or in dbo. It then splits the match into owner and name, plus database and
     * linked server for synonyms. This query always runs on the connection's own catalog.
     */
    private void getMboData() throws MXException, RemoteException {
        // Tables yield "schema.name". Synonyms yield their base_object_name, which the server
        // stores bracket-quoted, e.g. [d].[o].[t].
        final String sql = " SELECT  tbl.type as type, sch.name + '.' + tbl.name AS obj_name  FROM  sys.tables tbl, sys.schemas sch  WHERE  tbl.type = 'U' AND  UPPER(tbl.name) = UPPER(?) AND  (UPPER(sch.name) = UPPER(?) OR UPPER(sch.name) = 'DBO') AND  tbl.schema_id = sch.schema_id  UNION  SELECT  syn.type as type,  syn.base_object_name as obj_name  FROM  sys.synonyms syn, sys.schemas sch  WHERE  syn.type = 'SN' AND  UPPER(syn.name) = UPPER(?) AND  (UPPER(sch.name) = UPPER(?) OR UPPER(sch.name) = 'DBO') AND  syn.schema_id = sch.schema_id ";
        PreparedStatement statement = null;
        ResultSet rs = null;
        String type = null;
        String obj = null;
        try {
            if (SpatialLogger.getLogger().isDebugEnabled()) {
                SpatialLogger.getLogger().debug("getMboData() method");
                SpatialLogger.getLogger().debug(sql);
                SpatialLogger.getLogger().debug("1- sdeMbo.getName() : " + this.sdeMbo.getName());
                SpatialLogger.getLogger().debug("2- con.getMetaData().getUserName() : " + this.con.getMetaData().getUserName());
                SpatialLogger.getLogger().debug("3- sdeMbo.getName() : " + this.sdeMbo.getName());
                SpatialLogger.getLogger().debug("4- con.getMetaData().getUserName() : " + this.con.getMetaData().getUserName());
            }
            statement = this.con.prepareStatement(sql);
            statement.setString(1, this.sdeMbo.getName());
            // The JDBC user name stands in as the schema to match, and dbo is accepted as well.
            statement.setString(2, this.con.getMetaData().getUserName());
            statement.setString(3, this.sdeMbo.getName());
            statement.setString(4, this.con.getMetaData().getUserName());
            rs = statement.executeQuery();
            // If both the user schema and dbo match, which row comes first is left to the
            // database. With no match, the reads raise SQLException.
            rs.next();
            // sys type values are two-character columns, so 'U' comes back padded and must be
            // trimmed before the compare below.
            type = rs.getString(1).trim();
            obj = rs.getString(2).trim();
        }
        catch (SQLException sqe) {
            SpatialLogger.getLogger().error(sqe);
            throw new MXSystemException("system", "unknownerror", sqe);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (Exception ex2) {}
            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (Exception ex3) {}
        }
        if (type.equals("U")) {
            // "o.t" splits into owner o and name t.
            final String[] keys = obj.split("\\.");
            this.sdeMbo.setObjectOwner(keys[0]);
            this.sdeMbo.setObjectName(keys[1]);
        }
        else if (type.equals("SN")) {
            // Splitting "[o].[t]" on "].[" gives "[o" and "t]", and the substrings strip the outer
            // brackets. The middle parts have no brackets left.
            final String[] keys = obj.split("\\]\\.\\[");
            if (keys.length == 2) {
                this.sdeMbo.setObjectOwner(keys[0].substring(1));
                this.sdeMbo.setObjectName(keys[1].substring(0, keys[1].length() - 1));
            }
            else if (keys.length == 3) {
                this.sdeMbo.setDatabaseName(keys[0].substring(1));
                this.sdeMbo.setObjectOwner(keys[1]);
                this.sdeMbo.setObjectName(keys[2].substring(0, keys[2].length() - 1));
            }
            else if (keys.length == 4) {
                // [L].[d].[o].[t] sets the link to "L" in double quotes, then database d, owner o
                // and name t. Other part counts set nothing.
                this.sdeMbo.setDblink("\"" + keys[0].substring(1) + "\"");
                this.sdeMbo.setDatabaseName(keys[1]);
                this.sdeMbo.setObjectOwner(keys[2]);
                this.sdeMbo.setObjectName(keys[3].substring(0, keys[3].length() - 1));
            }
        }
    }

    /**
     * With a linked server, the synonym targets a remote view, so the object that view depends on,
     * found through sql_dependencies, becomes the owner and name. The registry is then read for
     * that object in the schema that holds the spatial registry tables.
     */
    private void getFeatureClassData() throws MXException, RemoteException {
        if (this.sdeMbo.getDblink() != null) {
            final String dblink = this.sdeMbo.getDblink() + "." + this.sdeMbo.getDatabaseName() + ".";
            final String sql = " SELECT sch.name, obj.name  FROM " + dblink + "sys.objects obj," + dblink + "sys.schemas sch" + " WHERE " + " obj.schema_id = sch.schema_id AND " + " object_id in ( SELECT " + " distinct dp.referenced_major_id " + " FROM " + dblink + "sys.sql_dependencies dp, " + dblink + "sys.views vw, " + dblink + "sys.schemas sc " + " WHERE " + " vw.object_id = dp.object_id AND " + " sc.schema_id = vw.schema_id AND " + " vw.name = ? AND " + " sc.name = ? )";
            if (SpatialLogger.getLogger().isDebugEnabled()) {
                SpatialLogger.getLogger().debug("getFeatureClassData() method - dblink part");
                SpatialLogger.getLogger().debug(sql);
                SpatialLogger.getLogger().debug("1- sdeMbo.getObjectName() : " + this.sdeMbo.getObjectName());
                SpatialLogger.getLogger().debug("2- sdeMbo.getObjectOwner() : " + this.sdeMbo.getObjectOwner());
            }
            PreparedStatement statement = null;
            ResultSet rs = null;
            try {
                statement = this.con.prepareStatement(sql);
                statement.setString(1, this.sdeMbo.getObjectName());
                statement.setString(2, this.sdeMbo.getObjectOwner());
                rs = statement.executeQuery();
                // Only the first dependency is used, so a view over several objects takes
                // whichever the database returns first.
                rs.next();
                this.sdeMbo.setObjectOwner(rs.getString(1));
                this.sdeMbo.setObjectName(rs.getString(2));
            }
            catch (SQLException sqe) {
                SpatialLogger.getLogger().error(sqe);
                throw new MXSystemException("system", "unknownerror", sqe);
            }
            finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                }
                catch (Exception ex) {}
                try {
                    if (statement != null) {
                        statement.close();
                    }
                }
                catch (Exception ex2) {}
            }
        }
        // Builds e.g. "L.d.sde" from link, database and the registry schema found by getSdeOwner.
        String dblink = (this.sdeMbo.getDblink() != null) ? (this.sdeMbo.getDblink() + '.') : "";
        if (this.sdeMbo.getDatabaseName() != null) {
            dblink = dblink + this.sdeMbo.getDatabaseName() + ".";
        }
        dblink += this.getSdeOwner();
        // Joins the table registry, geometry columns and spatial references on table name, owner
        // and srid.
        final String selectRegistrationId = " SELECT  tr.registration_id, tr.rowid_column, gc.f_geometry_column, gc.srid, sr.auth_srid, sr.srtext  FROM " + dblink + ".SDE_table_registry tr, " + dblink + ".SDE_geometry_columns gc, " + dblink + ".SDE_spatial_references sr " + " WHERE " + " UPPER(tr.table_name) = UPPER(?) AND "
                + " UPPER(tr.owner) = UPPER(?) AND " + " gc.f_table_name = tr.table_name AND gc.f_table_schema = tr.owner AND gc.srid = sr.srid ";
        if (SpatialLogger.getLogger().isDebugEnabled()) {
            SpatialLogger.getLogger().debug("getFeatureClassData() method - selectRegistrationId");
            SpatialLogger.getLogger().debug(selectRegistrationId);
            SpatialLogger.getLogger().debug("1- sdeMbo.getObjectName() : " + this.sdeMbo.getObjectName());
            SpatialLogger.getLogger().debug("2- sdeMbo.getObjectOwner() : " + this.sdeMbo.getObjectOwner());
        }
        PreparedStatement statement = null;
        ResultSet rs = null;
        int auth_srid = 0;
        String srText = null;
        try {
            statement = this.con.prepareStatement(selectRegistrationId);
            // The registry columns and the bound values are both upper-cased, so owner and name
            // match in any case. Only the first registry row is read.
            statement.setString(1, this.sdeMbo.getObjectName());
            statement.setString(2, this.sdeMbo.getObjectOwner());
            rs = statement.executeQuery();
            rs.next();
            this.sdeMbo.setRegistrationID(rs.getInt(1));
            this.sdeMbo.setUniqueColumnName(rs.getString(2));
            this.sdeMbo.setGeometrycolumnName(rs.getString(3));
            this.sdeMbo.setSpatialReferenceId(rs.getInt(4));
            auth_srid = rs.getInt(5);
            srText = rs.getString(6);
        }
        catch (SQLException sqe) {
            SpatialLogger.getLogger().error(sqe);
            throw new MXSystemException("system", "unknownerror", sqe);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (Exception ex3) {}
            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (Exception ex4) {}
        }
        // Only when the authority id is below 1500 and the text is projected is the id replaced by
        // one looked up from the projection name, and the geometry flag set.
        if (auth_srid < 1500 && srText.startsWith("PROJCS")) {
            this.isGeometryDataType = true;
            auth_srid = this.getCsIdFromSrText(srText);
        }
        // The coordinate system id is either the registry's authority id or the looked-up id.
        this.sdeMbo.setCoordinateSystemId(auth_srid);
    }

    /**
     * Takes the projection name from a PROJCS text and returns the id for it from the properties
     * file. It returns -1 for a text that is not projected. A name with no entry makes parseInt
     * receive null and throw NumberFormatException.
     */
    private int getCsIdFromSrText(final String srText) {
        if (!srText.startsWith("PROJCS")) {
            SpatialLogger.getLogger().error("Not a projected spatial reference text:  " + srText);
            return -1;
        }
        // Skips the eight characters PROJCS[" so the name runs to the next quote:
        // PROJCS["Abc_Zone",GEOGCS... gives Abc_Zone.
        final String first = srText.substring(8);
        final String name = first.substring(0, first.indexOf("\""));
        // Loaded into a static map shared by all instances, which is published only once filled. If
        // the file cannot be read, the map stays empty.
        if (SQLServer2008SDEHelper.srTextToIdList == null) {
            final Properties p = new Properties();
            try {
                p.load(SQLServer2008SDEHelper.class.getResourceAsStream("/spatial_srids_srtext.properties"));
            }
            catch (IOException fnfe) {
                SpatialLogger.getLogger().error(fnfe);
            }
            final Map<String, String> ids = new HashMap<String, String>(p.size());
            // Values become keys, so if two keys share a value, whichever entry is iterated last
            // wins.
            for (final Map.Entry<Object, Object> ent : p.entrySet()) {
                ids.put((String) ent.getValue(), (String) ent.getKey());
            }
            SQLServer2008SDEHelper.srTextToIdList = ids;
        }
        final int csid = Integer.parseInt(SQLServer2008SDEHelper.srTextToIdList.get(name));
        SpatialLogger.getLogger().debug("Returning csid based on text for: " + name + "  csid: " + csid);
        return csid;
    }

    /**
     * Returns the schema that holds any of the three registry tables. DISTINCT collapses repeats,
     * and only the first schema is used.
     */
    private String getSdeOwner() throws MXException, RemoteException {
        String dblink = "";
        if (this.sdeMbo.getDblink() != null) {
            dblink = this.sdeMbo.getDblink() + '.';
        }
        if (this.sdeMbo.getDatabaseName() != null) {
            dblink = dblink + this.sdeMbo.getDatabaseName() + ".";
        }
        // The prefix makes this search the linked or named database rather than the current one.
        final String sql_sdeOwner = " SELECT DISTINCT sc.name  FROM " + dblink + "sys.tables tb, " + dblink + "sys.schemas sc " + " WHERE " + " tb.name IN ('GDB_OBJECTCLASSES','SDE_table_registry','SDE_spatial_references') AND " + " tb.schema_id = SC.schema_id ";
        if (SpatialLogger.getLogger().isDebugEnabled()) {
            SpatialLogger.getLogger().debug("getSdeOwner() method");
            SpatialLogger.getLogger().debug(sql_sdeOwner);
        }
        String results = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = this.con.prepareStatement(sql_sdeOwner);
            statement.execute();
            rs = statement.getResultSet();
            rs.next();
            results = rs.getString(1);
        }
        catch (SQLException sqe) {
            SpatialLogger.getLogger().error(sqe);
            throw new MXSystemException("system", "unknownerror", sqe);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (Exception ex) {}
            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (Exception ex2) {}
        }
        return results;
    }

    /**
     * Returns true when the object has at least one geometry or geography column. With a link, the
     * columns are those of the objects the remote view depends on. Locally, the columns are read
     * from the object itself, matched by exact name and schema.
     */
    @Override
    public boolean supportedGeometryStorage() throws MXException, RemoteException {
        String sql = "";
        if (this.sdeMbo.getDblink() != null) {
            final String str = this.sdeMbo.getDblink() + "." + this.sdeMbo.getDatabaseName() + ".";
            sql = "SELECT  distinct col.name  FROM " + str + "sys.objects obj, " + str + "sys.views vw, " + str + "sys.sql_dependencies dp, " + str + "sys.schemas schView, " + str + "sys.schemas schTable, " + str + "sys.all_columns col, " + str + "sys.types tp " + " WHERE " + " vw.object_id = dp.object_id AND "
                    + " obj.object_id = dp.referenced_major_id AND " + " vw.object_id = dp.object_id and " + " schView.schema_id = vw.schema_id\t and " + " schTable.schema_id = obj.schema_id AND " + " col.object_id = obj.object_id AND " + " vw.name = ? and schView.name = ? AND " + " col.user_type_id = tp.user_type_id AND " + " UPPER(tp.name) IN ('GEOMETRY','GEOGRAPHY') ";
        }
        else {
            final String str = (this.sdeMbo.getDatabaseName() == null) ? "" : (this.sdeMbo.getDatabaseName() + ".");
            sql = "SELECT  col.name  FROM " + str + "sys.objects obj, " + str + "sys.schemas sch, " + str + "sys.all_columns col, " + str + "sys.types tp " + " WHERE " + " obj.name = ? and " + " sch.name = ? AND " + " UPPER(tp.name) IN ('GEOMETRY','GEOGRAPHY') AND " + " obj.schema_id = sch.schema_id AND " + " col.object_id = obj.object_id AND " + " col.user_type_id = tp.user_type_id ";
        }
        if (SpatialLogger.getLogger().isDebugEnabled()) {
            SpatialLogger.getLogger().debug("supportedGeometryStorage() method");
            SpatialLogger.getLogger().debug(sql);
            SpatialLogger.getLogger().debug("1- sdeMbo.getObjectName() : " + this.sdeMbo.getObjectName());
            SpatialLogger.getLogger().debug("2- sdeMbo.getObjectOwner() : " + this.sdeMbo.getObjectOwner());
        }
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = this.con.prepareStatement(sql);
            statement.setString(1, this.sdeMbo.getObjectName());
            statement.setString(2, this.sdeMbo.getObjectOwner());
            statement.execute();
            rs = statement.getResultSet();
            // Any row means a spatial column exists.
            return rs.next();
        }
        catch (SQLException sqe) {
            SpatialLogger.getLogger().error(sqe);
            throw new MXSystemException("system", "unknownerror", sqe);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (Exception ex) {}
            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (Exception ex2) {}
        }
    }

    /**
     * Always reports the data as unversioned.
     */
    @Override
    public boolean isVersioned() throws MXException, RemoteException {
        return false;
    }

    /**
     * Always reports that versioned editing is unavailable.
     */
    @Override
    public boolean versionedEditingSupported() {
        return false;
    }
}
