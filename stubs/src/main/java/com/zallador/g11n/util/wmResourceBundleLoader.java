// Stand-in for the host library's resource bundle loader.
package com.zallador.g11n.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class wmResourceBundleLoader {

	public static ResourceBundle getBundle(String name, Locale locale, ClassLoader loader) {
		return ResourceBundle.getBundle(name, locale, loader);
	}
}
