// Replacement for the map server and geometry server (outside code that cannot be had): shapes in the services' JSON form, read and
// written with JTS, projected with proj4j.
package psdi.stub.mapservice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.locationtech.jts.algorithm.Area;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.ProjCoordinate;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

/**
 * Shapes as the services write them: a point {x, y}, a multipoint {points}, a polyline {paths}, a
 * polygon {rings} (outer rings clockwise, holes counter-clockwise), an envelope {xmin, ymin, xmax, ymax}.
 */
final class EsriGeometry {

	static final GeometryFactory FACTORY = new GeometryFactory();
	private static final CRSFactory CRS = new CRSFactory();

	private EsriGeometry() {
	}

	/** A shape from WKT text (also EWKT "SRID=n;..." as H2 writes geometry columns); null for an empty text. */
	static Geometry fromWkt(String wkt) throws ParseException {
		if (wkt == null || wkt.trim().length() == 0) {
			return null;
		}
		String text = wkt.trim();
		if (text.toUpperCase().startsWith("SRID=")) {
			text = text.substring(text.indexOf(';') + 1);
		}
		return new WKTReader(FACTORY).read(text);
	}

	/** The services' name of the shape's type. */
	static String type(Geometry g) {
		switch (g.getDimension()) {
		case 2:
			return "esriGeometryPolygon";
		case 1:
			return "esriGeometryPolyline";
		default:
			return g instanceof Point ? "esriGeometryPoint" : "esriGeometryMultipoint";
		}
	}

	@SuppressWarnings("unchecked")
	static JSONObject toJson(Geometry g) {
		JSONObject json = new JSONObject();
		if (g instanceof Point) {
			Point p = (Point) g;
			json.put("x", p.isEmpty() ? null : Double.valueOf(p.getX()));
			json.put("y", p.isEmpty() ? null : Double.valueOf(p.getY()));
			return json;
		}
		JSONArray parts = new JSONArray();
		collect(g, g.getDimension(), parts);
		json.put(g.getDimension() == 2 ? "rings" : g.getDimension() == 1 ? "paths" : "points", parts);
		return json;
	}

	/** Adds the parts of the given dimension: rings (outer clockwise, holes counter-clockwise), paths or points. */
	@SuppressWarnings("unchecked")
	private static void collect(Geometry g, int dimension, JSONArray parts) {
		if (g instanceof GeometryCollection) {
			for (int i = 0; i < g.getNumGeometries(); i++) {
				collect(g.getGeometryN(i), dimension, parts);
			}
		} else if (g.getDimension() == dimension && !g.isEmpty()) {
			if (g instanceof Polygon) {
				Polygon polygon = (Polygon) g;
				parts.add(coords(polygon.getExteriorRing().getCoordinates(), true));
				for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
					parts.add(coords(polygon.getInteriorRingN(i).getCoordinates(), false));
				}
			} else if (g instanceof LineString) {
				parts.add(coords(g.getCoordinates(), null));
			} else {
				parts.add(xy(g.getCoordinate()));
			}
		}
	}

	/** The coordinates as [[x, y], ...]; a ring turned clockwise (true) or counter-clockwise (false). */
	@SuppressWarnings("unchecked")
	private static JSONArray coords(Coordinate[] cs, Boolean clockwise) {
		boolean reverse = clockwise != null && (Area.ofRingSigned(cs) >= 0) != clockwise.booleanValue();
		JSONArray list = new JSONArray();
		for (int i = 0; i < cs.length; i++) {
			list.add(xy(cs[reverse ? cs.length - 1 - i : i]));
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private static JSONArray xy(Coordinate c) {
		JSONArray pair = new JSONArray();
		pair.add(Double.valueOf(c.x));
		pair.add(Double.valueOf(c.y));
		return pair;
	}

	/** The shape of the JSON; null when it is none of the forms above. */
	static Geometry fromJson(JSONObject json) {
		if (json.containsKey("x")) {
			return json.get("x") instanceof Number
					? FACTORY.createPoint(new Coordinate(number(json.get("x")), number(json.get("y"))))
					: FACTORY.createPoint();
		}
		if (json.containsKey("xmin")) {
			return FACTORY.toGeometry(new org.locationtech.jts.geom.Envelope(number(json.get("xmin")), number(json.get("xmax")),
					number(json.get("ymin")), number(json.get("ymax"))));
		}
		if (json.get("points") instanceof JSONArray) {
			return FACTORY.createMultiPointFromCoords(coordinates((JSONArray) json.get("points"), false));
		}
		if (json.get("paths") instanceof JSONArray) {
			List<LineString> lines = new ArrayList<LineString>();
			for (Object path : (JSONArray) json.get("paths")) {
				Coordinate[] cs = coordinates((JSONArray) path, false);
				if (cs.length >= 2) {
					lines.add(FACTORY.createLineString(cs));
				}
			}
			return lines.size() == 1 ? lines.get(0) : FACTORY.createMultiLineString(lines.toArray(new LineString[0]));
		}
		if (json.get("rings") instanceof JSONArray) {
			return polygons((JSONArray) json.get("rings"));
		}
		return null;
	}

	/** Clockwise rings are outer rings, the others holes of the outer ring holding them (or outer rings of their own). */
	private static Geometry polygons(JSONArray rings) {
		List<LinearRing> shells = new ArrayList<LinearRing>();
		List<LinearRing> holes = new ArrayList<LinearRing>();
		for (Object ring : rings) {
			Coordinate[] cs = coordinates((JSONArray) ring, true);
			if (cs.length >= 4) {
				(Area.ofRingSigned(cs) >= 0 ? shells : holes).add(FACTORY.createLinearRing(cs));
			}
		}
		List<List<LinearRing>> holesOf = new ArrayList<List<LinearRing>>();
		for (int i = 0; i < shells.size(); i++) {
			holesOf.add(new ArrayList<LinearRing>());
		}
		for (LinearRing hole : holes) {
			int owner = -1;
			for (int i = 0; i < shells.size() && owner < 0; i++) {
				if (FACTORY.createPolygon(shells.get(i)).covers(hole.getStartPoint())) {
					owner = i;
				}
			}
			if (owner >= 0) {
				holesOf.get(owner).add(hole);
			} else {
				shells.add(hole);
				holesOf.add(new ArrayList<LinearRing>());
			}
		}
		Polygon[] polygons = new Polygon[shells.size()];
		for (int i = 0; i < polygons.length; i++) {
			polygons[i] = FACTORY.createPolygon(shells.get(i), holesOf.get(i).toArray(new LinearRing[0]));
		}
		return polygons.length == 1 ? polygons[0] : FACTORY.createMultiPolygon(polygons);
	}

	private static Coordinate[] coordinates(JSONArray list, boolean closed) {
		List<Coordinate> cs = new ArrayList<Coordinate>();
		for (Object o : list) {
			JSONArray pair = (JSONArray) o;
			cs.add(new Coordinate(number(pair.get(0)), number(pair.get(1))));
		}
		if (closed && !cs.isEmpty() && !cs.get(0).equals2D(cs.get(cs.size() - 1))) {
			cs.add(new Coordinate(cs.get(0)));
		}
		return cs.toArray(new Coordinate[0]);
	}

	private static double number(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
	}

	/** The spatial reference of a wkid ("4326", 4326 or {"wkid": 4326}): the EPSG code, else the ESRI one. */
	static CoordinateReferenceSystem crs(Object sr) throws java.io.IOException {
		Object wkid = sr;
		if (sr instanceof String && ((String) sr).trim().startsWith("{")) {
			wkid = JSONObject.parse((String) sr).get("wkid");
		} else if (sr instanceof JSONObject) {
			wkid = ((JSONObject) sr).get("wkid");
		}
		String code = String.valueOf(wkid).trim();
		if (!code.matches("\\d+")) {
			return null;
		}
		CoordinateReferenceSystem crs = known(code);
		if (crs == null) {
			// a wkid the projection library does not know: another wkid of the same coordinate system
			// (spatial_srids_srtext.properties, the plug-in's list of ids with the same name)
			Properties same = new Properties();
			try (InputStream in = EsriGeometry.class.getResourceAsStream("/spatial_srids_srtext.properties")) {
				if (in != null) {
					same.load(in);
				}
			}
			for (String other : same.stringPropertyNames()) {
				if (crs == null && same.getProperty(other).equals(same.getProperty(code))) {
					crs = known(other);
				}
			}
		}
		return crs;
	}

	private static CoordinateReferenceSystem known(String code) {
		for (String authority : new String[] { "EPSG:", "ESRI:" }) {
			try {
				return CRS.createFromName(authority + code);
			} catch (RuntimeException e) {
				// not known to this authority
			}
		}
		return null;
	}

	/** The JSON shape with each coordinate pair transformed; other members are kept. */
	@SuppressWarnings("unchecked")
	static JSONObject project(JSONObject json, CoordinateReferenceSystem from, CoordinateReferenceSystem to) {
		CoordinateTransform t = new BasicCoordinateTransform(from, to);
		JSONObject out = new JSONObject();
		out.putAll(json);
		if (json.get("x") instanceof Number) {
			double[] p = transform(t, number(json.get("x")), number(json.get("y")));
			out.put("x", Double.valueOf(p[0]));
			out.put("y", Double.valueOf(p[1]));
		}
		if (json.get("xmin") instanceof Number) {
			double[] a = transform(t, number(json.get("xmin")), number(json.get("ymin")));
			double[] b = transform(t, number(json.get("xmax")), number(json.get("ymax")));
			out.put("xmin", Double.valueOf(Math.min(a[0], b[0])));
			out.put("ymin", Double.valueOf(Math.min(a[1], b[1])));
			out.put("xmax", Double.valueOf(Math.max(a[0], b[0])));
			out.put("ymax", Double.valueOf(Math.max(a[1], b[1])));
		}
		for (String key : new String[] { "points", "paths", "rings" }) {
			if (json.get(key) instanceof JSONArray) {
				out.put(key, project((JSONArray) json.get(key), t));
			}
		}
		out.remove("spatialReference");
		return out;
	}

	@SuppressWarnings("unchecked")
	private static JSONArray project(JSONArray list, CoordinateTransform t) {
		JSONArray out = new JSONArray();
		if (list.size() >= 2 && list.get(0) instanceof Number) {
			double[] p = transform(t, number(list.get(0)), number(list.get(1)));
			out.add(Double.valueOf(p[0]));
			out.add(Double.valueOf(p[1]));
			out.addAll(list.subList(2, list.size()));
			return out;
		}
		for (Object o : list) {
			out.add(o instanceof JSONArray ? project((JSONArray) o, t) : o);
		}
		return out;
	}

	private static double[] transform(CoordinateTransform t, double x, double y) {
		ProjCoordinate p = t.transform(new ProjCoordinate(x, y), new ProjCoordinate());
		return new double[] { p.x, p.y };
	}
}
