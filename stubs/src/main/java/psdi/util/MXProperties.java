// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Reads the server's properties file. */
public class MXProperties {

	/** The properties the stream holds; the stream is closed afterwards unless keepOpen. */
	public static Properties loadProperties(InputStream in, boolean keepOpen) throws IOException {
		Properties properties = new Properties();
		try {
			properties.load(in);
		} finally {
			if (!keepOpen) {
				in.close();
			}
		}
		return properties;
	}
}
