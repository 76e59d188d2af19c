/*
 * Reuses the save-query fields; the no-argument form passes a null map, so getLayerName returns
 * null.
 */
package psdi.pluss.common.action;

import java.util.Map;

public class LoadQueryMXAction extends SaveQueryMXAction{
    public static final String TYPE = LoadQueryMXAction.class.getName();
    
    public LoadQueryMXAction() {
        this(null);
    }

    public LoadQueryMXAction(Map layerNameMap) {
        super(layerNameMap);
    }
}
