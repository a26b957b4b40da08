package com.zallador.mobile.datasync.msc;

/**
 * States of a Mobile Sync Component; the name is what the configuration file stores and what
 * validatenMscState matches, ignoring case.
 */
public enum MobileSyncComponentStates {
	/**
	 * Each constant carries its text from MobileSyncConstants, and getName returns that text
	 * rather than the Java constant name.
	 */
	ENABLED(MobileSyncConstants.ENABLED), DISABLED(MobileSyncConstants.DISABLED), SUSPENDED(MobileSyncConstants.SUSPENDED);

	// Declaring a member variable to hold the enum value.
	private final String name;

	// Constructor to initialize the name
	private MobileSyncComponentStates(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
