package psdi.pluss.common.action;

/* No command parameter is required.
 */
public class UndoLinkMXAction extends MXGISAction{
    
    /**
     * Equals what getType() returns, since both are the class name.
     */
    public static final String TYPE = UndoLinkMXAction.class.getName();
    
    public UndoLinkMXAction() {
    } 
}
