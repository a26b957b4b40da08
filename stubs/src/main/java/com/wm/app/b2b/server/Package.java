// Stand-in for a package of the service host: the unit that holds services and document types.
package com.wm.app.b2b.server;

public class Package {

	private final String name;

	public Package(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
