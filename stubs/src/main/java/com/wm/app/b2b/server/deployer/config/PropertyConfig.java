// Stand-in for the deployment host's component property, a name and a value.
package com.wm.app.b2b.server.deployer.config;

public class PropertyConfig {

	private final String name;
	private final String value;

	public PropertyConfig(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
