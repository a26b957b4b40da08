// Stand-in for the service host's path helper: paths are field names joined by "/".
package com.wm.lang.ns;

public class WmPathInfo {

	/** The field's slash path from the document root. */
	public static String createPath(NSField field) {
		String path = field.getName();
		for (NSRecord parent = field.parent; parent != null && parent.parent != null; parent = parent.parent) {
			path = parent.getName() + "/" + path;
		}
		return path;
	}

	/** The path's items, each of any type. */
	public static WmPathItem[] parsePath(String path) {
		String[] names = path.split("/");
		WmPathItem[] items = new WmPathItem[names.length];
		for (int i = 0; i < names.length; i++) {
			items[i] = new WmPathItem(names[i].trim());
		}
		return items;
	}
}
