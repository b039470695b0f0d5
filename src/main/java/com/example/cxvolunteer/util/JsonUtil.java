/*
 * Flattens a server JSON object one level into Java maps. It walks the top-level keys once,
 * rewrites arrays of objects and single objects through toStringMap, and copies everything else.
 * Any JSONException during the walk discards the partial map and returns null.
 */
package com.example.cxvolunteer.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 把服务器返回的 JSON 对象转成 HashMap：数组成员转为 ArrayList<HashMap<String, String>>，
 * 对象成员转为 HashMap<String, String>，其余成员保留原值；输入为空或格式错误时返回 null
 */
public class JsonUtil {

	public static HashMap<String, Object> parseJsonFinal(String json) {
		if (json == null || "".equals(json)) {
			return null;
		}
		try {
			JSONObject jObject = new JSONObject(json);
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = jObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = jObject.get(key);
				if (value instanceof JSONArray) {
					JSONArray array = (JSONArray) value;
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					// getJSONObject throws when an element is not an object, so an array such as
					// [1,2] makes the whole parse return null.
					for (int i = 0; i < array.length(); i++) {
						list.add(toStringMap(array.getJSONObject(i)));
					}
					map.put(key, list);
				} else if (value instanceof JSONObject) {
					map.put(key, toStringMap((JSONObject) value));
				} else {
					// Strings, numbers, booleans and JSONObject.NULL are stored unchanged.
					map.put(key, value);
				}
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HashMap<String, String> toStringMap(JSONObject jo) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Every value becomes a string: JSON null becomes an empty string, the number 3
			// becomes "3", and a nested object becomes its JSON text.
			map.put(key, jo.isNull(key) ? "" : jo.getString(key));
		}
		return map;
	}
}
