// Stand-in for the service host's server: the server folder comes from the system property
// "is.server.root", by default "server" under the working directory.
package com.wm.app.b2b.server;

import java.io.File;

public class Server {

	public static File getResources() {
		return new File(System.getProperty("is.server.root", "server")).getAbsoluteFile();
	}

	public static File getConfDir() {
		return new File(getResources(), "config");
	}
}
