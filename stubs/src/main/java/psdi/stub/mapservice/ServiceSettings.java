// Replacement for the map server and geometry server (outside code that cannot be had): the settings naming each service's layers.
package psdi.stub.mapservice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The services the replacement serves, from a small text (a file or a call), one entry a line, '#'
 * starting a comment:
 *
 * <pre>
 * mapservice /arcgis/rest/services/City/MapServer 4326   a map service at this URL path, its shapes in wkid 4326 (the default)
 *   Transport                                            a group layer: the lines indented under it are its sub-layers
 *     Streets = CITY_STREETS                             a layer: the rows of table CITY_STREETS, its shapes the WKT text of column SHAPE
 *     Poles = CITY_POLES(GEOM)                           shapes in column GEOM
 *   Parcels = CITY_PARCELS polygon                       its shapes' type (point, multipoint, polyline or polygon),
 *                                                        else the type of its first shape
 * geometryservice /arcgis/rest/services/Geometry/GeometryServer
 * </pre>
 *
 * Layers get the ids 0, 1, 2... in the order they are written.
 */
public class ServiceSettings {

	/** A layer of a map service: a group (no table) or the rows of a table. */
	public static class Layer {
		final int id;
		final String name;
		final Layer parent;
		final String table;
		final String shapeColumn;
		final String geometryType;
		final List<Layer> subLayers = new ArrayList<Layer>();

		Layer(int id, String name, Layer parent, String table, String shapeColumn, String geometryType) {
			this.id = id;
			this.name = name;
			this.parent = parent;
			this.table = table;
			this.shapeColumn = shapeColumn;
			this.geometryType = geometryType;
		}

		boolean isGroup() {
			return table == null;
		}
	}

	/** A map service: its URL path, the wkid of its shapes and its layers in id order. */
	public static class MapService {
		final String path;
		final int wkid;
		final List<Layer> layers = new ArrayList<Layer>();

		MapService(String path, int wkid) {
			this.path = path;
			this.wkid = wkid;
		}

		Layer layer(int id) {
			return id >= 0 && id < layers.size() ? layers.get(id) : null;
		}
	}

	final Map<String, MapService> mapServices = new LinkedHashMap<String, MapService>(); // by lower-case path
	final Set<String> geometryServices = new LinkedHashSet<String>();

	public static ServiceSettings read(String file) throws IOException {
		return parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
	}

	public static ServiceSettings parse(String text) {
		ServiceSettings settings = new ServiceSettings();
		MapService service = null;
		int serviceIndent = 0;
		List<int[]> indents = new ArrayList<int[]>(); // open layers: {indent, id}
		int lineNo = 0;
		for (String raw : text.split("\r?\n")) {
			lineNo++;
			String line = raw.replace("\t", "    ");
			int hash = line.indexOf('#');
			if (hash >= 0) {
				line = line.substring(0, hash);
			}
			if (line.trim().length() == 0) {
				continue;
			}
			int indent = line.length() - line.replaceAll("^ +", "").length();
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("mapservice") || words[0].equals("geometryservice")) {
				if (words.length < 2) {
					throw new IllegalArgumentException("line " + lineNo + ": the service needs its URL path");
				}
				String path = path(words[1]);
				if (words[0].equals("geometryservice")) {
					settings.geometryServices.add(path);
					service = null;
				} else {
					service = new MapService(path, words.length > 2 ? Integer.parseInt(words[2]) : 4326);
					settings.mapServices.put(path.toLowerCase(), service);
					serviceIndent = indent;
					indents.clear();
				}
				continue;
			}
			if (service == null || indent <= serviceIndent) {
				throw new IllegalArgumentException("line " + lineNo + ": a layer must be indented under a mapservice line");
			}
			while (!indents.isEmpty() && indents.get(indents.size() - 1)[0] >= indent) {
				indents.remove(indents.size() - 1);
			}
			Layer parent = indents.isEmpty() ? null : service.layer(indents.get(indents.size() - 1)[1]);
			if (parent != null && !parent.isGroup()) {
				throw new IllegalArgumentException("line " + lineNo + ": layer " + parent.name + " has a table, so it cannot hold sub-layers");
			}
			String entry = line.trim();
			int eq = entry.indexOf('=');
			String name = (eq < 0 ? entry : entry.substring(0, eq)).trim();
			String table = null;
			String shape = null;
			String type = null;
			if (eq >= 0) {
				table = entry.substring(eq + 1).trim().toUpperCase();
				int space = table.lastIndexOf(' ');
				if (space > table.lastIndexOf(')')) {
					type = table.substring(space + 1).toLowerCase();
					table = table.substring(0, space).trim();
					if (!type.matches("point|multipoint|polyline|polygon")) {
						throw new IllegalArgumentException("line " + lineNo + ": " + type + " is no geometry type");
					}
					type = "esriGeometry" + Character.toUpperCase(type.charAt(0)) + type.substring(1);
				}
				int paren = table.indexOf('(');
				if (paren > 0 && table.endsWith(")")) {
					shape = table.substring(paren + 1, table.length() - 1).trim();
					table = table.substring(0, paren).trim();
				}
			}
			Layer layer = new Layer(service.layers.size(), name, parent, table, shape, type);
			service.layers.add(layer);
			if (parent != null) {
				parent.subLayers.add(layer);
			}
			indents.add(new int[] { indent, layer.id });
		}
		return settings;
	}

	/** The URL path in the form it is looked up (in any case): leading '/', no trailing '/'. */
	static String path(String path) {
		String p = path.trim();
		while (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p.startsWith("/") ? p : "/" + p;
	}

	/** Adds the other settings' services, replacing those at the same paths. */
	void addAll(ServiceSettings other) {
		mapServices.putAll(other.mapServices);
		geometryServices.addAll(other.geometryServices);
	}
}
