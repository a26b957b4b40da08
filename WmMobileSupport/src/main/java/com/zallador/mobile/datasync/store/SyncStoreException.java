/*
 * Checked exception for store failures, optionally wrapping the underlying cause.
 */
package com.zallador.mobile.datasync.store;

public class SyncStoreException extends Exception {

	public SyncStoreException(Throwable t) {
		super(t);
	}
	
	public SyncStoreException() {

	}
}
