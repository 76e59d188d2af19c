/*
 * Backs a map dialog opened from a field of another record. setupBean reads the control that
 * launched it and picks one of three modes: a feature-class field (link map geometry to the
 * originating record), a query-mode filter field (return every record picked on the map), or a
 * plain lookup (show the one record matching the field). It then filters its own read-only set by
 * unique id. execute then links geometry through linkWithSelectedFeature or linkWithNewFeature, or
 * hands records back to the originating bean. The client must call setGeometryData,
 * setGeometryInfo, setGeometryService or setReturnedListIdsFromMapResults before execute runs.
 */
package psdi.pluss.webclient.system.beans;

import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.mbo.SqlFormat;
import psdi.pluss.app.plussgis.helper.LinkUtil;
import psdi.pluss.mbo.helper.GISGeometry;
import psdi.pluss.mbo.interfaces.GISMboRemote;
import psdi.pluss.mbo.interfaces.GISMboSetRemote;
import psdi.pluss.util.SpatialLogger;
import psdi.pluss.webclient.beans.common.JSUtil;
import psdi.pluss.webclient.beans.common.MapConfig;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * PlusSGoToMapDialogBean lets the user pick records on a map to set an input
 * field value in searches, or link a map feature to the originating record.
 * geometryInfo is a JSON parameter whose "type" key tells whether an existing
 * feature was selected ("feature", with its "objectId" and an optional
 * "reshape" geometry) or a new geometry was drawn.
 */
public class PlusSGoToMapDialogBean extends DataBean implements MboConstants {
  /**
   * Attribute bound to the launching control, read from its "dataattribute" property; its value
   * drives both the lookup and the feature-class mode.
   */
  private String originatingAttributeName;
  /**
   * Bean of the record that opened the dialog; it receives the lookup values or the new GIS link
   * and is saved by linkWithSelectedFeature.
   */
  private DataBean originatingBean;
  /**
   * Value of the launching component's "linkedcomponent" property, handed back through
   * setReturnComponentId so the lookup returns to that component.
   */
  private String componentId;
  /**
   * True when the launching control's inputmode is "query"; execute then returns a set of records
   * instead of one.
   */
  private boolean isOpeningFromFilterList;
  /**
   * Set when the launching attribute is plussfeatureclass; switches execute from returning lookups
   * to linking geometry.
   */
  private boolean isOpeningFromFeatureClassField;
  private String featureClassValue;
  protected String mapResultsMboFilterField;
  /**
   * Values of the dialog object's main attribute picked on the map; execute joins them into an IN
   * clause.
   */
  protected String[] returnedListIdsFromMapResults;
  /**
   * Geometry JSON from the map, HTML-entity encoded; when null, execute links nothing in
   * feature-class mode.
   */
  private String editingObjectGeometryData;
  /**
   * JSON whose "type" is "feature" for a picked feature or anything else for a drawn shape.
   */
  private String editingObjectGeometryInfo;
  private String geometryService;
  /**
   * Remembers a YES to the replace question so the question is not asked again when execute runs a
   * second time for the delete question.
   */
  private boolean performedQuestion = false;

  public PlusSGoToMapDialogBean() { }

  /**
   * Captures the launching control and record, picks the mode and loads the dialog's set. Remote
   * and Maximo errors are only logged, so the dialog still opens with whatever state was reached.
   */
  @Override
  public void setupBean(WebClientSession clientSession) {
    super.setupBean(clientSession);

    try {
      // With GIS disabled every field stays unset and execute also returns straight after
      // super.execute.
      if (!isGisEnabled()) {
        return;
      }

      ControlInstance ci = clientSession.getCurrentEvent().getSourceControlInstance();
      this.originatingBean = ci.getDataBean();
      this.originatingAttributeName = ci.getProperty("dataattribute");
      this.componentId = this.clientSession.getCurrentEvent().getSourceComponentInstance().getProperty("linkedcomponent");

      // The match ignores case; only this attribute name turns on the feature-class linking mode.
      if (originatingAttributeName != null && originatingAttributeName.toLowerCase().equals("plussfeatureclass")) {
        isOpeningFromFeatureClassField(true);
        setFeatureClassValue(originatingBean.getString(originatingAttributeName));

        getOriginatingAttributeValue();
      }

      // The filter flag must be known before the branch below, because query mode skips the record
      // lookup entirely.
      setOpeningFromFilterList();
      if (isOpeningFromFilterList()) {
        // Hide the first child control of the dialog
        ((ControlInstance) creator.getChildren().get(0)).setProperty("display", "false");
        // Clearing leaves no record in the table, so everything returned comes from the map
        // selection.
        getMboSet().clear();

        this.refreshTable();
        this.reloadTable();
      }
      else {
        String lookupValue = this.getOriginatingAttributeValue();

        // Read-only so the lookup table cannot edit the records it shows.
        getMboSet().setFlag(READONLY, true);

        if (isOpeningFromFeatureClassField) {
          // Filters by the originating record's own unique-id attribute and value, not by the
          // field's value.
          getMboSet().setQbe(originatingBean.getMbo().getUniqueIDName(), originatingBean.getMbo().getUniqueIDValue() + "");
        }
        else if (lookupValue == null || lookupValue.length() == 0) {
          String uidName = this.getMbo().getUniqueIDName();

          // Use an id that matches no record
          getMboSet().setQbe(uidName, "-999");
        }
        else {
          String uidName = this.getMbo().getUniqueIDName();
          // Finds records of the dialog's object by the typed value and takes the first one's
          // unique id; e.g. value "1001" found with unique id 57 gives QBE "57".
          MboSetRemote mSet = originatingBean.getMbo().smartFindByObjectName(getMboSet().getName(), this.originatingAttributeName, lookupValue, true);
          long id = mSet.getMbo(0).getUniqueIDValue();

          getMboSet().setQbe(uidName, Long.valueOf(id).toString());
        }

        // reset applies the QBE built above; refresh and reload then redraw the table with the
        // result.
        getMboSet().reset();
        this.refreshTable();
        this.reloadTable();
      }
    }
    catch (RemoteException rEx) {
      SpatialLogger.getLogger().error("Failed to open map dialog:" + rEx.getMessage(), rEx);
    }
    catch (MXException mxEx) {
      SpatialLogger.getLogger().error("Failed to open map dialog:" + mxEx.getMessage(), mxEx);
    }
  }

  /**
   * Asks whether to replace the saved link. A NULL answer means nothing has been asked yet, so the
   * exception is thrown for the client to ask; execute runs again after the reply and getUserInput
   * then returns it. Once YES is given it is returned without asking.
   */
  private synchronized int confirmReplacingLink() throws MXApplicationYesNoCancelException, RemoteException {
    if (this.performedQuestion) {
      return MXApplicationYesNoCancelException.YES;
    }
    UserInfo ui = clientSession.getUserInfo();
    MXServer mx = MXServer.getMXServer();
    int answer = MXApplicationYesNoCancelException.getUserInput("replace_confirm_value", mx, ui);
    switch (answer) {
      case MXApplicationYesNoCancelException.NULL:
        throw new MXApplicationYesNoCancelException("replace_confirm_value", "plussmap", "replace_entity_link_confirm");
      case MXApplicationYesNoCancelException.CANCEL:
        this.performedQuestion = false;
        return answer;
      case MXApplicationYesNoCancelException.YES:
        this.performedQuestion = true;
        return answer;
      case MXApplicationYesNoCancelException.NO:
        this.performedQuestion = false;
        return answer;
      default:
        return -1;
    }
  }

  /**
   * Second question, asked only after YES to replacing: YES deletes the old linked feature, NO
   * only unlinks it. Unlike the first question, YES and NO leave performedQuestion as it is;
   * CANCEL clears it.
   */
  private synchronized int confirmDeletingPreviouslyLinkedFeature() throws MXApplicationYesNoCancelException, RemoteException {
    UserInfo ui = clientSession.getUserInfo();
    MXServer mx = MXServer.getMXServer();
    int answer = MXApplicationYesNoCancelException.getUserInput("delete_previous_linked", mx, ui);
    switch (answer) {
      case MXApplicationYesNoCancelException.NULL:
        throw new MXApplicationYesNoCancelException("delete_previous_linked", "plussmap", "confirm_previous_linked_deletion");
      case MXApplicationYesNoCancelException.CANCEL:
        this.performedQuestion = false;
        return answer;
      case MXApplicationYesNoCancelException.YES:
      case MXApplicationYesNoCancelException.NO:
        return answer;
      default:
        return -1;
    }
  }

  /**
   * getMboValueData can return either an MboValueData wrapper or a plain string, so both forms are
   * reduced to a string.
   */
  private String getOriginatingAttributeValue() throws MXException, RemoteException {
    String attValue;
    Object value = this.originatingBean.getMboValueData(this.originatingAttributeName);

    if (value instanceof MboValueData) {
      attValue = ((MboValueData) value).getData();
    }
    else {
      attValue = (String) value;
    }

    return attValue;
  }

  /**
   * Finds the record of the given GIS object whose OBJECTID matches the given id.
   *
   * @param currentEntity name of the GIS object
   * @param externalId OBJECTID of the record to find
   * @return the first matching record, or null if none
   * @throws RemoteException
   * @throws MXException
   */
  private MboRemote findGisEntity(String currentEntity, String externalId, WebClientSession clientSession,
    MXTransaction mxTransaction, MboRemote originatingMbo) throws RemoteException, MXException {
    MboSetRemote mboSet = null;

    // SqlFormat binds externalId using the OBJECTID attribute type of currentEntity instead of
    // pasting the text into the where clause.
    SqlFormat sqlFormat = new SqlFormat(originatingMbo, "OBJECTID=:1");
    sqlFormat.setObject(1, currentEntity, "OBJECTID", externalId);
    // The set comes straight from the server for the user, not through a relationship of the
    // originating record.
    mboSet = MXServer.getMXServer().getMboSet(currentEntity, clientSession.getUserInfo());
    mboSet.setWhere(sqlFormat.format());
    mboSet.reset();

    return mboSet.moveFirst();
  }

  /**
   * Builds an exact-match QBE from the relationship's column mapping: each key is an attribute of
   * the originating record and each value the GIS attribute it must equal. E.g. mapping {A→B} with
   * A="100" queries B="100" exactly. Returns the first match or null.
   */
  private MboRemote findGisLinkedEntity(String currentEntity, MboRemote originatingMbo, WebClientSession clientSession,
    MXTransaction mxTransaction) throws RemoteException, MXException {
    String relationshipWhereClause = LinkUtil.getGISRelationshipWhereClause(originatingMbo.getName(), currentEntity,
      originatingMbo.getUserInfo());
    Map<String, String> map = LinkUtil.extractColumnMapping(relationshipWhereClause);
    StringBuilder whereClause = new StringBuilder();

    String[] qbeAtt = new String[map.size()];
    String[] qbeValue = new String[map.size()];

    int counter = 0;

    for (Map.Entry<String, String> entry : map.entrySet()) {
      String shortName = entry.getKey();
      String longName = entry.getValue();
      qbeAtt[counter] = longName;
      qbeValue[counter] = originatingMbo.getString(shortName);
      counter++;
    }

    MboSetRemote mboSet = MXServer.getMXServer().getMboSet(currentEntity, clientSession.getUserInfo());
    mboSet.setQbe(qbeAtt, qbeValue);
    mboSet.setQbeExactMatch(true);
    mboSet.reset();

    return mboSet.moveFirst();
  }

  @Override
  public synchronized int execute() throws MXException, RemoteException {
    // super.execute runs first in every mode, and its status is what every path except a cancelled
    // question returns.
    int status = super.execute();

    if (!this.isGisEnabled()) {
      return status;
    }

    if (isOpeningFromFeatureClassField) {
      if (SpatialLogger.getLogger().isDebugEnabled()) {
        SpatialLogger.getLogger().debug("New geometry is: " + this.editingObjectGeometryData);
      }
      boolean doDelete = false;

      if (this.editingObjectGeometryData != null) {
        try {
          // The field's value is the feature class name; it selects the "SPATIAL_" relationship in
          // both link methods.
          String newLinkedObject = getOriginatingAttributeValue();

          JSONObject geomInfo = JSONObject.parse(JSUtil.htmlEntityDecodeForJSON(this.editingObjectGeometryInfo));
          String geomInfoType = (String) geomInfo.get("type");
          // Current link of the originating record, which may be a saved record, a new one not yet
          // saved, or null.
          MboRemote originalLinkedObject = LinkUtil.getLinkedGISMbo(this.originatingBean.getMbo());

          // Only a saved link triggers questions; an unsaved one is reused or dropped silently by
          // the link methods.
          if (originalLinkedObject != null && !originalLinkedObject.isNew()) {
            int linkedGisObjectId = originalLinkedObject.getInt("OBJECTID");

            if (geomInfoType.equalsIgnoreCase("feature")) {
              // Picking the feature already linked asks nothing; the code below only relinks it
              // and applies any reshape.
              if (linkedGisObjectId != (getObjId(geomInfo.get("objectId"))).intValue()) {
                int answer = confirmReplacingLink();

                // NO or CANCEL to replacing ends with 0 and nothing changed.
                if (answer != MXApplicationYesNoCancelException.YES) {
                  return 0;
                }

                answer = confirmDeletingPreviouslyLinkedFeature();

                if (answer == MXApplicationYesNoCancelException.YES) {
                  doDelete = true;
                }
              }
            }
            else {
              // A drawn shape always replaces a saved link, so both questions are asked.
              int answer = confirmReplacingLink();

              if (answer != MXApplicationYesNoCancelException.YES) {
                return 0;
              }

              answer = confirmDeletingPreviouslyLinkedFeature();

              if (answer == MXApplicationYesNoCancelException.YES) {
                doDelete = true;
              }
            }
          }

          if (geomInfoType.equalsIgnoreCase("feature")) {
            linkWithSelectedFeature(originalLinkedObject, geomInfo, newLinkedObject, doDelete);
          }
          else {
            linkWithNewFeature(originalLinkedObject, geomInfo, newLinkedObject, doDelete);
          }
        }
        catch (IOException ioEx) {
          SpatialLogger.getLogger().error("Failed to update/create geometry", ioEx);
          throw new MXApplicationException("system", "unknownerror");
        }
        catch (MXApplicationYesNoCancelException cExA) {
          throw cExA;
        }
        catch (MXApplicationException cEx) {
          throw cEx;
        }
        catch (Exception ex) {
          SpatialLogger.getLogger().error("Failed to update/create geometry", ex);
          throw new MXApplicationException("system", "unknownerror");
        }
      }
    }
    else {
      originatingBean.setReturnComponentId(this.componentId);

      // Return all records found on the map when opened from a filter list
      // or when no record is selected
      if (isOpeningFromFilterList() || getMbo() == null) {
        String whereClause;
        // The map reports values of this main attribute, so the IN clause filters on it.
        String linkableAttribute = MapConfig.getMainAttribute(this.mboName);

        if (linkableAttribute == null) {
          throw new MXApplicationException("plussmap", "linker_tool_noLinkableFeaturesFound");
        }

        // With no ids returned, nothing is handed back and only the status is returned.
        if (this.returnedListIdsFromMapResults != null && this.returnedListIdsFromMapResults.length > 0) {
          StringBuilder sb = new StringBuilder();
          sb.append(linkableAttribute).append(" in (");
          boolean first = true;

          for (String id : this.returnedListIdsFromMapResults) {
            if (!first) {
              sb.append(",");
            }
            first = false;
            // Each id is quoted with embedded quotes doubled; ids ["A1","O'B"] on attribute X give
            // "X in ('A1','O''B')".
            sb.append("'").append(id.replaceAll("'", "''")).append("'");
          }
          sb.append(")");

          whereClause = sb.toString();

          // The unique-id filter setupBean put on the set would hide the picked records.
          getMboSet().resetQbe();
          getMboSet().setWhere(whereClause);
          getMboSet().reset();
          // moveLast walks to the end of the set so every matching row is fetched before selectAll
          // marks them.
          getMboSet().moveLast();

          // Automatically select all resultset ids from map.
          getMboSet().selectAll();

          // Passes the whole set so the originating bean receives all the selected records.
          originatingBean.returnLookupValue(getMboSet());
        }
      }
      else {
        originatingBean.returnLookupValue(getMbo());
      }
    }

    return status;
  }

  /**
   * Makes a record in the feature class relationship, sets its geometry from the drawn shape and
   * links it. Nothing is saved here; the record waits in the originating record's relationship
   * set.
   */
  private void linkWithNewFeature(MboRemote originalLinkedObject, JSONObject geomInfoObject,
    String featureClass, boolean doTheDelete) throws RemoteException, MXException {
    if (originalLinkedObject != null && !originalLinkedObject.isNew()) {
      if (doTheDelete) {
        // The deleted record joins the originating record's transaction, so the deletion commits
        // only when that record is saved.
        originalLinkedObject.delete();
        originalLinkedObject.getThisMboSet().setMXTransaction(originatingBean.getMbo().getThisMboSet().getMXTransaction());

      }
      else {
        LinkUtil.removeLink(originatingBean.getMbo(), originalLinkedObject);
      }
    }

    MboSetRemote mboSet = originatingBean.getMbo().getMboSet("SPATIAL_" + featureClass);

    if (!(mboSet instanceof GISMboSetRemote)) {
      SpatialLogger.getLogger().error(featureClass + " is not a valid GIS object. Verify if the correct MboSet class is defined.");
    }

    GISMboSetRemote gisMboSet = (GISMboSetRemote) mboSet;
    GISMboRemote gisMbo = null;

    // An unsaved linked record is reused so a second new record is not added beside it.
    if (originalLinkedObject != null && originalLinkedObject.isNew()) {
      gisMbo = (GISMboRemote) originalLinkedObject;
    }
    else {
      // No new linked record to reuse, add one
      if (gisMboSet.getMboSetInfo().getUniqueIDName() != null) {
        SpatialLogger.getLogger().error("------");
        SpatialLogger.getLogger().error("GIS Object " + gisMboSet.getName()
          + " contains an UniqueColumn defined, configuration not supported ");
        SpatialLogger.getLogger().error("------");
      }
      gisMbo = (GISMboRemote) gisMboSet.add();
    }

    try {
      // Geometry is built in the feature class's coordinate system from the decoded data and info
      // strings.
      GISGeometry origGeom = LinkUtil.getGeometryFromJSON(gisMboSet.getFeatureClassCoordinateSystemId(), JSUtil.htmlEntityDecodeForJSON(this.editingObjectGeometryData),
        JSUtil.htmlEntityDecodeForJSON(this.editingObjectGeometryInfo), this.geometryService);
      gisMbo.setGeometry(origGeom);
    }
    catch (MXException ex) {
      // On failure the new or reused record is removed from the set before rethrowing, so no
      // record without geometry stays pending.
      gisMboSet.deleteAndRemove(gisMbo);
      throw ex;
    }
    catch (RemoteException ex) {
      gisMboSet.deleteAndRemove(gisMbo);
      throw ex;
    }

    if (gisMboSet.getMboSetInfo().getAttribute("OBJECTID") != null) {
      gisMbo.setValue("OBJECTID", 0);
    }
    // Links the GIS record to the originating record; it is saved later along with that record.
    LinkUtil.linkFeature(gisMbo, originatingBean.getMbo());
  }

  /**
   * Links an existing feature, found by the OBJECTID in the geometry info, to the originating
   * record, reshaping it when asked, then saves the originating bean.
   */
  private void linkWithSelectedFeature(MboRemote originalLinkedObject, JSONObject geomInfoObject,
    String featureClass, boolean doTheDelete) throws RemoteException, MXException {
    Integer currentId = getObjId(geomInfoObject.get("objectId"));

    // A saved link to a different feature is deleted or unlinked; a saved link to the same feature
    // is kept and relinked below; an unsaved link is removed from the relationship set.
    if (originalLinkedObject != null) {
      if (!originalLinkedObject.isNew()) {
        if (originalLinkedObject.getInt("OBJECTID") != currentId.intValue()) {
          if (doTheDelete) {
            originalLinkedObject.delete();
            originalLinkedObject.getThisMboSet().setMXTransaction(originatingBean.getMbo().getThisMboSet().getMXTransaction());
          }
          else {
            LinkUtil.removeLink(originatingBean.getMbo(), originalLinkedObject);
          }
        }
      }
      else {
        this.originatingBean.getMbo().getMboSet("SPATIAL_" + featureClass).remove(originalLinkedObject);
      }
    }

    MboRemote selectedFeature = findGisEntity(featureClass, currentId.toString(), this.clientSession,
      originatingBean.getMbo().getThisMboSet().getMXTransaction(), originatingBean.getMbo());
    // The checkpoint lets removeSessionLink roll the feature back; joining the transaction makes
    // its changes commit with the originating record.
    selectedFeature.startCheckpoint();
    selectedFeature.getThisMboSet().setMXTransaction(originatingBean.getMbo().getThisMboSet().getMXTransaction());

    if (geomInfoObject.get("reshape") != null) {
      MboSetRemote mboSet = originatingBean.getMbo().getMboSet("SPATIAL_" + featureClass);

      if (!(mboSet instanceof GISMboSetRemote)) {
        SpatialLogger.getLogger().error(featureClass + " is not a valid GIS object. Verify if the correct MboSet class is defined.");
      }

      GISMboSetRemote gisMboSet = (GISMboSetRemote) mboSet;
      GISMboRemote gisMbo = null;
      JSONObject reshapeInfo;

      try {
        reshapeInfo = JSONObject.parse(geomInfoObject.get("reshape").toString());
      }
      catch (IOException ie) {
        throw new MXApplicationException("system", "unknownerror", ie);
      }

      // The reshape JSON carries its own spatial reference, so the geometry is built in that
      // system, and the same string serves as both data and info.
      Integer predefinedSrs = getInteger(reshapeInfo.get("spatialReference"));
      GISGeometry origGeom = LinkUtil.getGeometryFromJSON(predefinedSrs, geomInfoObject.get("reshape").toString(),
        geomInfoObject.get("reshape").toString(), this.geometryService);
      ((GISMboRemote) selectedFeature).setGeometry(origGeom);
    }

    // Marked modified so the save writes the feature even when only its link changed.
    selectedFeature.setModified(true);
    LinkUtil.linkFeature(selectedFeature, originatingBean.getMbo());
    // Saving the originating bean commits this feature and any delete made above, since both share
    // its transaction.
    originatingBean.save();
  }

  /**
   * Undoes a link made in this session: the linked record joins the originating transaction, each
   * GIS column from the relationship mapping is nulled, then the record rolls back to its
   * checkpoint.
   */
  private void removeSessionLink(String currentEntity, MboRemote originatingMbo, WebClientSession clientSession,
    MXTransaction mxTransaction, MboRemote linkedObject) throws RemoteException, MXException {
    String relationshipWhereClause = LinkUtil.getGISRelationshipWhereClause(originatingMbo.getName(), currentEntity,
      originatingMbo.getUserInfo());
    linkedObject.getThisMboSet().setMXTransaction(originatingMbo.getThisMboSet().getMXTransaction());
    Map<String, String> map = LinkUtil.extractColumnMapping(relationshipWhereClause);

    for (Map.Entry<String, String> entry : map.entrySet()) {
      String longName = entry.getValue();

      linkedObject.setValueNull(longName);
    }

    linkedObject.rollbackToCheckpoint();
  }

  /**
   * JSON ids arrive either as strings or as Long numbers; "42" and 42L both give 42. A non-numeric
   * string throws NumberFormatException and Long values are truncated by intValue.
   */
  private Integer getObjId(Object id) {
    Integer uid;
    try {
      uid = Integer.parseInt((String) id);
    }
    catch (ClassCastException clEx) {
      uid = ((Long) id).intValue();
    }
    return uid;
  }

  private boolean isOpeningFromFilterList() {
    return isOpeningFromFilterList;
  }

  /**
   * Compares the trimmed inputmode ignoring case; if the property is missing, the flag keeps its
   * previous value.
   */
  private void setOpeningFromFilterList() {
    ControlInstance currentControl = this.clientSession.getCurrentEvent().getSourceControlInstance();
    String inputMode = currentControl.getProperty("inputmode");
    if (inputMode != null) {
      if (inputMode.toLowerCase().trim().equals("query")) {
        isOpeningFromFilterList = true;
      }
      else {
        isOpeningFromFilterList = false;
      }
    }
  }

  /**
   * Reads the PLUSSGISENB system variable; setupBean and execute both stop early when it is false.
   */
  private boolean isGisEnabled() throws RemoteException, MXException {
    return ((MaxVarServiceRemote) this.getMXSession().lookup("MAXVARS")).getBoolean("PLUSSGISENB", null);
  }

  /**
   * Stores the ids returned by the map results and the field they filter on.
   *
   * @param listIds ids returned by the map
   * @param mboFilterField field the ids refer to
   */
  public void setReturnedListIdsFromMapResults(String[] listIds, String mboFilterField) {
    this.returnedListIdsFromMapResults = listIds;
    this.mapResultsMboFilterField = mboFilterField;
  }

  /**
   * Raw data string is decoded only when used, in linkWithNewFeature.
   */
  public void setGeometryData(String geometryData) {
    this.editingObjectGeometryData = geometryData;
  }

  public void setGeometryInfo(String geometryInfo) {
    this.editingObjectGeometryInfo = geometryInfo;
  }

  public void setGeometryService(String geometryService) {
    this.geometryService = geometryService;
  }

  public String getOriginatingAttributeName() {
    return originatingAttributeName;
  }

  public void setOriginatingAttributeName(String originatingAttributeName) {
    this.originatingAttributeName = originatingAttributeName;
  }

  public DataBean getOriginatingBean() {
    return originatingBean;
  }

  public void setOriginatingBean(DataBean originatingBean) {
    this.originatingBean = originatingBean;
  }

  public String getComponentId() {
    return componentId;
  }

  public void setComponentId(String componentId) {
    this.componentId = componentId;
  }

  public boolean getIsOpeningFromFilterList() {
    return isOpeningFromFilterList;
  }

  public void setIsOpeningFromFilterList(boolean isOpeningFromFilterList) {
    this.isOpeningFromFilterList = isOpeningFromFilterList;
  }

  public boolean isOpeningFromFeatureClassField() {
    return isOpeningFromFeatureClassField;
  }

  public void isOpeningFromFeatureClassField(boolean isOpeningFromFeatureClassField) {
    this.isOpeningFromFeatureClassField = isOpeningFromFeatureClassField;
  }

  public String getFeatureClassValue() {
    return featureClassValue;
  }

  public void setFeatureClassValue(String value) {
    this.featureClassValue = value;
  }

  /**
   * Same conversion as getObjId, used for the reshape's spatial reference.
   */
  private static Integer getInteger(Object id) {
    Integer sr;
    try {
      sr = Integer.parseInt((String) id);
    }
    catch (ClassCastException clEx) {
      sr = ((Long) id).intValue();
    }
    return sr;
  }

}
