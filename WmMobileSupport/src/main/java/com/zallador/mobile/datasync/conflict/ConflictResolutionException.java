/*
 * Checked exception for conflict resolution failures, with an optional message.
 */
package com.zallador.mobile.datasync.conflict;

public class ConflictResolutionException extends Exception {

	public ConflictResolutionException() {
		super();
	}

	public ConflictResolutionException(String message) {
		super(message);
	}

}
