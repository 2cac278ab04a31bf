/*
 * Holds arbitrary objects in one static map keyed by string, shared across the whole process until
 * clear() is called.
 */
package com.weltano.yfl.tools;

import java.util.HashMap;

/**
 * 自定义数据保存
 */
public class ObjectSavedInstance {

	private static HashMap<String, Object> savedMap = new HashMap<String, Object>();

	public static Object get(String key) {
		return savedMap.get(key);
	}

	public static void save(String key, Object obj) {
		savedMap.put(key, obj);
	}

	public static void clear() {
		savedMap.clear();
	}

}
