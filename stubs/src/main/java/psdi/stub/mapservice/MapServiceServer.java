// Replacement for the map server and geometry server (outside code that cannot be had): a small loopback HTTP server answering the
// REST calls the plug-in makes, from the stand-in database.
package psdi.stub.mapservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.util.GeometryFixer;
import org.locationtech.proj4j.CoordinateReferenceSystem;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import psdi.server.MXServer;

/**
 * Serves, on the loopback address only, the map services and geometry services named in the
 * settings (see ServiceSettings):
 * <ul>
 * <li>{@code <service>?f=json}: layers (id, name, parentLayerId, subLayerIds);</li>
 * <li>{@code <service>/<id>?f=json}: fields (name, alias, type) and geometryType of a layer;</li>
 * <li>{@code <service>/<id>/query}: where (SQL on the layer's table), objectIds, outFields, returnGeometry
 * (GET or form POST), giving geometryType, spatialReference and features (attributes, geometry);</li>
 * <li>{@code <service>/export}: an image of the layers' shapes (MapExport);</li>
 * <li>{@code <geometryservice>/project}: inSR, outSR, geometries ({geometryType, geometries:[...]}), with proj4j;</li>
 * <li>{@code <geometryservice>/simplify}: sr, geometries, made valid with JTS.</li>
 * </ul>
 * A failed operation answers {"error": {code, message, details}}; an unknown path answers HTTP 404.
 * The database is read through a connection of its own to the stand-in's URL (system properties
 * mxe.db.url and mxe.db.platform, as the stand-in host reads them).
 */
public class MapServiceServer {

	private static final Pattern LAYER = Pattern.compile("/(\\d+)(/query)?");

	private final HttpServer http;
	private final ServiceSettings settings = new ServiceSettings();
	private Connection connection;

	/** A server on the loopback port (0: a free one); start() starts it. */
	public MapServiceServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	/** Starts a server on the port (0: a free one) serving the services of the settings text. */
	public static MapServiceServer start(int port, String settingsText) throws IOException {
		MapServiceServer server = new MapServiceServer(port);
		server.configure(settingsText);
		server.http.start();
		return server;
	}

	/** Adds the services of the settings text (replacing those at the same paths). */
	public synchronized MapServiceServer configure(String settingsText) {
		settings.addAll(ServiceSettings.parse(settingsText));
		return this;
	}

	public void start() {
		http.start();
	}

	public synchronized void stop() {
		http.stop(0);
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			// closing anyway
		}
		connection = null;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The URL of a path on this server, e.g. url("/arcgis/rest/services/City/MapServer"). */
	public String url(String path) {
		return "http://localhost:" + getPort() + (path.startsWith("/") ? path : "/" + path);
	}

	/** Starts a server: arguments port (0: a free one) and settings file; it runs until the process ends. */
	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: MapServiceServer <port, 0 for a free one> <settings file>");
			System.exit(2);
		}
		MapServiceServer server = new MapServiceServer(Integer.parseInt(args[0]));
		server.settings.addAll(ServiceSettings.read(args[1]));
		server.start();
		System.out.println("Map and geometry services on " + server.url("/"));
		for (ServiceSettings.MapService s : server.settings.mapServices.values()) {
			System.out.println("  map service " + server.url(s.path) + " (" + s.layers.size() + " layers, wkid " + s.wkid + ")");
		}
		for (String path : server.settings.geometryServices) {
			System.out.println("  geometry service " + server.url(path));
		}
	}

	private synchronized Connection connection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			String platform = System.getProperty("mxe.db.platform", "oracle").toLowerCase();
			String mode = "db2".equals(platform) ? "DB2" : "sqlserver".equals(platform) ? "MSSQLServer" : "Oracle";
			connection = DriverManager.getConnection(System.getProperty("mxe.db.url", MXServer.DEFAULT_URL) + ";MODE=" + mode
					+ ";NON_KEYWORDS=VALUE,MAXVALUE,KEY", "sa", "");
			connection.setAutoCommit(true);
		}
		return connection;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = params(exchange);
			String requested = exchange.getRequestURI().getPath();
			String path = ServiceSettings.path(requested).toLowerCase();
			String[] format = { "png" };
			Object reply = null;
			synchronized (this) {
				for (String service : settings.geometryServices) {
					if (path.equals(service.toLowerCase() + "/project")) {
						reply = project(params);
					} else if (path.equals(service.toLowerCase() + "/simplify")) {
						reply = simplify(params);
					}
				}
				for (ServiceSettings.MapService service : settings.mapServices.values()) {
					if (reply != null || !(path + "/").startsWith(service.path.toLowerCase() + "/")) {
						continue;
					}
					String rest = path.substring(service.path.length());
					Matcher m = LAYER.matcher(rest);
					if (rest.length() == 0) {
						reply = serviceInfo(service);
					} else if (rest.equals("/export")) {
						reply = MapExport.export(connection(), service, params, format);
					} else if (m.matches() && service.layer(Integer.parseInt(m.group(1))) != null) {
						ServiceSettings.Layer layer = service.layer(Integer.parseInt(m.group(1)));
						reply = m.group(2) == null ? layerInfo(layer) : query(service, layer, params);
					}
				}
			}
			if (reply == null) {
				send(exchange, 404, "application/json", error(404, "Requested path " + requested + " is not a service here", null));
			} else if (reply instanceof byte[]) {
				send(exchange, 200, "image/" + (format[0].equals("jpg") ? "jpeg" : format[0]), (byte[]) reply);
			} else {
				send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 200, "application/json", error(400, "Unable to complete operation.", e));
		}
	}

	private static byte[] error(int code, String message, Exception cause) {
		JSONObject error = new JSONObject();
		error.put("code", Long.valueOf(code));
		error.put("message", message);
		JSONArray details = new JSONArray();
		if (cause != null) {
			details.add(String.valueOf(cause.getMessage()));
		}
		error.put("details", details);
		JSONObject reply = new JSONObject();
		reply.put("error", error);
		return reply.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The parameters of the query string and of a form-encoded body (names in any case). */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		addParams(exchange.getRequestURI().getRawQuery(), params);
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			addParams(body.toString(StandardCharsets.UTF_8.name()), params);
		}
		return params;
	}

	private static void addParams(String text, Map<String, String> params) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0) {
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
		} catch (Exception e) {
			return text; // a value sent without encoding, e.g. holding a bare '%'
		}
	}

	@SuppressWarnings("unchecked")
	private static JSONObject serviceInfo(ServiceSettings.MapService service) {
		JSONArray layers = new JSONArray();
		for (ServiceSettings.Layer layer : service.layers) {
			JSONObject json = new JSONObject();
			json.put("id", Long.valueOf(layer.id));
			json.put("name", layer.name);
			json.put("parentLayerId", Long.valueOf(layer.parent == null ? -1 : layer.parent.id));
			JSONArray subs = null;
			if (!layer.subLayers.isEmpty()) {
				subs = new JSONArray();
				for (ServiceSettings.Layer sub : layer.subLayers) {
					subs.add(Long.valueOf(sub.id));
				}
			}
			json.put("subLayerIds", subs);
			layers.add(json);
		}
		JSONObject info = new JSONObject();
		info.put("layers", layers);
		return info;
	}

	@SuppressWarnings("unchecked")
	private JSONObject layerInfo(ServiceSettings.Layer layer) throws SQLException {
		JSONObject info = new JSONObject();
		if (layer.isGroup()) {
			info.put("fields", null);
			return info;
		}
		LayerTable table = new LayerTable(connection(), layer);
		JSONArray fields = new JSONArray();
		fields.addAll(table.fields(table.columns()));
		info.put("fields", fields);
		info.put("geometryType", table.geometryType());
		return info;
	}

	@SuppressWarnings("unchecked")
	private JSONObject query(ServiceSettings.MapService service, ServiceSettings.Layer layer, Map<String, String> params)
			throws SQLException {
		if (layer.isGroup()) {
			throw new SQLException("Layer " + layer.id + " is a group layer");
		}
		LayerTable table = new LayerTable(connection(), layer);
		List<String[]> out = new ArrayList<String[]>();
		String outFields = params.get("outFields") == null ? "" : params.get("outFields").trim();
		for (String name : outFields.split(",")) {
			if (name.trim().equals("*")) {
				out = new ArrayList<String[]>(table.columns());
				break;
			}
			String[] column = table.column(name.trim());
			if (column != null) {
				out.add(column);
			} else if (name.trim().length() > 0) {
				throw new SQLException("Invalid field " + name + " in outFields");
			}
		}
		String where = params.get("where") == null || params.get("where").trim().length() == 0 ? "1=1" : params.get("where");
		String ids = params.get("objectIds");
		if (ids != null && ids.trim().length() > 0) {
			if (!ids.matches("[\\d,\\s]+") || table.column("OBJECTID") == null) {
				throw new SQLException("Invalid objectIds " + ids);
			}
			where = "(" + where + ") and OBJECTID in (" + ids + ")";
		}
		boolean withShape = !"false".equalsIgnoreCase(params.get("returnGeometry"));
		JSONArray features = new JSONArray();
		String geometryType = layer.geometryType;
		for (LayerTable.Feature f : table.query(where, out, withShape, 0)) {
			JSONObject feature = new JSONObject();
			JSONObject attributes = new JSONObject();
			attributes.putAll(f.attributes);
			feature.put("attributes", attributes);
			if (f.shape != null) {
				feature.put("geometry", EsriGeometry.toJson(f.shape));
				geometryType = geometryType == null ? EsriGeometry.type(f.shape) : geometryType;
			}
			features.add(feature);
		}
		JSONObject reply = new JSONObject();
		reply.put("geometryType", geometryType != null ? geometryType : table.geometryType());
		JSONObject sr = new JSONObject();
		sr.put("wkid", Long.valueOf(service.wkid));
		reply.put("spatialReference", sr);
		reply.put("features", features);
		return reply;
	}

	/** Projects each geometry from inSR to outSR. */
	@SuppressWarnings("unchecked")
	private static JSONObject project(Map<String, String> params) throws IOException {
		CoordinateReferenceSystem from = EsriGeometry.crs(params.get("inSR"));
		CoordinateReferenceSystem to = EsriGeometry.crs(params.get("outSR"));
		if (from == null || to == null) {
			throw new IOException("Invalid or unsupported " + (from == null ? "input" : "output") + " spatial reference "
					+ params.get(from == null ? "inSR" : "outSR"));
		}
		JSONArray projected = new JSONArray();
		for (JSONObject geometry : geometries(params)) {
			projected.add(EsriGeometry.project(geometry, from, to));
		}
		JSONObject reply = new JSONObject();
		reply.put("geometries", projected);
		return reply;
	}

	/** Makes each geometry valid (rings closed and oriented, self-intersections and repeated points removed). */
	@SuppressWarnings("unchecked")
	private static JSONObject simplify(Map<String, String> params) throws IOException {
		if (EsriGeometry.crs(params.get("sr")) == null) {
			throw new IOException("Invalid or unsupported spatial reference " + params.get("sr"));
		}
		JSONArray simplified = new JSONArray();
		for (JSONObject geometry : geometries(params)) {
			Geometry g = EsriGeometry.fromJson(geometry);
			if (g == null) {
				throw new IOException("Not a geometry: " + geometry);
			}
			simplified.add(EsriGeometry.toJson(GeometryFixer.fix(g)));
		}
		JSONObject reply = new JSONObject();
		reply.put("geometries", simplified);
		return reply;
	}

	/** The geometries parameter: {"geometryType": ..., "geometries": [...]}. */
	private static List<JSONObject> geometries(Map<String, String> params) throws IOException {
		String text = params.get("geometries");
		if (text == null || !text.trim().startsWith("{")) {
			throw new IOException("The geometries parameter must be {\"geometryType\": ..., \"geometries\": [...]}, got " + text);
		}
		JSONObject json = JSONObject.parse(text);
		Object list = json.get("geometries");
		if (!(list instanceof JSONArray)) {
			throw new IOException("The geometries parameter has no geometries list");
		}
		// each geometry is read as the geometryType says: a point's x, a polyline's paths, a polygon's rings...
		String type = String.valueOf(json.get("geometryType"));
		String key = type.equals("esriGeometryPolyline") ? "paths" : type.equals("esriGeometryPolygon") ? "rings"
				: type.equals("esriGeometryMultipoint") ? "points" : type.equals("esriGeometryEnvelope") ? "xmin" : "x";
		List<JSONObject> geometries = new ArrayList<JSONObject>();
		for (Object g : (JSONArray) list) {
			if (!((JSONObject) g).containsKey(key)) {
				throw new IOException("A geometry is not of the geometryType " + type + ": " + g);
			}
			geometries.add((JSONObject) g);
		}
		return geometries;
	}
}
