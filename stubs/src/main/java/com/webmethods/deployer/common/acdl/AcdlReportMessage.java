// Stand-in for the deployment host's report message.
package com.webmethods.deployer.common.acdl;

public class AcdlReportMessage {

	public enum MessageType {
		MESSAGE, ERROR
	}

	private final MessageType type;
	private final String message;
	private final String componentName;
	private final String implementationType;

	public AcdlReportMessage(MessageType type, String message, String componentName, String implementationType) {
		this.type = type;
		this.message = message;
		this.componentName = componentName;
		this.implementationType = implementationType;
	}

	@Override
	public String toString() {
		return type + " [" + implementationType + " " + componentName + "] " + message;
	}
}
