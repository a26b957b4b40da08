// Stand-in for the host library's localized message: a bundle text formatted with MessageFormat.
package com.webmethods.sc;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedMessage {

	private final String key;
	private final Object[] params;
	private final String bundleName;
	private final ClassLoader loader;

	public LocalizedMessage(String key, String bundleName, ClassLoader loader) {
		this(key, null, bundleName, loader);
	}

	public LocalizedMessage(String key, Object[] params, String bundleName, ClassLoader loader) {
		this.key = key;
		this.params = params;
		this.bundleName = bundleName;
		this.loader = loader;
	}

	/** The bundle text for the key, formatted with the parameters; the key itself when there is none. */
	public String getMessage(Locale locale) {
		String pattern = key;
		try {
			pattern = ResourceBundle.getBundle(bundleName, locale, loader).getString(key);
		} catch (MissingResourceException | NullPointerException e) {
			// falls back to the key
		}
		return params == null || params.length == 0 ? pattern : MessageFormat.format(pattern, params);
	}
}
