// Stand-in for the service host's journal log: it keeps the registered components.
package com.wm.util;

import java.util.ResourceBundle;

public class JournalLogger {

	/** Loads the facilities bundle and logs the registration. */
	public static void registerComponent(String id, String name, String facilitiesBundle) {
		ResourceBundle facilities = ResourceBundle.getBundle(facilitiesBundle);
		System.err.println("[INFO] journal component " + id + " (" + name + ") registered with facilities "
				+ facilities.keySet());
	}
}
