package com.jalmedex.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
	Utility class for converting java.util.map <-> array of map entry objects
	<pre>
	Usage:
	Given a map of URL,String

	private MapEntry element array is defined as

	Map m = new HashMap();
	m.put(<url>,<string>);
	MapEntry[] entries = (MapEntry[])MapUtil.mapToMapEntry(m,MapEntry.class);
	</pre>
 */
public class  MapUtil {
	/**
		Convert a MapEntry array to java.util.Map
	*/
	public static final Map mapEntryToMap(Object mapEntryArray) {
		// Null or non-array input returns null.
		if (mapEntryArray == null) {
			return null;
		}

		Class cls = mapEntryArray.getClass();
		if (!cls.isArray()) {
			return null;
		}

		Map result = null;
		try {
			Class[] argTypes = {  };
			Class compType = cls.getComponentType();
			// The element type needs public no-argument getkey and getvalue methods. If either is
			// missing, getMethod throws, and the catch below returns null.
			Method getKeyMethod = compType.getMethod("getkey", argTypes);
			Method getValueMethod = compType.getMethod("getvalue", argTypes);

			if (getKeyMethod == null || getValueMethod == null) {
				return null;
			}

			Object[] args = new Object[0];
			result = new HashMap();
			int len = Array.getLength(mapEntryArray);
			for (int i = 0; i < len; i++) {
				Object item = Array.get(mapEntryArray, i /*index*/ );
				// With duplicate keys, the later entry wins. A null element makes invoke fail, so
				// the whole result becomes null.
				result.put(getKeyMethod.invoke(item, args), getValueMethod.invoke(item, args));
			}
		} catch(Exception e) {
			result = null;
			// Any failure yields null after printing the stack trace.
			e.printStackTrace();
		}

		return result;
	}

	/**
		Convert java.util.Map to an array of MapEntry
	*/
	public static final Object mapToMapEntry(Map map, Class entryClass) {
		if (map == null || entryClass ==  null) {
			return null;
		}

		int size = map.size();
		// entryClass needs a public (Object, Object) constructor taking key then value.
		Object result = Array.newInstance(entryClass, size);
		Class[] argTypes = { Object.class, Object.class };
		try {
			Constructor constructor = entryClass.getConstructor(argTypes);
			Object args[] = new Object[2];
			Iterator iter = map.entrySet().iterator();
			int i = 0;
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				args[0] = entry.getKey();
				args[1] = entry.getValue();
				Array.set(result, i++, constructor.newInstance(args));
			}
		} catch (Exception e) {
			// Failure yields null without logging.
			result = null;
		}

		return result;
	}
	
	/**
	 * Used only by toArray. toMap relies on the runtime type of the array it is given.
	 */
	Class entryType;
	
	public MapUtil(Class mapEntryClass) {
		entryType = mapEntryClass;
	}
	
	public Map toMap(Object entryArray) {
		return mapEntryToMap(entryArray);
	}
	
	public Object toArray(Map map) {
		return mapToMapEntry(map, entryType);
	}
}
