// Stand-in for the host library's Map view of a pipeline (IData).
package com.zallador.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IDataMap extends AbstractMap<String, Object> {

	private final IData data;

	public IDataMap() {
		this(null);
	}

	/** A null IData acts as an empty one. */
	public IDataMap(IData data) {
		this.data = data == null ? IDataFactory.create() : data;
	}

	public IData getIData() {
		return data;
	}

	@Override
	public Object get(Object key) {
		return IDataUtil.get(data.getCursor(), (String) key);
	}

	@Override
	public boolean containsKey(Object key) {
		IDataCursor c = data.getCursor();
		while (c.next()) {
			if (c.getKey().equals(key)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object put(String key, Object value) {
		Object old = get(key);
		IDataUtil.put(data.getCursor(), key, value);
		return old;
	}

	@Override
	public Object remove(Object key) {
		Object old = get(key);
		IDataUtil.remove(data.getCursor(), (String) key);
		return old;
	}

	public String getAsString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public String getAsString(String key, String defaultValue) {
		String value = getAsString(key);
		return value == null ? defaultValue : value;
	}

	public IData getAsIData(String key) {
		Object value = get(key);
		return value instanceof IData ? (IData) value : null;
	}

	public IData[] getAsIDataArray(String key) {
		Object value = get(key);
		return value instanceof IData[] ? (IData[]) value : null;
	}

	public Long getAsLong(String key) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return value == null ? null : Long.valueOf(value.toString().trim());
	}

	@Override
	public Set<Entry<String, Object>> entrySet() {
		return new AbstractSet<Entry<String, Object>>() {
			public Iterator<Entry<String, Object>> iterator() {
				List<Entry<String, Object>> entries = new ArrayList<Entry<String, Object>>();
				IDataCursor c = data.getCursor();
				while (c.next()) {
					entries.add(new IDataMapEntry(c.getKey(), c.getValue()));
				}
				return entries.iterator();
			}

			public int size() {
				int n = 0;
				IDataCursor c = data.getCursor();
				while (c.next()) {
					n++;
				}
				return n;
			}
		};
	}

	public static class IDataMapEntry extends SimpleEntry<String, Object> {
		private static final long serialVersionUID = 1L;

		IDataMapEntry(String key, Object value) {
			super(key, value);
		}
	}
}
