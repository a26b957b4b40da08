/*
 * Result codes for sync records and mobile clients; toString returns the numeric code, so
 * getEnumForValue matches only that code given as a String.
 */
package com.zallador.mobile.datasync.store;

public enum Status {

	MOBILE_CLIENT_VALIDATION_FAILURE(30), MOBILE_CLIENT_INVALID_FILTER(31), MOBILE_CLIENT_PARTIAL_FAILURE(40), MOBILE_CLIENT_COMPLETE_FAILURE(50), RECORD_ACTION_RESOLVED(2), RECORD_ACTION_SUCCESS(
			0), RECORD_ACTION_NOOP(3), RECORD_ACTION_FAILURE(1);

	private int value;

	Status(int value) {
		this.value = value;
	}

	public static Status getEnumForValue(Object value) {
		Status[] values = Status.values();
		String enumValue = null;
		for (Status eachValue : values) {
			enumValue = eachValue.toString();
			// For example, "30" gives MOBILE_CLIENT_VALIDATION_FAILURE, while the name or an
			// Integer 30 gives null.
			if (enumValue.equals(value)) {
				return eachValue;
			}
		}
		return null;
	}

	public String toString() {
		return String.valueOf(this.value);
	}

}
