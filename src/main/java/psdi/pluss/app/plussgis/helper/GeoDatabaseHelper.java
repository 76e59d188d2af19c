/*
 * Holds only a logger for the psdi.pluss.app log category and declares no methods.
 */
package psdi.pluss.app.plussgis.helper;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class GeoDatabaseHelper {
	MXLogger log = MXLoggerFactory.getLogger("psdi.pluss.app");
}
