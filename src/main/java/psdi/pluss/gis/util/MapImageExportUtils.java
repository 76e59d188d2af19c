package psdi.pluss.gis.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.util.SpatialLogger;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Class used to intepret the JSON passed from the client to export images of the current map view.
 */
@SuppressWarnings("PMD.CyclomaticComplexity")
public class MapImageExportUtils {

	static final int POINT = 0;
	static final int POLYGON = 1;
	static final int POLYLINE = 2;

	// bounding box coordinates of the map view
	private class Extent {

		double xmin;
		double xmax;
		double ymin;
		double ymax;
		double wkid;

		@SuppressWarnings("unused")
		public Extent(Double xMax, Double xMin, Double yMax, Double yMin) {
			super();
			this.xmax = xMax;
			this.xmin = xMin;
			this.ymax = yMax;
			this.ymin = yMin;
		}
	}

	// the following properties are set in the generateImage method.
	private Extent extent;
	private String referenceURL;
	/** The whole map initial image height */
	private double mapImageHeight;
	/** The whole map initial image width */
	private double mapImageWidth;

	private Map<String, Integer> stringGeometryType = new HashMap<String, Integer>();

	/**
	 * Creates the geometry type map used to determine which method to invoke for drawing the geometry.
	 */
	public MapImageExportUtils() {
		stringGeometryType.put("point", POINT);
		stringGeometryType.put("polygon", POLYGON);
		stringGeometryType.put("polyline", POLYLINE);
	}

	/**
	 * Fetch a value and convert to an integer from the appropriate JSON type.
	 */
	private int getInt(JSONObject json, String key) {
		try {
			return (((Long) json.get(key)).intValue());
		} catch (NullPointerException e) {
			SpatialLogger.getLogger().error(
					"can't convert " + key + ":" + json.get(key) + " into an integer value.");
			return (0);
		}
	}

	/**
	 * Fetch a value and convert to a double from the appropriate JSON type.
	 */
	private double getDouble(JSONObject json, String key) {
		return ((Double) json.get(key)).doubleValue();
	}

	/**
	 * Fetch a value and convert to a long from the appropriate JSON type.
	 */
	private double getLong(JSONObject json, String key) {
		return ((Long) json.get(key)).longValue();
	}

	/**
	 * Take JSON input and then generate a BufferedImage to be rendered to a client through the spatial
	 * webclient.
	 */
	@SuppressWarnings("unchecked")
	public BufferedImage generateImage(JSONObject json)
			throws MalformedURLException, IOException {

		// process basic information

		int width = getInt(json, "width");
		int height = getInt(json, "height");

		mapImageHeight = height;
		mapImageWidth = width;
		referenceURL = ((String) json.get("referenceURL")); // base URL for images

		JSONObject extentObject = (JSONObject) json.get("extent");

		extent = new Extent(((Double) extentObject.get("xmax")), // xMax
				((Double) extentObject.get("xmin")), // xMin
				((Double) extentObject.get("ymax")), // yMax
				((Double) extentObject.get("ymin"))); // yMin

		// process layers
		JSONArray layers = (JSONArray) json.get("layers");

		// create an image buffer to draw onto
		BufferedImage bi = null;
		Graphics2D graph = null;
		double factor = 1;
		try {
			// obtain the desired output height and width
			try {
				double outputHeight = 1, outputWidth = 1;
				double divH = 1, divW = 1;
				outputWidth = Double.parseDouble((String) json.get("outputWidth"));
				outputHeight = Double.parseDouble((String) json.get("outputHeight"));
				divH = outputHeight / height;
				divW = outputWidth / width;

				// use the dimension for the better resolution factor
				if (divH > divW)
					factor = divH;
				else
					factor = divW;

				// Scale the image size by this factor
				bi = new BufferedImage((int) (width * factor), (int) (height * factor), BufferedImage.TYPE_INT_RGB);

				graph = bi.createGraphics();
				graph.scale(factor, factor);

			} catch (Exception e) {
				bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				graph = bi.createGraphics();
			}

			graph.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			graph.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			graph.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			graph.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

			// color the image
			graph.setColor(Color.WHITE);
			// fill an area well beyond the image bounds so no unfilled black boxes appear
			graph.fillRect(0, 0, bi.getWidth()*10, bi.getHeight()*10);

			// draw each map service layer
			for (int i = 0; i < layers.size(); i++) {

				JSONObject layer = (JSONObject) layers.get(i);

				// export for the layer
				String layerDefs;
				try {
					layerDefs = URLEncoder.encode((String) layer.get("layerDefs"), "UTF-8");
				} catch (Exception e) {
					layerDefs = "";
				}

				// add layer to mapservice URL
				StringBuilder url = new StringBuilder();
				url.append(layer.get("url"))
						.append("/export?f=image&bbox=")
						.append(extent.xmin).append(",")
						.append(extent.ymin).append(",")
						.append(extent.xmax).append(",")
						.append(extent.ymax).append("&size=")
						.append(width).append(",")
						.append(height).append("&transparent=true&layers=")
						.append(layer.get("layers"))
						.append("&layerDefs=")
						.append(layerDefs)
						.append("&format=")
						.append(layer.get("format"));
				if (SpatialLogger.getLogger().isDebugEnabled())
					SpatialLogger.getLogger().debug(url.toString());

				float alpha = 0;
				try {
					alpha = (float) getLong(layer, "opacity");
				} catch (ClassCastException e) {
					alpha = (float) getDouble(layer, "opacity");
				}

				try {
					BufferedImage renderedLayer = ImageIO.read(allowedURL(url.toString()));
					if (alpha < 1.0f)
						renderedLayer = applyOpacity(renderedLayer, alpha);
					// Draw map service image to the main image
					graph.drawImage(renderedLayer, null, 0, 0);
				} catch (IllegalArgumentException e) {
					if (e.getMessage().equals("LUT has improper length!")) {
						int fIndex = url.toString().indexOf("format=");
						String format = "format=";

						StringBuilder exportURL = new StringBuilder(url.substring(0, fIndex + format.length()));

						// retry the export in gif format
						exportURL.append("gif");

						if (SpatialLogger.getLogger().isDebugEnabled()) {
							SpatialLogger.getLogger().debug("PNG export issue trying with gif format.");
							SpatialLogger.getLogger().debug(exportURL.toString());
						}

						try {
							BufferedImage renderedLayer = ImageIO.read(allowedURL(exportURL.toString()));
							if (alpha < 1.0f)
								renderedLayer = applyOpacity(renderedLayer, alpha);
							// Draw map service image to the main image
							graph.drawImage(renderedLayer, null, 0, 0);
						} catch (Exception e1) {
							SpatialLogger.getLogger().error(
									"Failed to import mapservice URL image " + exportURL, e1);
						}

					}

				} catch (Exception e) {
					SpatialLogger.getLogger().error(
							"Failed to import mapservice URL image " + url.toString(), e);
				}

			}

			// process geometries
			JSONArray geometries = (JSONArray) json.get("geometries");

			try {
				// process individual geometries
				for (int i = 0; i < geometries.size(); i++) {
					JSONObject geometry = (JSONObject) ((JSONObject) geometries.get(i)).get("geometry");
					JSONObject symbol = (JSONObject) ((JSONObject) geometries.get(i)).get("symbol");

					switch (stringGeometryType.get(geometry.get("type").toString())) {
					case POINT:
						drawPoint(graph, geometry, symbol);
						break;
					case POLYGON:
						drawPolygon(graph, geometry, symbol);
						break;
					case POLYLINE:
						drawPolylines(graph, geometry, symbol);
						break;
					}

				}
			} catch (Exception ex) {
				SpatialLogger.getLogger().error(ex);
			}
		} finally {
			graph.dispose();
		}

		return bi;
	}

	/**
	 * Given a geometry and symbol, draw the point on the initial image.
	 */
	@SuppressWarnings("deprecation")
	private void drawPoint(Graphics2D graph, JSONObject geometry, JSONObject symbol) {

		int size = getInt(symbol, "size");
		if (size == 0)
			size = 5;// default size
		int x = convertX((Double) ((JSONArray) geometry.get("coords")).get(0));
		int y = convertY((Double) ((JSONArray) geometry.get("coords")).get(1));

		if ("textsymbol".equals(symbol.get("type"))) {
			drawText(graph, geometry, symbol);

		} else if ("picturemarkersymbol".equals(symbol.get("type"))) {
			drawPicture(graph, geometry, symbol);
		} else {
			String style = (String) symbol.get("style");
			JSONObject color = (JSONObject) symbol.get("color");

			if ("circle".equals(style)) {
				int ovalX = x - size / 2;
				int ovalY = y - size / 2;
				// For inside of oval, drawn transparent
				graph.setColor(getColorWithTransparency(color));
				graph.fillOval(ovalX, ovalY, size, size);
				// For oval outline, drawn opaque
				graph.setColor(getColorNoTransparency(color));
				graph.drawOval(ovalX, ovalY, size, size);
			} else if ("square".equals(style)) {
				int rectX = x - size / 2;
				int rectY = y - size / 2;
				graph.setColor(getColorNoTransparency(color));
				graph.fillRect(rectX, rectY, size, size);
			} else if ("cross".equals(style)) {
				graph.setColor(Color.BLACK);
				int length = 3;// default length
				graph.setBackground(Color.BLACK);
				graph.setStroke(new BasicStroke(1.5f));
				graph.drawLine(x - length, y, x + length, y); // plot -
				graph.drawLine(x, y + length, x, y - length); // plot |
			} else {
				SpatialLogger.getLogger().error("Can't find the symbol type " + style);
			}
		}
	}

	private Color getColorWithTransparency(JSONObject color) {
		float r = convertColor(getInt(color, "r"));
		float g = convertColor(getInt(color, "g"));
		float b = convertColor(getInt(color, "b"));

		return new Color(r, g, b, 0.3f);
	}

	private Color getColorNoTransparency(JSONObject color) {
		int r = getInt(color, "r");
		int g = getInt(color, "g");
		int b = getInt(color, "b");

		return new Color(r, g, b);
	}

	// simple caching
	private Map<String, BufferedImage> imageCache = new HashMap<String, BufferedImage>();

	private void drawPicture(Graphics2D graph, JSONObject geometry, JSONObject symbol) {
		String urlString = (String) symbol.get("url");

		try {
			if (urlString.startsWith("/")) {
				String referenceURL = getReferenceURL();
				int startIndex = referenceURL.indexOf('/', referenceURL.indexOf("//") + 2);
				String host = referenceURL.substring(0, startIndex);
				urlString = host + urlString;
			} else
				urlString = getReferenceURL() + urlString;

			BufferedImage bf = imageCache.get(urlString);
			if (bf == null) {
				bf = ImageIO.read(allowedURL(urlString.toString()));
				imageCache.put(urlString, bf);
			}

			int x = convertX((Double) ((JSONArray) geometry.get("coords")).get(0));
			int y = convertY((Double) ((JSONArray) geometry.get("coords")).get(1));

			int imgX = x - bf.getWidth() / 2;
			int imgY = y - bf.getHeight() / 2;

			graph.drawImage(bf, null, imgX + getInt(symbol, "xoffset"), imgY + (-1 * getInt(symbol, "yoffset")));
		} catch (MalformedURLException e) {
			SpatialLogger.getLogger().error("Can't find image:" + urlString, e);
		} catch (IOException e) {
			SpatialLogger.getLogger().error("Can't access image:" + urlString, e);
		}
	}

	private String getReferenceURL() {
		return referenceURL;
	}

	/** The web application's server (scheme, host and port), whose images the export reads too. */
	private URL webServerURL;

	public void setWebServerURL(URL webServerURL) {
		this.webServerURL = webServerURL;
	}

	/**
	 * The URL of spec when it has the scheme, host and port of the web application's server or of a
	 * configured map service: the export reads images from those servers only.
	 */
	private URL allowedURL(String spec) throws IOException {
		URL url = new URL(spec);
		String urlOrigin = origin(url);
		if (webServerURL != null && urlOrigin.equals(origin(webServerURL)))
			return url;
		try {
			MboSetRemote services = MXServer.getMXServer().getMboSet("PLUSSMAPSERVICE",
					MXServer.getMXServer().getSystemUserInfo());
			try {
				for (MboRemote service = services.moveFirst(); service != null; service = services.moveNext()) {
					if (urlOrigin.equals(origin(new URL(service.getString("URL")))))
						return url;
				}
			} finally {
				services.close();
			}
		} catch (MXException e) {
			throw new IOException(e);
		}
		throw new MalformedURLException(spec + " is on neither the web application's server nor a map service's");
	}

	private static String origin(URL url) {
		return url.getProtocol() + "://" + url.getHost().toLowerCase() + ":"
				+ (url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
	}

	private void drawText(Graphics2D graph, JSONObject geometry, JSONObject symbol) {

		String text = (String) symbol.get("text");
		if (text == null || text.length() == 0)
			return;

		Color textColor = Color.BLACK;
		try {
			String colorStr = "#000000"; // black default
			if (symbol.get("color") != null)
				colorStr = (String) symbol.get("color");
			textColor = getColor(colorStr);
		} catch (Exception e) {
			textColor = getColorNoTransparency((JSONObject) symbol.get("color"));
		}
		graph.setColor(textColor);

		// obtain font rendering context
		FontRenderContext frc = graph.getFontRenderContext();

		// obtain x,y
		int x = convertX((Double) ((JSONArray) geometry.get("coords")).get(0));
		int y = convertY((Double) ((JSONArray) geometry.get("coords")).get(1));
		String outputText = convertNCRtoUnicode(text);

		Font font = getFontStyle(symbol, outputText, graph);

		// draw string at assigned location
		TextLayout textTl = new TextLayout(outputText, font, frc);
		textTl.draw(graph, (float) (x - textTl.getBounds().getWidth() / 2),
				(float) (y - textTl.getBounds().getHeight() / 2));
	}

	private Color getColor(String hexStr) {
		return Color.decode("0x" + hexStr.substring(1).toUpperCase());
	}

	private Font getFontStyle(JSONObject symbol, String text, Graphics2D graph) {
		JSONObject json = (JSONObject) symbol.get("font");

		String family = (String) json.get("family");
		String size = (String) json.get("size");
		String weight = (String) json.get("weight");

		if (size.endsWith("pt")) {
			int len = size.length();
			size = size.substring(0, len - 2);
		}

		int style = Font.PLAIN;
		if ("bold".equals(weight))
			style = Font.BOLD;

		else if ("italic".equals(weight))
			style = Font.ITALIC;

		Font font = new Font(family, style, Integer.parseInt(size));

		// fall back to the graphics font family when a character can't be displayed
		for (int i = 0; i < text.toCharArray().length; i++) {
			if (!font.canDisplay(text.toCharArray()[i])) {
				font = new Font(graph.getFont().getFamily(), style, Integer.parseInt(size));
			}
		}

		return font;
	}

	/** initial image x coordinate based upon scaled position */
	public int convertX(Double x) {
		return ((int) ((mapImageWidth * (x - extent.xmin)) / (extent.xmax - extent.xmin)));
	}

	/** initial image y coordinate based upon scaled position */
	public int convertY(Double y) {
		return ((int) ((mapImageHeight * (y - extent.ymax)) / (extent.ymin - extent.ymax)));
	}

	public void drawPolygon(Graphics2D graph, JSONObject geometry, JSONObject symbol) {
		// obtain object properties
		JSONArray geometryCoords = (JSONArray) geometry.get("coords");
		String style = (String) symbol.get("style");
		JSONObject color = (JSONObject) symbol.get("color");
		// draw the outline for the feature
		graph.setColor(getColorNoTransparency(color));
		graph.setStroke(getStrokeType(style, graph, -1));

		Polygon p = new Polygon();
		// each Polygon is made up of a set of rings each of which define the polygon bounding circuits
		// for each of the relevant coords, add a point to the Polygon
		for (int i = 0; i < geometryCoords.size(); i++) {

			JSONArray ring = (JSONArray) geometryCoords.get(i);

			for (int j = 0; j < ring.size(); j++) {
				p.addPoint(convertX((Double) ((JSONArray) ring.get(j)).get(0)),
						convertY((Double) ((JSONArray) ring.get(j)).get(1)));
			}

		}
		// With a colour 70% transparent, fill the polygon
		graph.setColor(getColorWithTransparency(color));
		graph.fillPolygon(p);
		// Change colour back to selected one for border
		graph.setColor(getColorNoTransparency(color));
		graph.drawPolygon(p);

	}

	private float convertColor(int value) {
		return Float.valueOf(value) / Float.valueOf(255);
	}

	private Stroke getStrokeType(String style, Graphics2D graph, float width) {
		width = width == -1 ? 2f : width;
		Stroke stroke = graph.getStroke();
		// style handling
		if ("dash".equals(style)) {
			stroke = new BasicStroke(width, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL, 0, new float[] { 9 }, 0);
		} else if ("dashdot".equals(style)) {
			stroke = new BasicStroke(width, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL, 0, new float[] { 9, 2 }, 0);
		} else if ("dashdotdot".equals(style)) {
			stroke = new BasicStroke(width, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL, 0, new float[] { 9, 2, 2 }, 0);
		} else if ("dot".equals(style)) {
			stroke = new BasicStroke(width, BasicStroke.JOIN_ROUND,
					BasicStroke.JOIN_ROUND, 0, new float[] { 2 }, 0);
		} else if ("solid".equals(style)) {
			stroke = new BasicStroke(width, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);
		}

		return stroke;
	}

	public void drawPolylines(Graphics2D graph, JSONObject geometry, JSONObject symbol) {

		JSONArray geometryCoords = (JSONArray) geometry.get("coords");
		int width = getInt(symbol, "width");
		JSONObject color = (JSONObject) symbol.get("color");
		String style = (String) symbol.get("style");

		graph.setColor(getColorNoTransparency(color));
		graph.setStroke(getStrokeType(style, graph, width));
		// for each path draw a line connecting each part of the path
		for (int i = 0; i < geometryCoords.size(); i++) {
			JSONArray path = (JSONArray) geometryCoords.get(i);
			GeneralPath polyline = new GeneralPath(GeneralPath.WIND_NON_ZERO);
			polyline.moveTo(convertX((Double) ((JSONArray) path.get(0)).get(0)),
					convertY((Double) ((JSONArray) path.get(0)).get(1)));
			for (int j = 1; j < path.size(); j++) {
				polyline.lineTo(convertX((Double) ((JSONArray) path.get(j)).get(0)),
						convertY((Double) ((JSONArray) path.get(j)).get(1)));
			}
			graph.draw(polyline);
		}
	}

	/*
	 * Unwraps quoted nested objects, unescapes double quotes and quotes undefined values.
	 */
	static public String cleanJsonObject(String jsonInputStr) {
		return jsonInputStr.replaceAll("\"\\{", "{") // removing a double quote around the left curly
				// bracket
				.replaceAll("\\}\"", "}")		// removing a double quote around the right curly
				// bracket
				.replaceAll("\\\\\"", "\"")	// replace escaped double quotes with plain double quotes
				.replaceAll("undefined", "\"undefined\""); // replace undefined with string undefined
	}

	/**
	 * Takes in an existing image and applies an opacity level leveraging the AlphaComposite object.
	 * 
	 * @param bi an existing image (unmodified)
	 * @param alpha the opacity level to be have applied to the image
	 * @return bufferedImage a modified image with the desired opacity specified
	 */
	private static BufferedImage applyOpacity(BufferedImage bi, float alpha) {
		BufferedImage alphaImage = new BufferedImage(bi.getWidth(), bi.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D big = alphaImage.createGraphics();
		big.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		big.drawImage(bi, null, 0, 0);
		big.dispose();
		return alphaImage;
	}

	// convert &#xxx; Unicodes to String
	private static Pattern ncrPattern = Pattern.compile("&#(\\d+);");

	private static String convertNCRtoUnicode(String outputText) {
		// create matcher for given string
		Matcher ncrMatcher = ncrPattern.matcher(outputText);

		// find and replace each numeric character entity reference
		while (ncrMatcher.find()) {
			String unicode = ncrMatcher.group();
			String numStr = unicode.substring(2, unicode.length() - 1);
			Integer num = Integer.valueOf(numStr);
			if (Character.isValidCodePoint(num)) {
				// create string containing associated unicode
				String character = new String(Character.toChars(num));
				// replace '&#'nb';' with unicode
				outputText = outputText.replaceAll("&#" + numStr + ";", Matcher.quoteReplacement(character));
			}
		}
		return outputText;
	}

	public static void main(String[] args) {
		String text = "&#21313; a &#21313; &# &#27083; Fire";
		System.out.println(text);
		System.out.println(convertNCRtoUnicode(text));
	}
}
