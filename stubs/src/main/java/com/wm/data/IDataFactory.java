// Stand-in for the service host's pipeline factory, with the in-memory IData it creates.
package com.wm.data;

import java.util.ArrayList;
import java.util.List;

public class IDataFactory {

	public static IData create() {
		return new Data();
	}

	static class Data implements IData {
		private static final long serialVersionUID = 1L;
		final List<String> keys = new ArrayList<String>();
		final List<Object> values = new ArrayList<Object>();

		public IDataCursor getCursor() {
			return new Cursor(this);
		}

		int indexOf(String key) {
			return keys.indexOf(key);
		}
	}

	static class Cursor implements IDataCursor {
		final Data data;
		int pos = -1;

		Cursor(Data data) {
			this.data = data;
		}

		public boolean next() {
			if (pos + 1 >= data.keys.size()) {
				return false;
			}
			pos++;
			return true;
		}

		public String getKey() {
			return pos < 0 || pos >= data.keys.size() ? null : data.keys.get(pos);
		}

		public Object getValue() {
			return pos < 0 || pos >= data.keys.size() ? null : data.values.get(pos);
		}

		public void insertAfter(String key, Object value) {
			pos++;
			data.keys.add(pos, key);
			data.values.add(pos, value);
		}

		/**
		 * Does nothing in this stub, so the cursor stays usable; the host's destroy releases it.
		 */
		public void destroy() {
		}
	}
}
