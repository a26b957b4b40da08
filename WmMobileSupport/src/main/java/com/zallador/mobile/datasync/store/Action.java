/*
 * Sync change types with fixed numeric codes; toAction accepts either the name or the code, so
 * "DELETE" and "1" both give DELETE, and anything else gives null.
 */
package com.zallador.mobile.datasync.store;

public enum Action {
	CREATE(0), DELETE(1), UPDATE(2);
	
	private int value;
	Action(int value) {
		this.value = value;
	}
	
	public String toNumber() {
		return String.valueOf(this.value);
	}
	
	public static Action toAction(String value) {
		Action[] values = Action.values();
		for (Action eachValue: values) {
			if (eachValue.toString().equals(value) || eachValue.toNumber().equals(value)){
				return eachValue;
			}
		}
		return null;
	}
	
}
