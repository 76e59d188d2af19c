// Replacement for the maker's JSON library (outside code, not fetched): a JSON array as an ArrayList, parsed and written by json-simple.
package com.ibm.json.java;

import java.util.ArrayList;

import org.json.simple.JSONValue;

public class JSONArray extends ArrayList {

	private static final long serialVersionUID = 1L;

	public JSONArray() {
		super();
	}

	public JSONArray(int initialCapacity) {
		super(initialCapacity);
	}

	@Override
	public String toString() {
		return JSONValue.toJSONString(this);
	}
}
