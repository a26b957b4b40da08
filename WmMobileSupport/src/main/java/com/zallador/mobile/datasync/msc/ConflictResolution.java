package com.zallador.mobile.datasync.msc;

/**
 * Provides conflict resolution strategies 
 */
public interface ConflictResolution {
	/**
	 * Display name of the strategy, used as the text shown for each rule.
	 */
	String getName();
}
