// Stand-in for the service host's node type.
package com.wm.lang.ns;

public class NSType {

	private final String name;

	NSType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
