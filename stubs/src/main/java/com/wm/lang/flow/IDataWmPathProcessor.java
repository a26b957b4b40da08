// Stand-in for the service host's walk of a path through pipeline values.
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;

public class IDataWmPathProcessor {

	/** The value at the slash path, or null. */
	public static Object getNode(IData data, String path) {
		Object value = data;
		for (WmPathItem item : WmPathInfo.parsePath(path)) {
			if (!(value instanceof IData)) {
				return null;
			}
			value = get((IData) value, item, data);
		}
		return value;
	}

	/** The value of the item's name in the parent. */
	public static Object get(IData parent, WmPathItem item, IData pipeline) {
		return parent == null ? null : IDataUtil.get(parent.getCursor(), item.getName());
	}
}
