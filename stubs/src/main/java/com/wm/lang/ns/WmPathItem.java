// Stand-in for one step of a service host path: a name and a field type (-1 for any type).
package com.wm.lang.ns;

public class WmPathItem {

	private final String name;
	private int type = -1;

	WmPathItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
