// Stand-in for the service host's package manager: it keeps the package listeners and fires the
// load and unload events. An exception from a listener is logged and the host goes on.
package com.wm.app.b2b.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PackageManager {

	private static final List<PackageListener> listeners = new CopyOnWriteArrayList<PackageListener>();

	private interface Event {
		void fire(PackageListener listener, String pkgName) throws Exception;
	}

	public static void addPackageListener(PackageListener listener) {
		listeners.add(listener);
	}

	public static void removePackageListener(PackageListener listener) {
		listeners.remove(listener);
	}

	/** Fired after a package's startup services ran. */
	public static void postload(String pkgName) {
		fire("postload", PackageListener::postload, pkgName);
	}

	/** The host's reload of a package. */
	public static void reload(String pkgName) {
		fire("preunload", PackageListener::preunload, pkgName);
		fire("postunload", PackageListener::postunload, pkgName);
		fire("preload", PackageListener::preload, pkgName);
		fire("postload", PackageListener::postload, pkgName);
	}

	private static void fire(String name, Event event, String pkgName) {
		for (PackageListener listener : listeners) {
			try {
				event.fire(listener, pkgName);
			} catch (Exception e) {
				System.err.println("[ERROR] package listener " + name + "(" + pkgName + ") failed: " + e);
			}
		}
	}
}
