// Replacement for the maker's JSON library (outside code, not fetched): a JSON object as a HashMap, parsed and written by json-simple.
package com.ibm.json.java;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Parsing goes through json-simple with a container factory, so nested objects and arrays come
 * back as these classes. A syntax error or a non-object top level surfaces as IOException.
 */
public class JSONObject extends HashMap {

	private static final long serialVersionUID = 1L;

	static final ContainerFactory CONTAINERS = new ContainerFactory() {
		public Map createObjectContainer() {
			return new JSONObject();
		}

		public List creatArrayContainer() {
			return new JSONArray();
		}
	};

	public static JSONObject parse(String text) throws IOException {
		return parse(new StringReader(text));
	}

	public static JSONObject parse(Reader reader) throws IOException {
		return (JSONObject) parseAny(reader);
	}

	static Object parseAny(Reader reader) throws IOException {
		try {
			return new JSONParser().parse(reader, CONTAINERS);
		} catch (ParseException e) {
			throw new IOException(e.toString(), e);
		} catch (ClassCastException e) {
			throw new IOException(e.toString(), e);
		}
	}

	@Override
	public String toString() {
		return JSONValue.toJSONString(this);
	}
}
