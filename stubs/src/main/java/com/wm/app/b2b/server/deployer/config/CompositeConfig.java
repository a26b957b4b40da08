// Stand-in for the deployment host's composite: the components it holds.
package com.wm.app.b2b.server.deployer.config;

import java.util.ArrayList;
import java.util.List;

public class CompositeConfig {

	private final List<ComponentConfig> components;

	public CompositeConfig(List<ComponentConfig> components) {
		this.components = components;
	}

	/** The components of that implementation type. */
	public List<ComponentConfig> getComponents(String implementationType) {
		List<ComponentConfig> result = new ArrayList<ComponentConfig>();
		for (ComponentConfig component : components) {
			if (component.getImplementationType().equals(implementationType)) {
				result.add(component);
			}
		}
		return result;
	}
}
