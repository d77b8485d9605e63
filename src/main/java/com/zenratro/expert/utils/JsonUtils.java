/*
 * Walks a parsed fastjson tree along a list of object keys plus an optional final key. It then
 * binds the node it found to an entity class by re-serializing it to text and parsing with smart
 * field matching off. getString and hasNext read the "data" wrapper and turn any failure into null
 * or false.
 */
package com.zenratro.expert.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口返回的JSON转实体（fastjson）。字段名按大小写严格匹配；
 * 对象或数组落到String字段时，存的是它的JSON文本。
 */
public class JsonUtils {

	/** 从根依次进入path里的对象，再进入key（非空时），把它转成clazz；path为null时转整个字符串 */
	public static <T> T getBean(String json, List<String> path, String key, Class<T> clazz) {
		return toBean(find(json, path, key), clazz);
	}

	/** 同getBean，找到的是数组，逐个转成clazz */
	public static <T> ArrayList<T> getBeanList(String json, List<String> path, String key, Class<T> clazz) {
		// A missing node returns null, while a node that is not an array makes this cast throw
		// ClassCastException.
		List<?> array = (List<?>) find(json, path, key);
		if (array == null) {
			return null;
		}
		ArrayList<T> list = new ArrayList<T>();
		for (Object item : array) {
			list.add(toBean(item, clazz));
		}
		return list;
	}

	/** data.next：是否还有下一页 */
	public static boolean hasNext(String json) {
		try {
			return JSON.parseObject(json).getJSONObject("data").getBooleanValue("next");
		} catch (Exception e) {
			return false;
		}
	}

	/** data下的key，data里没有时取根上的 */
	public static String getString(String json, String key) {
		try {
			JSONObject root = JSON.parseObject(json);
			Object data = root.get("data");
			return data instanceof JSONObject && ((JSONObject) data).containsKey(key)
					? ((JSONObject) data).getString(key) : root.getString(key);
		} catch (Exception e) {
			return null;
		}
	}

	private static Object find(String json, List<String> path, String key) {
		Object node = JSON.parse(json);
		if (path != null) {
			for (String name : path) {
				// Each step assumes an object. A missing name gives null, and the next step or key
				// lookup then throws NullPointerException.
				node = ((JSONObject) node).get(name);
			}
		}
		// A null or empty key returns the node that path reached.
		return StringUtils.isNullOrEmpty(key) ? node : ((JSONObject) node).get(key);
	}

	private static <T> T toBean(Object node, Class<T> clazz) {
		// A string node is handed to the parser as JSON text itself; any other node is serialized
		// first.
		String text = node instanceof String ? (String) node : JSON.toJSONString(node);
		return JSON.parseObject(text, clazz, Feature.DisableFieldSmartMatch);
	}
}
