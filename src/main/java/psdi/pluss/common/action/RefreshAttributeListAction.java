/*
 * Passes a selection iterator to the refresh handler; an iterator is consumed as it is read, so a
 * second pass sees nothing more.
 */
package psdi.pluss.common.action;

import java.util.Iterator;

public class RefreshAttributeListAction extends MXGISAction {
    
    public static final String TYPE = RefreshAttributeListAction.class.getName();
    
    public Iterator selectionIterator;
    
    public Iterator getSelectionIterator() {
        return selectionIterator;
    }

    public void setSelectionIterator(Iterator selectionIterator) {
        this.selectionIterator = selectionIterator;
    }

    public RefreshAttributeListAction() {
    }
    
}
