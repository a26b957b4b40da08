// Stand-in for the service host's pipeline helpers, working on the in-memory IData.
package com.wm.data;

import java.util.Arrays;
import java.util.Comparator;

public class IDataUtil {

	/** Moves the cursor to the key and returns its value, or null when absent. */
	public static Object get(IDataCursor cursor, String key) {
		// Only cursors from IDataFactory work here, unlike the host's helpers, which take any
		// IDataCursor.
		IDataFactory.Cursor c = (IDataFactory.Cursor) cursor;
		int i = c.data.indexOf(key);
		if (i < 0) {
			return null;
		}
		c.pos = i;
		return c.data.values.get(i);
	}

	public static String getString(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value instanceof String ? (String) value : null;
	}

	public static boolean getBoolean(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value != null && Boolean.parseBoolean(value.toString());
	}

	public static IData[] getIDataArray(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value instanceof IData[] ? (IData[]) value : null;
	}

	/** Replaces the value of the key, or appends the pair. */
	public static void put(IDataCursor cursor, String key, Object value) {
		IDataFactory.Cursor c = (IDataFactory.Cursor) cursor;
		int i = c.data.indexOf(key);
		if (i < 0) {
			c.data.keys.add(key);
			c.data.values.add(value);
			i = c.data.keys.size() - 1;
		} else {
			c.data.values.set(i, value);
		}
		c.pos = i;
	}

	public static void remove(IDataCursor cursor, String key) {
		IDataFactory.Cursor c = (IDataFactory.Cursor) cursor;
		int i = c.data.indexOf(key);
		if (i >= 0) {
			c.data.keys.remove(i);
			c.data.values.remove(i);
			c.pos = i - 1;
		}
	}

	public static void append(IData src, IData dst) {
		merge(src, dst);
	}

	/** Copies every pair of src into dst. */
	public static void merge(IData src, IData dst) {
		if (src == null) {
			return;
		}
		IDataCursor from = src.getCursor();
		IDataCursor to = dst.getCursor();
		while (from.next()) {
			put(to, from.getKey(), from.getValue());
		}
	}

	/** Deep comparison: nested IData, arrays element by element, other values by equals. */
	public static boolean equals(IData a, IData b) {
		if (a == null || b == null) {
			return a == b;
		}
		IDataFactory.Data x = (IDataFactory.Data) a;
		IDataFactory.Data y = (IDataFactory.Data) b;
		if (x.keys.size() != y.keys.size()) {
			return false;
		}
		for (int i = 0; i < x.keys.size(); i++) {
			int j = y.indexOf(x.keys.get(i));
			if (j < 0 || !valueEquals(x.values.get(i), y.values.get(j))) {
				return false;
			}
		}
		return true;
	}

	private static boolean valueEquals(Object a, Object b) {
		if (a instanceof IData && b instanceof IData) {
			return equals((IData) a, (IData) b);
		}
		if (a instanceof Object[] && b instanceof Object[]) {
			Object[] x = (Object[]) a;
			Object[] y = (Object[]) b;
			if (x.length != y.length) {
				return false;
			}
			for (int i = 0; i < x.length; i++) {
				if (!valueEquals(x[i], y[i])) {
					return false;
				}
			}
			return true;
		}
		return a == null ? b == null : a.equals(b);
	}

	/** Sorts the array in place by the string form of the key's value, and returns it. */
	public static IData[] sortIDataArrayByKey(IData[] array, String key, int mode, boolean descending) {
		if (array == null) {
			return null;
		}
		// Unlike the host, the mode argument is ignored: values always compare as strings, so "10"
		// sorts before "9".
		Comparator<IData> byKey = Comparator.comparing(d -> {
			Object value = d == null ? null : get(d.getCursor(), key);
			return value == null ? "" : value.toString();
		});
		Arrays.sort(array, descending ? byKey.reversed() : byKey);
		return array;
	}
}
