// Stand-in for the service host client's checked service error.
package com.wm.app.b2b.client;

public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;
}
