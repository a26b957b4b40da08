// Stand-in for the host logging library's logger factory.
package com.webmethods.sc.logging.log4j2.logger;

public class WmLoggerFactory {

	private final LoggerFactoryContext context;

	private WmLoggerFactory(LoggerFactoryContext context) {
		this.context = context;
	}

	public static WmLoggerFactory getInstance(LoggerFactoryContext context) {
		return new WmLoggerFactory(context);
	}

	public WmJournalLogger create(WmLoggerContext ctx) {
		return new WmJournalLogger(ctx);
	}

	@Override
	public String toString() {
		return "WmLoggerFactory[" + context + "]";
	}
}
