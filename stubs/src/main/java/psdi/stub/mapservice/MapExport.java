// Replacement for the map server and geometry server (outside code that cannot be had): the export of a map service, the shapes of
// its layers drawn with Java2D.
package psdi.stub.mapservice;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.locationtech.jts.awt.PointShapeFactory;
import org.locationtech.jts.awt.PointTransformation;
import org.locationtech.jts.awt.ShapeWriter;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import com.ibm.json.java.JSONObject;

/**
 * Draws the requested layers' shapes into an image of the requested size and extent: bbox=xmin,ymin,xmax,ymax,
 * size=width,height, layers=show:|hide:|include:|exclude: ids (a group stands for its layers), layerDefs (JSON
 * {"id": where} or id:where;id:where), transparent, format (png, gif or jpg). Lower layer ids are drawn on top.
 */
final class MapExport {

	private MapExport() {
	}

	static byte[] export(Connection con, ServiceSettings.MapService service, Map<String, String> params, String[] format)
			throws IOException, SQLException {
		double[] bbox = numbers(params.get("bbox"), 4);
		double[] size = params.get("size") != null ? numbers(params.get("size"), 2) : new double[] { 400, 400 };
		final int width = (int) size[0];
		final int height = (int) size[1];
		final double xmin = bbox[0], ymin = bbox[1], xmax = bbox[2], ymax = bbox[3];
		String f = params.get("format") == null ? "png" : params.get("format").toLowerCase();
		format[0] = f.startsWith("gif") ? "gif" : f.startsWith("jp") ? "jpg" : "png";
		boolean transparent = "true".equalsIgnoreCase(params.get("transparent")) && !format[0].equals("jpg");

		BufferedImage image = new BufferedImage(width, height, transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (!transparent) {
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, width, height);
			}
			ShapeWriter writer = new ShapeWriter(new PointTransformation() {
				public void transform(Coordinate c, Point2D view) {
					view.setLocation((c.x - xmin) / (xmax - xmin) * width, height - (c.y - ymin) / (ymax - ymin) * height);
				}
			}, new PointShapeFactory.Circle(8));
			Map<Integer, String> defs = layerDefs(params.get("layerDefs"));
			List<ServiceSettings.Layer> drawn = new ArrayList<ServiceSettings.Layer>(layers(service, params.get("layers")));
			for (int i = drawn.size() - 1; i >= 0; i--) {
				ServiceSettings.Layer layer = drawn.get(i);
				LayerTable table = new LayerTable(con, layer);
				// Each layer's colour comes only from its id, as hue id × 0.618 mod 1 (id 2 gives
				// 0.236), with fixed saturation and brightness; this differs from a real map
				// server's export, which draws each layer with its own renderer's symbols.
				Color color = Color.getHSBColor((layer.id * 0.618f) % 1f, 0.75f, 0.8f);
				for (LayerTable.Feature feature : table.query(defs.get(Integer.valueOf(layer.id)), new ArrayList<String[]>(), true,
						0)) {
					if (feature.shape != null) {
						draw(g, writer, feature.shape, color);
					}
				}
			}
		} finally {
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format[0], out);
		return out.toByteArray();
	}

	private static void draw(Graphics2D g, ShapeWriter writer, Geometry shape, Color color) {
		Shape s = writer.toShape(shape);
		if (shape.getDimension() == 1) {
			g.setStroke(new BasicStroke(2f));
			g.setColor(color);
			g.draw(s);
		} else {
			g.setStroke(new BasicStroke(1f));
			g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), shape.getDimension() == 2 ? 90 : 255));
			g.fill(s);
			g.setColor(color.darker());
			g.draw(s);
		}
	}

	/** The leaf layers with tables that the layers parameter names, in id order. */
	static Set<ServiceSettings.Layer> layers(ServiceSettings.MapService service, String spec) {
		Set<ServiceSettings.Layer> all = new TreeSet<ServiceSettings.Layer>((a, b) -> a.id - b.id);
		for (ServiceSettings.Layer layer : service.layers) {
			leaves(layer, all);
		}
		if (spec == null || spec.indexOf(':') < 0 && !spec.matches("[\\d,\\s]+")) {
			return all;
		}
		String op = spec.indexOf(':') < 0 ? "show" : spec.substring(0, spec.indexOf(':')).trim().toLowerCase();
		Set<ServiceSettings.Layer> named = new TreeSet<ServiceSettings.Layer>((a, b) -> a.id - b.id);
		for (String id : spec.substring(spec.indexOf(':') + 1).split(",")) {
			if (id.trim().matches("\\d+") && service.layer(Integer.parseInt(id.trim())) != null) {
				leaves(service.layer(Integer.parseInt(id.trim())), named);
			}
		}
		if (op.equals("show")) {
			return named;
		}
		// In this stub, include and exclude both start from every leaf layer, and include adds
		// nothing to that set. In a real map service export, both start from the layers that are
		// visible by default.
		if (op.equals("hide") || op.equals("exclude")) {
			all.removeAll(named);
		}
		return all;
	}

	private static void leaves(ServiceSettings.Layer layer, Set<ServiceSettings.Layer> into) {
		if (!layer.isGroup()) {
			into.add(layer);
		}
		for (ServiceSettings.Layer sub : layer.subLayers) {
			leaves(sub, into);
		}
	}

	private static Map<Integer, String> layerDefs(String text) throws IOException {
		Map<Integer, String> defs = new LinkedHashMap<Integer, String>();
		if (text == null || text.trim().length() == 0) {
			return defs;
		}
		if (text.trim().startsWith("{")) {
			for (Object e : JSONObject.parse(text).entrySet()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
				defs.put(Integer.valueOf(entry.getKey().toString().trim()), String.valueOf(entry.getValue()));
			}
		} else {
			for (String def : text.split(";")) {
				int colon = def.indexOf(':');
				if (colon > 0 && def.substring(0, colon).trim().matches("\\d+")) {
					defs.put(Integer.valueOf(def.substring(0, colon).trim()), def.substring(colon + 1));
				}
			}
		}
		return defs;
	}

	private static double[] numbers(String text, int count) throws IOException {
		String[] parts = text == null ? new String[0] : text.split(",");
		if (parts.length != count) {
			throw new IOException("expected " + count + " numbers separated by commas, got " + text);
		}
		double[] values = new double[count];
		for (int i = 0; i < count; i++) {
			values[i] = Double.parseDouble(parts[i].trim());
		}
		return values;
	}
}
