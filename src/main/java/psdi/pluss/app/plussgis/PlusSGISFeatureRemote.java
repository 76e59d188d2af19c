package psdi.pluss.app.plussgis;

import psdi.mbo.NonPersistentMboRemote;

/**
 * Objects of this class represent features in MAXIMO that have a corresponding representation in the GIS map.
 * For example, an asset may have a field OBJECTNAME (MBO ASSET) which could have the value Hydrant.
 * The feature "Hydrant" could be associated with a point class on the map.
 * 
 */

public interface PlusSGISFeatureRemote extends NonPersistentMboRemote {

}
