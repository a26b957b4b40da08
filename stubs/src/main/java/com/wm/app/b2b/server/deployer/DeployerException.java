// Stand-in for the deployment host's checked error.
package com.wm.app.b2b.server.deployer;

public class DeployerException extends Exception {
	private static final long serialVersionUID = 1L;

	public DeployerException(String message) {
		super(message);
	}

	public DeployerException(Throwable cause) {
		super(cause);
	}
}
