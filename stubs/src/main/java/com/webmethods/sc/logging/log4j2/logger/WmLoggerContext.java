// Stand-in for the host logging library's logger context: component, facility and bundle.
package com.webmethods.sc.logging.log4j2.logger;

public class WmLoggerContext {

	private final String resourceBundleName;
	private final String componentId;
	private final String subcomponentId;
	private final ClassLoader loader;

	private WmLoggerContext(String resourceBundleName, String componentId, String subcomponentId,
			ClassLoader loader) {
		this.resourceBundleName = resourceBundleName;
		this.componentId = componentId;
		this.subcomponentId = subcomponentId;
		this.loader = loader;
	}

	public static WmLoggerContext getInstance(String resourceBundleName, String componentId, String subcomponentId,
			ClassLoader loader) {
		return new WmLoggerContext(resourceBundleName, componentId, subcomponentId, loader);
	}

	public String getResourceBundleName() {
		return resourceBundleName;
	}

	public String getComponentId() {
		return componentId;
	}

	public String getSubcomponentId() {
		return subcomponentId;
	}

	ClassLoader getLoader() {
		return loader;
	}
}
