// Plain stand-in for the 3D city host's object attributes: a map of string attributes per object.
package com.talmetra.cemodel;

import java.util.HashMap;
import java.util.Map;

public class CEObjectAttributeMap {
	/** The attribute source meaning "the object's own attribute". */
	public static final String OBJECT_UUID = "object";

	private final Map<Object, Map<String, String>> attributes = new HashMap<>();

	/** The attribute key of obj, or null when it has none. */
	public String getString(Object obj, String key) {
		Map<String, String> map = attributes.get(obj);
		return map == null ? null : map.get(key);
	}

	public void put(Object obj, String key, String value) {
		attributes.computeIfAbsent(obj, o -> new HashMap<>()).put(key, value);
	}
}
