/*
 * Converts between maps and JSON text. parseMap parses text into a JSONObject, and fromJson then
 * walks it recursively into ArrayMap, List and plain values. mapToString goes the other way
 * through JSONObject.
 */
package com.lorrazo.ba.ct;

import com.lorrazo.ba.util.ArrayMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maps are stored and handed on as JSON text; parseMap is the inverse of mapToString.
 */
public class DataUtil {
	public static class Convert {
		public static int toInt(String s) {
			// Text that does not parse, including null, gives 0.
			return TypeConverter.INT.parse(s);
		}
	}

	public static String mapToString(Map map) {
		// A null map becomes "", which parseMap turns back into an empty map.
		return map == null ? "" : new JSONObject(map).toString();
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseMap(String s) {
		// Empty input yields a HashMap, while parsed input yields an ArrayMap.
		if (s == null || s.length() == 0)
			return new HashMap<String, Object>();
		try {
			return (Map<String, Object>) fromJson(new JSONObject(s));
		} catch (JSONException e) {
			// Malformed text surfaces as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	public static String asString(Object o) {
		return o == null ? "" : o.toString();
	}

	/** A JSON value as plain data: objects as ArrayMap, arrays as List. */
	public static Object fromJson(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject jo = (JSONObject) v;
			ArrayMap map = new ArrayMap();
			for (Iterator<String> it = jo.keys(); it.hasNext();) {
				String k = it.next();
				map.put(k, fromJson(jo.get(k)));
			}
			return map;
		}
		if (v instanceof JSONArray) {
			JSONArray ja = (JSONArray) v;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ja.length(); i++)
				list.add(fromJson(ja.get(i)));
			return list;
		}
		// JSON null becomes Java null, and strings, numbers and booleans pass through unchanged;
		// {"a":[1,null]} gives a map whose key a holds the list [1, null].
		return v == JSONObject.NULL ? null : v;
	}
}
