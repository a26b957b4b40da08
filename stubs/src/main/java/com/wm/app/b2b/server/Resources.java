// Stand-in for the service host's view of the folders under the server folder.
package com.wm.app.b2b.server;

import java.io.File;

public class Resources {

	private final File root;

	public Resources(File root) {
		this.root = root;
	}

	public File getPackageConfigDir(String pkg) {
		return new File(new File(new File(root, "packages"), pkg), "config");
	}
}
