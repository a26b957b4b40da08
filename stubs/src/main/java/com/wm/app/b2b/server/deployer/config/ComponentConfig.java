// Stand-in for the deployment host's component of a composite.
package com.wm.app.b2b.server.deployer.config;

import java.util.ArrayList;
import java.util.List;

public class ComponentConfig {

	private final String name;
	private final String implementationType;
	private String displayName;
	private final List<PropertyConfig> properties = new ArrayList<PropertyConfig>();

	ComponentConfig(String name, String implementationType) {
		this.name = name;
		this.implementationType = implementationType;
	}

	public String getName() {
		return name;
	}

	public String getImplementationType() {
		return implementationType;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public List<PropertyConfig> getProperties() {
		return properties;
	}
}
