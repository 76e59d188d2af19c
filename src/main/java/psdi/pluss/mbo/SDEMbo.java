/*
 * Holds spatial settings for one record in plain Java fields, not as record attributes. These
 * settings are a pending geometry, the names that locate its table and geometry column, and
 * numeric registration, spatial reference and coordinate system IDs. Every setter for a name
 * except databaseName stores the value uppercased and keeps null as null. SDEMboSet reads the
 * geometry on insert and update and sets it back to null after writing it.
 */
package psdi.pluss.mbo;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.pluss.mbo.helper.GISGeometry;
import psdi.pluss.mbo.interfaces.GISMboRemote;

public class SDEMbo extends Mbo implements GISMboRemote
{
  /**
   * This is non-null only from a setGeometry call until SDEMboSet writes the shape and clears it.
   */
  private GISGeometry geometry;
  private String uniqueColumnName;
  private String objectOwner;
  private String objectName;
  private String dblink;
  /**
   * The three int IDs default to 0 until their setters are called.
   */
  private int registrationId;
  private String geometrycolumnName;
  private int spatialReferenceId;
  private int coordinateSystemId;
  private String databaseName;

  public SDEMbo(MboSet ms) throws RemoteException
  {
    super(ms);
  }
  
  @Override
  public void setGeometry(GISGeometry geometry)
  {
    this.geometry = geometry;
  }
  
  @Override
  public GISGeometry getGeometry()
  {
    return geometry;
  }
  
  @Override
  public void setUniqueColumnName(String uniqueColumnName)
  {
    // Uppercasing turns "sde_id" into "SDE_ID"; a null argument is stored as null rather than
    // throwing.
    this.uniqueColumnName = uniqueColumnName == null ? null : uniqueColumnName.toUpperCase();
  }
  
  @Override
  public String getUniqueColumnName()
  {
    return uniqueColumnName;
  }
  
  @Override
  public void setObjectOwner(String objectOwner)
  {
    this.objectOwner = objectOwner == null ? null : objectOwner.toUpperCase();
  }
    
  @Override
  public String getObjectOwner()
  {
    return objectOwner;
  }

  @Override
  public void setObjectName(String objectName)
  {
    this.objectName = objectName == null ? null : objectName.toUpperCase();
  }
  
  @Override
  public String getObjectName()
  {
    return objectName;
  }
  
  @Override
  public void setDblink(String dblink)
  {
    this.dblink = dblink == null ? null : dblink.toUpperCase();
  }
  
  @Override
  public String getDblink()
  {
    return dblink;
  }

  @Override
  public void setRegistrationID(int registrationID)
  {
    this.registrationId = registrationID;
  }
  
  @Override
  public int getRegistrationID()
  {
    return registrationId;
  }
  
  @Override
  public void setGeometrycolumnName(String geometrycolumnName)
  {
    this.geometrycolumnName = geometrycolumnName == null ? null : geometrycolumnName.toUpperCase();
  }
  
  @Override
  public String getGeometrycolumnName()
  {
    return geometrycolumnName;
  }
  
  @Override
  public void setSpatialReferenceId(int spatialReferenceId)
  {
    this.spatialReferenceId = spatialReferenceId;
  }
  
  @Override
  public int getSpatialReferenceId()
  {
    return spatialReferenceId;
  }

  @Override
  public void setCoordinateSystemId(int coordinateSystemId)
  {
    this.coordinateSystemId = coordinateSystemId;
  }

  @Override
  public int getCoordinateSystemId()
  {
    return coordinateSystemId;
  }
  
  @Override
  public void setDatabaseName(String databaseName)
  {
    // Unlike the name setters, the database name is stored exactly as given, with no uppercasing.
    this.databaseName = databaseName;
  }

  @Override
  public String getDatabaseName()
  {
    return databaseName;
  }
}
