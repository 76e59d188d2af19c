// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Hands the host's loggers on to java.util.logging. */
public class MXLoggerFactory {

	public static MXLogger getLogger(String name) {
		final Logger log = Logger.getLogger(name);
		return new MXLogger() {
			public boolean isDebugEnabled() {
				return log.isLoggable(Level.FINE);
			}

			public boolean isInfoEnabled() {
				return log.isLoggable(Level.INFO);
			}

			public boolean isErrorEnabled() {
				return log.isLoggable(Level.SEVERE);
			}

			public void debug(Object message) {
				log.log(Level.FINE, String.valueOf(message));
			}

			public void debug(Object message, Throwable t) {
				log.log(Level.FINE, String.valueOf(message), t);
			}

			public void info(Object message) {
				log.info(String.valueOf(message));
			}

			public void warn(Object message) {
				log.warning(String.valueOf(message));
			}

			public void error(Object message) {
				if (message instanceof Throwable) {
					error(((Throwable) message).getMessage(), (Throwable) message);
				} else {
					log.severe(String.valueOf(message));
				}
			}

			public void error(Object message, Throwable t) {
				log.log(Level.SEVERE, String.valueOf(message), t);
			}
		};
	}
}
