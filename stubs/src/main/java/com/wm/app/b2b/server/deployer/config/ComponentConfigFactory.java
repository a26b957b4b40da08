// Stand-in for the deployment host's component factory.
package com.wm.app.b2b.server.deployer.config;

public class ComponentConfigFactory {

	public static ComponentConfig createComponentConfig(String name, String implementationType) {
		return new ComponentConfig(name, implementationType);
	}
}
