// Stand-in for the service host's server API.
package com.wm.app.b2b.server;

import java.io.File;

public class ServerAPI {

	public static File getPackageConfigDir(String pkg) {
		return new Resources(Server.getResources()).getPackageConfigDir(pkg);
	}
}
