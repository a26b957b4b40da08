// Stand-in for the service host's quiesce mode: on when the system property "is.quiesce" is true.
package com.wm.app.b2b.server.quiesce.framework;

public class QuiesceModeManager {

	private static final QuiesceModeManager instance = new QuiesceModeManager();

	public static QuiesceModeManager getInstance() {
		return instance;
	}

	public boolean isQuiesceMode() {
		return Boolean.getBoolean("is.quiesce");
	}
}
