// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.util.logging;

/** The host's logger as the plug-in calls it. */
public interface MXLogger {

	boolean isDebugEnabled();

	boolean isInfoEnabled();

	boolean isErrorEnabled();

	void debug(Object message);

	void debug(Object message, Throwable t);

	void info(Object message);

	void warn(Object message);

	void error(Object message);

	void error(Object message, Throwable t);
}
