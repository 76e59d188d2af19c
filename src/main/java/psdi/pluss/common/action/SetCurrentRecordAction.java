/*
 * Holds the id of the record to make current as a string, null until set; no format is checked.
 */
package psdi.pluss.common.action;

/*
 * Set the current record
 */
public class SetCurrentRecordAction extends MXGISAction{
    
    public static final String TYPE = SetCurrentRecordAction.class.getName();
    
    private String mxId = null;

    public String getMxId() {
        return mxId;
    }

    public void setMxId(String mxId) {
        this.mxId = mxId;
    }

    public SetCurrentRecordAction() {
    }

}
