// Stand-in for the host library's checked validation error.
package com.wm.util;

public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
