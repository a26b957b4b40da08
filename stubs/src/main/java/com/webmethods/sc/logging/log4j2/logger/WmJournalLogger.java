// Stand-in for the host's journal logger: prints the level, the key and the formatted bundle text to
// standard error. The level comes from the system property "ms.log.level" (default info).
package com.webmethods.sc.logging.log4j2.logger;

import com.webmethods.sc.LocalizedMessage;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WmJournalLogger {

	private static final List<String> LEVELS = Arrays.asList("trace", "debug", "info", "warn", "error");

	private final WmLoggerContext ctx;

	WmJournalLogger(WmLoggerContext ctx) {
		this.ctx = ctx;
	}

	public boolean isTraceEnabled() {
		return enabled("trace");
	}

	public void trace(String key, Object... params) {
		log("trace", key, params, null);
	}

	public void debug(String key, Object... params) {
		log("debug", key, params, null);
	}

	public void debug(String key, Object[] params, Throwable t) {
		log("debug", key, params, t);
	}

	public void info(String key, Object... params) {
		log("info", key, params, null);
	}

	public void warn(String key, Object... params) {
		log("warn", key, params, null);
	}

	public void error(String key, Object... params) {
		log("error", key, params, null);
	}

	public void error(String key, Object[] params, Throwable t) {
		log("error", key, params, t);
	}

	private static boolean enabled(String level) {
		return LEVELS.indexOf(level) >= LEVELS.indexOf(System.getProperty("ms.log.level", "info"));
	}

	private void log(String level, String key, Object[] params, Throwable t) {
		if (!enabled(level)) {
			return;
		}
		if (t == null && params != null && params.length > 0 && params[params.length - 1] instanceof Throwable) {
			t = (Throwable) params[params.length - 1];
		}
		String text = new LocalizedMessage(key, params, ctx.getResourceBundleName(), ctx.getLoader())
				.getMessage(Locale.getDefault());
		System.err.println("[" + level.toUpperCase() + "] [" + ctx.getComponentId() + "] " + key + " " + text);
		if (t != null && enabled("debug")) {
			t.printStackTrace();
		}
	}
}
