// Stand-in for the service host's resource bundle look-up.
package com.wm.app.b2b.server;

import java.util.ResourceBundle;

public class BundleUtil {

	public static ResourceBundle getBundle(String name) {
		return ResourceBundle.getBundle(name);
	}
}
