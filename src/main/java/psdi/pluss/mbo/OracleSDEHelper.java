/*
 * Reads and writes SDE ST_Geometry feature-class data on Oracle for an SDEMbo, building SQL from
 * metadata that it stores back on that mbo. The constructor resolves the mbo's name to an owner,
 * table and optional database link, rejects tables without an ST_GEOMETRY column, then loads the
 * registration id, row-id column, geometry column, coordinate system and spatial reference id.
 * setUniqueValue, getNewUniqueId, setGeometry and getSTFunction depend on those stored values, so
 * they must only run after that setup. When a link is set, every query addresses remote objects
 * with @link, and geometry writes run through a PL/SQL block that executes the UPDATE remotely
 * with dbms_sql. Every statement runs on the single Connection passed in.
 */
package psdi.pluss.mbo;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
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
 * Helper class that encapsulates SQL for Oracle specific SDE operations.
 */
public class OracleSDEHelper implements SDEHelper {

    /**
     * Used by every query in this class; statements and result sets are closed here, but the
     * connection itself is not.
     */
    private Connection con;
    /**
     * Serves both as the source of the geometry and row id, and as the place where the resolved
     * owner, name, link and feature-class metadata are stored.
     */
    private SDEMbo sdeMbo;

    /**
     * With a null sdeMbo nothing is resolved. Otherwise the order matters: getMboData must set
     * owner, name and link before the storage check and the feature-class query read them.
     */
    public OracleSDEHelper(Connection con, SDEMbo sdeMbo) throws MXException, RemoteException {
        this.con = con;
        this.sdeMbo = sdeMbo;
        if (sdeMbo != null) {
            try {
                getMboData();
            } catch (IOException e) {
                throw new MXApplicationException("plusssql", "mbonotfound");
            }
            // Checked before getFeatureClassData, so a table without an ST_GEOMETRY column never
            // reaches the SDE registry queries.
            if (!supportedGeometryStorage())
                throw new MXApplicationException("plusssql", "not_supported_geometry");
            //set the other data
            getFeatureClassData();
        }
    }
    
    /**
     * @see psdi.pluss.mbo.interfaces.SDEHelper#setUniqueValue()
     */
    public void setUniqueValue() throws MXException, RemoteException {
        //get new unique Id from sde library
        int id = getNewUniqueId();
        // Requires the unique column name loaded by getFeatureClassData; the new id is written
        // into that column on the mbo.
        sdeMbo.setValue(sdeMbo.getUniqueColumnName(), id);
    }

    /**
     * Sets the geometry to the underlying DB object.
     * <p>
     * The implication of the insert or update of SDE data is the use of the database functions (ST_Geometry).
     */
    public void setGeometry() throws MXException, RemoteException {
        PreparedStatement ps = null;
        try {
            // Local case: a plain UPDATE whose new value is the constructor text from
            // getSTFunction, with the row picked by the mbo's current unique column value. That
            // value must therefore already be set, for example by setUniqueValue.
            if (sdeMbo.getDblink() == null) {
                //update the geometry column using the ST_Geometry function
                String sqlStatement = " UPDATE "
                    + sdeMbo.getObjectOwner() + "." + sdeMbo.getObjectName() + " SET " +
                    sdeMbo.getGeometrycolumnName()
                            + " = " +
                            getSTFunction()
                            + " WHERE "
                            + sdeMbo.getUniqueColumnName() + " = "
                            + sdeMbo.getInt(sdeMbo.getUniqueColumnName());

                ps = con.prepareStatement(sqlStatement);
                ps.executeUpdate();
            }
            else {
                // Remote case: the same UPDATE is embedded as a string literal in an anonymous
                // PL/SQL block, then parsed, executed and committed at the link through dbms_sql.
                // Because the statement sits inside quotes, getSTFunction doubles its own quotes
                // whenever a link is set.
                String sqlStatement = " DECLARE "
                    + " v_sqlString   VARCHAR2(4000); "
                    + " v_cursor      NUMBER := dbms_sql.open_cursor@" + sdeMbo.getDblink() + ";"
                    + " l_status      INT; "
                    + " BEGIN "
                    + " v_sqlString := 'UPDATE "
                    + sdeMbo.getObjectOwner() + "." + sdeMbo.getObjectName() + " SET " +
                    sdeMbo.getGeometrycolumnName()
                            + " = " +
                            getSTFunction()
                            + " WHERE "
                            + sdeMbo.getUniqueColumnName() + " = "
                            + sdeMbo.getInt(sdeMbo.getUniqueColumnName()) + "';"
                    + " dbms_sql.PARSE@" + sdeMbo.getDblink() + "(v_cursor,v_sqlString,DBMS_SQL.NATIVE); "
                    + " l_status := dbms_sql.execute@" + sdeMbo.getDblink() + "(v_cursor); "
                    + " commit; "
                    + " END;";

                ps = con.prepareStatement(sqlStatement);
                ps.executeUpdate();
            }
        }
        catch (SQLException e) {
            SpatialLogger.getLogger().error(e);
            // SQL failures are logged and rethrown as the generic unknownerror system exception
            // with the cause attached.
            throw new MXSystemException("system", "unknownerror", e);
        }
        finally {
            // Close failures are swallowed so they cannot replace the method's result or the
            // exception already being thrown.
            try {
                if (ps != null)
                    ps.close();
            }
            catch (Exception e) {
            }
        }
    }

    public void updateGeometry() throws MXException, RemoteException {
        // Inserts and updates both go through the same UPDATE, so geometry is only ever written to
        // a row that already exists.
        setGeometry();
    }

    /**
     * SDE has a column that create a unique value per row on feature classes.
     * This method gets a new ID from SDE.
     */
    public int getNewUniqueId() throws MXException, RemoteException {
        int newID = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // Calls the SDE function VERSION_USER_DDL.NEXT_ROW_ID under the SDE owner, through the
            // link when one is set. Example with SDE owner SDE, object owner GIS, registration id
            // 12 and no link: SELECT SDE.VERSION_USER_DDL.NEXT_ROW_ID('GIS',12) FROM dual.
            // getSdeOwner runs its own query on every call.
            String sqlStatement = " SELECT " + this.getSdeOwner() + ".VERSION_USER_DDL.NEXT_ROW_ID" + (sdeMbo.getDblink() == null ? "" : "@" + sdeMbo.getDblink()) + "('" +
                    sdeMbo.getObjectOwner() + "',"
                    + sdeMbo.getRegistrationID() + ") "
                    + " FROM dual";

            ps = con.prepareStatement(sqlStatement);
            rs = ps.executeQuery();
            // A query against dual returns a single row, which is read directly.
            rs.next();
            return rs.getInt(1);
        }
        catch (SQLException e) {
            SpatialLogger.getLogger().error(e);
            throw new MXSystemException("system", "unknownerror", e);
        }
        finally {
            try {
                if (rs != null)
                    rs.close();
            }
            catch (Exception e) {
            }
            try {
                if (ps != null)
                    ps.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Builds the string to be used on the Spatial SQL when the FeatureClass is going to be updated/inserted
     */
    protected String getSTFunction() throws MXException, RemoteException {
        // Produces text of the form owner.ST_Geometry('wkt', srid). Only the point, polyline and
        // polygon geometry types produce a complete expression.
        StringBuilder functionBuilder = new StringBuilder();
        
        functionBuilder.append(getSdeOwner());
        functionBuilder.append(".ST_Geometry");
        functionBuilder.append("('");
        // Doubling the opening quote when a link is set keeps the text valid once setGeometry
        // embeds it inside its PL/SQL string literal. Example: locally the text is
        // SDE.ST_Geometry('point (1.0 2.0)', 4326); over a link it is SDE.ST_Geometry(''point (1.0
        // 2.0)'', 4326).
        functionBuilder.append(sdeMbo.getDblink() == null ? "" : "'");

        switch (sdeMbo.getGeometry().getGeometryType()) {
            case GISGeometryType.GEOMETRYPOINT:
                // The x and y coordinates are separated by a single space inside the parentheses,
                // and the spatial reference id loaded by getFeatureClassData follows the closing
                // quote.
                functionBuilder.append("point (");
                GISPoint point = (GISPoint) sdeMbo.getGeometry();
                functionBuilder.append(point.getX());
                functionBuilder.append(" ");
                functionBuilder.append(point.getY());
                functionBuilder.append(")'");
                functionBuilder.append(sdeMbo.getDblink() == null ? "" : "'");
                functionBuilder.append(", "+ sdeMbo.getSpatialReferenceId());
                functionBuilder.append(")");
                break;
            case GISGeometryType.GEOMETRYPOLYLINE:
                functionBuilder.append("linestring (");
                GISPolyline polyline = (GISPolyline) sdeMbo.getGeometry();
                // Each vertex contributes its toString text, and vertices are separated by ", ";
                // the line carries no ring parentheses.
                for (int i = 0; i < polyline.getPoints().length; i++) {
                    functionBuilder.append(polyline.getPoints()[i].toString());
                    if (i < polyline.getPoints().length - 1)
                        functionBuilder.append(", ");
                }
                functionBuilder.append(")'");
                functionBuilder.append(sdeMbo.getDblink() == null ? "" : "'");
                functionBuilder.append(", "+ sdeMbo.getSpatialReferenceId());
                functionBuilder.append(")");
                break;
            case GISGeometryType.GEOMETRYPOLYGON:
                GISPolygon polygon = (GISPolygon) sdeMbo.getGeometry();
                // A single ring goes inside double parentheses. Closing the ring depends on the
                // points themselves, which is why createRandomGeometry repeats its first point at
                // the end.
                functionBuilder.append("polygon ((");
                for (int i = 0; i < polygon.getPoints().length; i++) {
                    functionBuilder.append(polygon.getPoints()[i].toString());
                    if (i < polygon.getPoints().length - 1)
                        functionBuilder.append(", ");
                }
                functionBuilder.append("))'");
                functionBuilder.append(sdeMbo.getDblink() == null ? "" : "'");
                functionBuilder.append(", "+ sdeMbo.getSpatialReferenceId());
                functionBuilder.append(")");
                break;
        }

        return functionBuilder.toString();
    }

    /**
     * Gets the information needed to process this object, like the table's owner, table name and database link.
     */ 
    @SuppressWarnings("boxing")
    private void getMboData() throws MXException, RemoteException {
        //get information from the table name/synonym name
        String query = " SELECT "
                + " decode(table_owner, '',"
                + "decode(SYN.db_link,'','TABLE_OWNER', dbl.username),TABLE_OWNER) as \"TABLE_OWNER\", "
                + " table_name, "
                + " syn.db_link "
                + " FROM "
                + " user_synonyms syn, "
                + " user_db_links dbl "
                + " WHERE "
                + " syn.DB_LINK = dbl.DB_LINK(+) AND "
                + " UPPER(synonym_name) = '"
                + sdeMbo.getName().toUpperCase() + "'";
        // The query looks up the mbo name among the current user's synonyms, outer-joined to
        // user_db_links so that a synonym without a link still returns a row. When table_owner is
        // empty on a remote synonym, the owner comes from the link's username.
        if (SpatialLogger.getLogger().isDebugEnabled()) {
            SpatialLogger.getLogger().debug("getMboData() method 1");
            SpatialLogger.getLogger().debug(query);
        }
        PreparedStatement p = null;
        ResultSet rs = null;

        PreparedStatement definition = null;
        ResultSet definitionRS = null;

        try {
            p = con.prepareStatement(query);
            p.execute();
            rs = p.getResultSet();

            String from = null;
            // If a synonym is found, it supplies owner, table and link. If none is found, the else
            // branch treats the name as a table in the connecting user's own schema.
            if (rs.next()) {
                //set the values returned
                sdeMbo.setObjectOwner(rs.getString(1));
                sdeMbo.setObjectName(rs.getString(2));
                sdeMbo.setDblink(rs.getString(3));

                // For a remote synonym, the target is looked up as a view at the far end. If it is
                // a view, its SQL text is read and its FROM clause replaces the owner and name, so
                // the feature class becomes the view's base table.
                if (sdeMbo.getDblink() != null) {
                    // This is only logged and processing continues. With a null owner, the view
                    // lookup that follows ends in the catch below and surfaces as unknownerror.
                    if (sdeMbo.getObjectOwner() == null) {
                        SpatialLogger.getLogger().error("TABLE_OWNER is null for object:" + sdeMbo.getName() + " on user_synonyms table.");
                        SpatialLogger.getLogger().error("Verify if the synonym was created correctly");
                    }
                    query =
                            " SELECT "
                            + " text "
                            + " FROM "
                            + " all_views@"+sdeMbo.getDblink()+" "
                            + " WHERE "
                            + " UPPER(view_name) = '"
                            + sdeMbo.getObjectName().toUpperCase()
                            + "' AND "
                            + " UPPER(owner) = '"
                            + sdeMbo.getObjectOwner().toUpperCase() + "'";
                    if (SpatialLogger.getLogger().isDebugEnabled()) {
                        SpatialLogger.getLogger().debug("getMboData() method 2");
                        SpatialLogger.getLogger().debug(query);
                    }

                    definition = con.prepareStatement(query);
                    definition.execute();
                    definitionRS = definition.getResultSet();

                    if (definitionRS.next()) {
                        // The view text is read one byte at a time, and each byte is taken as one
                        // character.
                        InputStream is = definitionRS.getAsciiStream(1);

                        StringBuilder sb = new StringBuilder();
                        int val;
                        while ((val = is.read()) != -1)
                            sb.append((char) val);
                        String sqlStatement = sb.toString();

                        //the view's source table, optionally prefixed by its owner
                        from = sqlStatement.toUpperCase().split(" FROM ")[1].trim();
                        // Example: the view text "select a, b from gis.parcels" is uppercased to
                        // give "GIS.PARCELS", so the owner becomes GIS and the name PARCELS.
                        // Without a dot, only the name changes and the owner from the synonym is
                        // kept.
                        int indexPoint = from.indexOf('.');
                        if (indexPoint == -1) {
                            sdeMbo.setObjectName(from);
                        }
                        else {
                            sdeMbo.setObjectOwner(from.substring(0, indexPoint));
                            sdeMbo.setObjectName(from.substring(indexPoint + 1));
                        }
                    }
                }
            }
            else {
                //get the current owner
                sdeMbo.setObjectOwner(con.getMetaData().getUserName());
                sdeMbo.setObjectName(sdeMbo.getName());
            }
        }
        catch (Exception e) {
            // Catching Exception here also covers stream reads and MXException from the mbo calls,
            // all of which are rethrown as unknownerror.
            SpatialLogger.getLogger().error(e);
            throw new MXSystemException("system", "unknownerror", e);
        }
        finally {
            // Each resource is closed in its own try, so a failure closing one does not skip
            // closing the rest.
            try {
                if (rs != null)
                    rs.close();
            }
            catch (Exception e) {
            }
            try {
                if (p != null)
                    p.close();
            }
            catch (Exception e) {
            }
            try {
                if (definitionRS != null)
                    definitionRS.close();
            }
            catch (Exception e) {
            }
            try {
                if (definition != null)
                    definition.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Method used to get feature class information.
     */
    private void getFeatureClassData() throws MXException, RemoteException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // Joins table_registry, st_geometry_columns and st_spatial_references under the SDE
            // owner, through the link when one is set. They are matched on owner and table name
            // (case-insensitively, against the values from getMboData) and on SRID. Building this
            // query calls getSdeOwner three times, and each call runs its own query.
            String query = " SELECT "
                    + " tr.registration_id, "
                    + " tr.rowid_column, gc.column_name, sr.cs_id, gc.srid "
                    + " FROM "
                    + getSdeOwner() + ".table_registry"+ (sdeMbo.getDblink() == null ? "" : "@" + sdeMbo.getDblink()) + " tr, "
                    + getSdeOwner() + ".st_geometry_columns" + (sdeMbo.getDblink() == null ? "" : "@" + sdeMbo.getDblink()) + " gc, "
                    + getSdeOwner() + ".st_spatial_references" + (sdeMbo.getDblink() == null ? "" : "@" + sdeMbo.getDblink()) + " sr "
                    + " WHERE "
                    + " UPPER(tr.table_name) = '"
                    + sdeMbo.getObjectName().toUpperCase()
                    + "' AND "
                    + " UPPER(tr.owner) = '"
                    + sdeMbo.getObjectOwner().toUpperCase()
                    + "' AND "
                    + " UPPER(tr.owner) = UPPER(gc.owner) AND "
                    + " UPPER(tr.table_name) = UPPER(gc.table_name) AND "
                    + " sr.SRID = gc.SRID";
            if (SpatialLogger.getLogger().isDebugEnabled()) {
                SpatialLogger.getLogger().debug("getFeatureClassData() method ");
                SpatialLogger.getLogger().debug(query);
            }

            ps = con.prepareStatement(query);
            rs = ps.executeQuery();
            // Only the first row is used. For a table that is not registered, no row exists, so
            // getInt throws SQLException, which is wrapped as unknownerror.
            rs.next();
            //registration id
            sdeMbo.setRegistrationID(rs.getInt(1));
            //unique column name
            sdeMbo.setUniqueColumnName(rs.getString(2));
            //geometry column name
            sdeMbo.setGeometrycolumnName(rs.getString(3));
            //coordinate system id
            sdeMbo.setCoordinateSystemId(rs.getInt(4));
            //spatial reference id
            sdeMbo.setSpatialReferenceId(rs.getInt(5));
        }
        catch (SQLException e) {
            SpatialLogger.getLogger().error(e);
            throw new MXSystemException("system", "unknownerror", e);
        }
        finally {
            try {
                if (rs != null)
                    rs.close();
            }
            catch (Exception e) {
            }
            try {
                if (ps != null)
                    ps.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Creates a random geometry within the extent of the existing data.
     */
    public void createRandomGeometry() throws MXException, RemoteException {
        // The type of the first non-empty shape decides what kind of geometry to generate. This
        // query and the extent query name the sde schema and the shape column literally.
        String query = "select sde.ST_GeometryType(shape) from " + sdeMbo.getObjectOwner() + "." +
                sdeMbo.getObjectName() + (sdeMbo.getDblink() == null ? "" : "@" + sdeMbo.getDblink()) +
                " where shape is not null and sde.ST_GeometryType(shape) <> 'EMPTY'";
        String dataType = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = con.prepareStatement(query);
            ps.execute();
            rs = ps.getResultSet();
            rs.next();
            dataType = rs.getString(1);
        }
        catch (SQLException e) {
            SpatialLogger.getLogger().error(e);
            throw new MXSystemException("system", "unknownerror", e);
        }
        finally {
            try {
                if (rs != null)
                    rs.close();
            }
            catch (Exception e) {
            }
            try {
                if (ps != null)
                    ps.close();
            }
            catch (Exception e) {
            }
        }

        // Gets the extent of all shapes as MINX, MAXX, MINY and MAXY, which are read by position
        // below; the SRID column is selected as well.
        query = " select "
            + " (select min(sde.ST_MinX(shape)) from "
            + sdeMbo.getObjectOwner()
            + "."
            + sdeMbo.getObjectName()
            + (sdeMbo.getDblink() == null ? "" : "@" + sdeMbo.getDblink())
            + " ) as MINX, \t"
            + " (select max(sde.ST_MaxX(shape)) from "
            + sdeMbo.getObjectOwner()
            + "."
            + sdeMbo.getObjectName()
            + (sdeMbo.getDblink() == null ? "" : "@" + sdeMbo.getDblink())
            + " ) as MAXX, \t"
            + " (select min(sde.ST_MinY(shape)) from "
            + sdeMbo.getObjectOwner()
            + "."
            + sdeMbo.getObjectName()
            + (sdeMbo.getDblink() == null ? "" : "@" + sdeMbo.getDblink())
            + " ) as MINY, \t"
            + " (select max(sde.ST_MaxY(shape)) from "
            + sdeMbo.getObjectOwner()
            + "."
            + sdeMbo.getObjectName()
            + (sdeMbo.getDblink() == null ? "" : "@" + sdeMbo.getDblink())
            + " ) as MAXY,  \t"
            + " (select distinct sde.st_srid(shape) from "
            + sdeMbo.getObjectOwner()
            + "."
            + sdeMbo.getObjectName()
            + (sdeMbo.getDblink() == null ? "" : "@" + sdeMbo.getDblink())
            + " where sde.st_srid(shape) is not null) as SRID\t"
            + " from dual";
        // getDouble returns 0 for SQL NULL, so an aggregate over no shapes leaves a bound at 0.
        double minX = 0;
        double maxX = 0;
        double minY = 0;
        double maxY = 0;

        try {
            ps = con.prepareStatement(query);
            ps.execute();
            rs = ps.getResultSet();
            rs.next();
            minX = rs.getDouble(1);
            maxX = rs.getDouble(2);
            minY = rs.getDouble(3);
            maxY = rs.getDouble(4);
        }
        catch (Exception se) {
            SpatialLogger.getLogger().error(se);
            throw new MXSystemException("system", "unknownerror", se);
        }
        finally {
            try {
                if (rs != null)
                    rs.close();
            }
            catch (Exception e) {
            }
            try {
                if (ps != null)
                    ps.close();
            }
            catch (Exception e) {
            }
        }

        // The generator is seeded with the current time, so each call produces a different
        // geometry.
        Random r = new Random(Calendar.getInstance().getTimeInMillis());
        // The checks run in this order. Any type containing POINT, including a multipoint, yields
        // a point, and LINE matches any linestring type; POLYGON contains neither substring. If no
        // check matches, the mbo's geometry is left unchanged.
        if (dataType.toUpperCase().indexOf("POINT") >= 0) {
            // The offset covers [0, width - 1). Example: minX 100, maxX 200 and nextDouble 0.5
            // give 100 + 0.5 * 99 = 149.5.
            double x = minX + (r.nextDouble() * (maxX - minX - 1));
            double y = minY + (r.nextDouble() * (maxY - minY - 1));

            sdeMbo.setGeometry(new GISPoint(x, y));
        }
        else if (dataType.toUpperCase().indexOf("LINE") >= 0) {
            // Ten vertices are placed independently at random within the extent, so the resulting
            // line can cross itself.
            GISPoint[] points = new GISPoint[10];

            for (int i = 0; i < points.length; i++) {
                double x = minX + (r.nextDouble() * (maxX - minX - 1));
                double y = minY + (r.nextDouble() * (maxY - minY - 1));

                points[i] = new GISPoint(x, y);
            }

            sdeMbo.setGeometry(new GISPolyline(points));
        }
        else if (dataType.toUpperCase().indexOf("POLYGON") >= 0) {

            // Builds a triangle. Its base runs right from the random point by a tenth of the
            // extent width, and its apex sits above the base midpoint by a tenth of the height;
            // repeating the first point closes the ring. Example: with extent 0-100 by 0-50 and
            // start (20,10), the points are (30,10), then (25,15), then back to (20,10).
            double x = minX + (r.nextDouble() * (maxX - minX - 1));
            double y = minY + (r.nextDouble() * (maxY - minY - 1));
            GISPoint point = new GISPoint(x, y);

            GISPoint[] points = new GISPoint[4];
            points[0] = point;
            points[1] = new GISPoint(x + ((maxX - minX) / 10), y);
            points[2] = new GISPoint(((x + points[1].getX()) / 2), y + ((maxY - minY) / 10));
            points[3] = point;

            sdeMbo.setGeometry(new GISPolygon(points));
        }
    }

    /**
     * Method used to get Spatial owner name (the owner with the SDE table registered on the system).
     */
    private String getSdeOwner() throws MXException, RemoteException {
        // The SDE owner is taken to be the schema that owns TABLE_REGISTRY, GDB_OBJECTCLASSES or
        // SPATIAL_REFERENCES in all_tables, looked up remotely when a link is set. Only the first
        // row is read, so if several owners hold such tables, whichever the database returns first
        // wins. If there are none, getString on the empty result throws and the caller gets
        // unknownerror. Nothing is cached between calls.
        String query =
            "SELECT DISTINCT owner" +
                " FROM all_tables" + (sdeMbo.getDblink() == null ? "" : "@" + sdeMbo.getDblink()) +
                " WHERE table_name IN " + "('TABLE_REGISTRY'," + "'GDB_OBJECTCLASSES','SPATIAL_REFERENCES')";
        if (SpatialLogger.getLogger().isDebugEnabled()) {
            SpatialLogger.getLogger().debug("getSdeOwner() method ");
            SpatialLogger.getLogger().debug(query);
        }
        String value = null;
        PreparedStatement p = null;
        ResultSet rs = null;

        try {
            p = con.prepareStatement(query);
            p.execute();
            rs = p.getResultSet();
            rs.next();
            value = rs.getString(1);
        }
        catch (SQLException e) {
            SpatialLogger.getLogger().error(e);
            throw new MXSystemException("system", "unknownerror", e);
        }
        finally {
            try {
                if (rs != null)
                    rs.close();
            }
            catch (Exception e) {
            }
            try {
                if (p != null)
                    p.close();
            }
            catch (Exception e) {
            }
        }

        return value;
    }

    /**
     * Makes sure that the object has a column of the ST_Geometry data type (see all_tab_columns on the Oracle DB).
     */
    public boolean supportedGeometryStorage() throws MXException, RemoteException {
        // Uses bind parameters matched exactly, without UPPER, so the owner and name from
        // getMboData must be in the same case as the data dictionary stores them.
        String query =
            " SELECT "
                + " data_type "
                + " FROM "
                + " all_tab_columns"
                + (sdeMbo.getDblink() == null ? "" : "@" + sdeMbo.getDblink())
                + " WHERE "
                + " table_name = ? AND "
                + " owner = ? AND "
                + " data_type = ? ";
        if (SpatialLogger.getLogger().isDebugEnabled()) {
            SpatialLogger.getLogger().debug("supportedGeometryStorage() method");
            SpatialLogger.getLogger().debug(query);
            SpatialLogger.getLogger().debug("1- sdeMbo.getObjectName() : "+sdeMbo.getObjectName());
            SpatialLogger.getLogger().debug("2- sdeMbo.getObjectOwner() : "+sdeMbo.getObjectOwner());
            SpatialLogger.getLogger().debug("3- data_type : ST_GEOMETRY");
        }
        PreparedStatement p = null;

        try {
            p = con.prepareStatement(query);

            p.setString(1, sdeMbo.getObjectName());
            p.setString(2, sdeMbo.getObjectOwner());
            p.setString(3, "ST_GEOMETRY");

            p.execute();
            ResultSet rs = p.getResultSet();

            // Returns true when the table has at least one ST_GEOMETRY column. The result set is
            // closed together with its statement in the finally block.
            return rs.next();
        }
        catch (SQLException e) {
            SpatialLogger.getLogger().error(e);
            throw new MXSystemException("system", "unknownerror", e);
        }
        finally {
            try {
                if (p != null)
                    p.close();
            }
            catch (Exception e) {
            }
        }
    }
    
    /**
     * Versioned editing is not supported for Oracle.
     */
    public boolean versionedEditingSupported() {
        // Returns a constant false, whatever the connection or mbo.
        return false;
    }
    
    /**
     * Versioned editing is not supported for Oracle, therefore, nothing is versioned.
     */
    public boolean isVersioned() throws MXException, RemoteException {
        return false;
    }
}
