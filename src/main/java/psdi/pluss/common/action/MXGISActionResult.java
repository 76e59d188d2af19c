/*
 * Outcome of running an action: optional JavaScript, an exception flag with an error message, and
 * a free-form map of named values. The flag and the message have separate setters and neither sets
 * the other, so a caller reading one learns nothing about the other.
 */
package psdi.pluss.common.action;

import java.util.HashMap;
import java.util.Map;

public class MXGISActionResult {

    private String javaScript = null;
    
    private boolean exception = false;
    private String errorMessage = null;    
    private Map<String,Object> attributes = new HashMap<String,Object>();
    
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean hasException() {
        return exception;
    }

    public void setException(boolean exception) {
        this.exception = exception;
    }

    public MXGISActionResult() {
    }

    public String getJavaScript() {
        return javaScript;
    }

    public void setJavaScript(String js) {
        javaScript = js;
    }
    
    public void clearAttributes() {
        attributes.clear();
    }
    
    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }
    
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Returns the value previously stored under the name, or null; a null return can also mean a
     * stored null.
     */
    public Object setAttribute(String name, Object value) {
        return attributes.put(name, value);
    }

    public Object remove(String name) {
        return attributes.remove(name);
    }
}
