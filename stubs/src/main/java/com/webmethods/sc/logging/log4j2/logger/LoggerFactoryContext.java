// Stand-in for the host logging library's factory context.
package com.webmethods.sc.logging.log4j2.logger;

public class LoggerFactoryContext {

	private final String id;
	private final String eventSourceType;
	private final String baseLoggerName;

	private LoggerFactoryContext(String id, String eventSourceType, String baseLoggerName) {
		this.id = id;
		this.eventSourceType = eventSourceType;
		this.baseLoggerName = baseLoggerName;
	}

	public static LoggerFactoryContext getInstance(String id, String eventSourceType, String baseLoggerName) {
		return new LoggerFactoryContext(id, eventSourceType, baseLoggerName);
	}

	public String getBaseLoggerName() {
		return baseLoggerName;
	}

	/** This stand-in logs to standard error, so there is no log directory. */
	public String getLogDirectoryName() {
		return null;
	}

	public String getEventSourceType() {
		return eventSourceType;
	}

	@Override
	public String toString() {
		return id + "/" + eventSourceType + "/" + baseLoggerName;
	}
}
