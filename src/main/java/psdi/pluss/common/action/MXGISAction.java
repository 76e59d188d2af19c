/*
 * Base for the action classes; getType returns the runtime class name, matching a subclass's own
 * TYPE constant, and controlId starts null.
 */
package psdi.pluss.common.action;

public abstract class MXGISAction {
    private String controlId= null;
    
    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }
    
    public MXGISAction() {
    }
    
    public String getType() {
    	return this.getClass().getName();
    }
}
