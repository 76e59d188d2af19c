/*
 * Carries a show-related request and its answer: the action name fixed at construction, the
 * record's name and value, the id field, a title, an error message and a map of related record
 * ids. Every field but the action name starts null and is set separately, so a handler can fill in
 * the map or the error message on the same object it received.
 */
package psdi.pluss.common.action;

import java.util.HashMap;

public class ShowRelatedAction extends MXGISAction {

    public static final String TYPE = ShowRelatedAction.class.getName();
    
    private String currentAction = null;
    private String errorMessage = null;
    /**
     * Stored by reference, not copied, so later changes by the caller show here.
     */
    private HashMap relatedRecordsIdMap = null;
    private String idField = null;
    private String recordName = null;
    private String recordValue = null;
    private String relatedRecordTitle = null;
	
	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getRecordValue() {
		return recordValue;
	}

	public void setRecordValue(String recordValue) {
		this.recordValue = recordValue;
	}

	public ShowRelatedAction(String currentAction) {
        this.currentAction = currentAction;
    }
    
    public void setErrorMessage(String s) {
        errorMessage = s;
    }
    
    public void setRelatedRecordsIdMap(HashMap relatedRecordsIdMap) {
        this.relatedRecordsIdMap = relatedRecordsIdMap;
    }

    public HashMap getRelatedRecordsIdMap() {
        return relatedRecordsIdMap;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setIdField(String id) {
        idField = id;
    }
    
    public String getIdField() {
        return idField; 
    }

    public String getCurrentAction() {
        return currentAction;
    }

	public String getRelatedRecordTitle() {
		return relatedRecordTitle;
	}

	public void setRelatedRecordTitle(String relatedRecordTitle) {
		this.relatedRecordTitle = relatedRecordTitle;
	}
}
