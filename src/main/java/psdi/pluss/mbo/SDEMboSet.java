/*
 * Stores SDEMbo records and adds spatial handling to the base save path. On insert or update it
 * picks a database-specific helper by matching the JDBC product name and version. It rejects
 * unsupported or versioned cases, then has the helper write the pending geometry. A record's
 * geometry is written only while it is non-null, and it is cleared after each write.
 */
package psdi.pluss.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.pluss.mbo.interfaces.GISMboSetRemote;
import psdi.pluss.mbo.interfaces.SDEHelper;
import psdi.pluss.util.SpatialLogger;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class SDEMboSet extends MboSet implements GISMboSetRemote
{
  public SDEMboSet(MboServerInterface msi) throws RemoteException
  {
    super(msi);
  }

  @Override
  protected Mbo getMboInstance(MboSet ms) throws MXException,
      RemoteException
  {
    // Because every record comes from here, the SDEMbo casts in the methods below hold.
    return new SDEMbo(ms);
  }

  @Override
  protected void insertMbo(Connection con, Mbo mbo) throws MXException,
      RemoteException, SQLException
  {
    SDEMbo sdeMbo = (SDEMbo) mbo;
    SDEHelper helper = getHelper(con, sdeMbo);
    // A null helper means the product name matched none of the supported databases.
    if (helper == null)
    {
      throw new MXApplicationException("plusssql", "not_supported_dbms");
    }
    else if (helper.isVersioned() && !helper.versionedEditingSupported())
    {
      throw new MXApplicationException("plusssql", "versioned_editing_not_supported");
    }

    // The unique value is set before the base insert and the geometry only after it. Clearing the
    // geometry afterwards keeps a later updateMbo from writing it again.
    helper.setUniqueValue();
    super.insertMbo(con, mbo);
    if (sdeMbo.getGeometry() != null)
    {
      helper.setGeometry();
      sdeMbo.setGeometry(null);
    }
  }

  @Override
  protected void updateMbo(Connection connection, Mbo mbo) throws MXException,
      RemoteException, SQLException
  {
    // Base attributes are saved first. The helper lookup and its checks run only when a geometry
    // is pending, so a plain attribute update never consults database metadata.
    super.updateMbo(connection, mbo);
    SDEMbo sdeMbo = (SDEMbo) mbo;
    if (sdeMbo != null && sdeMbo.getGeometry() != null)
    {
      SDEHelper helper = getHelper(connection, sdeMbo);
      if (helper == null)
      {
        throw new MXApplicationException("plusssql", "not_supported_dbms");
      }
      else if (!helper.supportedGeometryStorage())
      {
        throw new MXApplicationException("plusssql", "not_supported_geometry");
      }
      else if (helper.isVersioned() && !helper.versionedEditingSupported())
      {
        throw new MXApplicationException("plusssql", "versioned_editing_not_supported");
      }

      helper.updateGeometry();
      sdeMbo.setGeometry(null);
    }
  }

  @Override
  public int getFeatureClassCoordinateSystemId() throws MXException, RemoteException
  {
    // A connection is needed only to choose a helper. The finally block returns it even when the
    // null-helper exception is thrown.
    Connection con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
    try
    {
      SDEMbo sdeMbo = (SDEMbo) getMbo();
      SDEHelper helper = getHelper(con, sdeMbo);
      if (helper == null)
      {
        throw new MXApplicationException("plusssql", "not_supported_dbms");
      }
      
      // The result is the current record's field as held now, which is 0 if it was never set.
      return sdeMbo.getCoordinateSystemId();
    }
    finally
    {
      getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
    }
  }

  protected SDEHelper getHelper(Connection con, SDEMbo mbo) throws MXException, RemoteException
  {
    SDEHelper helper = null;
    try
    {
      // Matching uses uppercase substrings, checked in the order DB2, Oracle, then Microsoft. For
      // example, "Microsoft SQL Server" with version "10.50" picks the SQL Server 2008 helper,
      // while version "11.0" leaves the helper null.
      String productName = con.getMetaData().getDatabaseProductName();
      String productVersion = con.getMetaData().getDatabaseProductVersion();
      if (productName.toUpperCase().indexOf("DB2") >= 0)
      {
        helper = new DB2SDEHelper(con, mbo);
      }
      else if (productName.toUpperCase().indexOf("ORACLE") >= 0)
      {
        helper = new OracleSDEHelper(con, mbo);
      }
      else if (productName.toUpperCase().indexOf("MICROSOFT") >= 0
          && productVersion.startsWith("10"))
      {
        helper = new SQLServer2008SDEHelper(con, mbo);
      }
    }
    catch (SQLException e)
    {
      // The SQL failure is logged, then rethrown as a system exception with the original as its
      // cause.
      SpatialLogger.getLogger().error(e);
      throw new MXSystemException("system", "unknownerror", e);
    }
    return helper;
  }
}
