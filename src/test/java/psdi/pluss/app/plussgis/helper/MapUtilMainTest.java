package psdi.pluss.app.plussgis.helper;

import static org.junit.Assert.assertEquals;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Assume;
import org.junit.Test;

import com.ibm.json.java.JSONObject;

import psdi.stub.mapservice.MapServiceServer;

/** MapUtil's self-check asks the geometry service on localhost:8399 and logs its reply. */
public class MapUtilMainTest {

	@Test
	public void selfCheckLogsTheGeometryServiceReply() throws Exception {
		MapServiceServer server;
		try {
			server = MapServiceServer.start(8399, "geometryservice /arcgis/rest/services/Geometry/GeometryServer");
		} catch (BindException e) {
			Assume.assumeNoException("port 8399 is taken", e);
			return;
		}
		final List<String> logged = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger log = Logger.getLogger("maximo.pluss.gis");
		log.addHandler(handler);
		try {
			MapUtil.main(new String[0]);
		} finally {
			log.removeHandler(handler);
			server.stop();
		}
		// the sample asks to project "qweqwe" from wkid 123: the service's error reply is logged as it came
		JSONObject error = (JSONObject) JSONObject.parse(logged.get(0)).get("error");
		assertEquals("[Invalid or unsupported input spatial reference 123]", error.get("details").toString().replace("\"", ""));
	}
}
