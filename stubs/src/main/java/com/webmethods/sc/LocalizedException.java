// Stand-in for the host library's localized exception: its message is the formatted bundle text.
package com.webmethods.sc;

import java.util.Locale;

public class LocalizedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final LocalizedMessage message;

	public LocalizedException(String key, String bundleName, ClassLoader loader) {
		this(key, null, null, bundleName, loader);
	}

	public LocalizedException(String key, Object[] params, String bundleName, ClassLoader loader) {
		this(key, params, null, bundleName, loader);
	}

	public LocalizedException(String key, Throwable cause, String bundleName, ClassLoader loader) {
		this(key, null, cause, bundleName, loader);
	}

	public LocalizedException(String key, Object[] params, Throwable cause, String bundleName, ClassLoader loader) {
		super(key, cause);
		this.message = new LocalizedMessage(key, params, bundleName, loader);
	}

	@Override
	public String getMessage() {
		return message.getMessage(Locale.getDefault());
	}
}
