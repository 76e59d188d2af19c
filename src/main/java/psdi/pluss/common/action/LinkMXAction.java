/*
 * Carries the feature class name for a link request, null until set; the inherited controlId is
 * its only other state.
 */
package psdi.pluss.common.action;

public class LinkMXAction extends MXGISAction{
    
    public static final String TYPE = LinkMXAction.class.getName();
    
    private String featureClassName;
    
    public String getFeatureClassName() {
        return featureClassName;
    }

    public void setFeatureClassName(String featureClassName) {
        this.featureClassName = featureClassName;
    }

    public LinkMXAction() {
    } 
}
