/*
 * Lists two conflict rules with display names, which toString returns.
 */
package com.zallador.mobile.datasync.msc;

public enum ConflictResolutionTypes {
	
		CLIENTWINS("Client wins"),
		SERVERWINS("Server wins");
		private final String name;
		
		private ConflictResolutionTypes(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		/**
		 * Matches by display name via toString, so "Client wins" gives CLIENTWINS while
		 * "CLIENTWINS", a non-String or null gives null.
		 */
		public static ConflictResolutionTypes getEnumForValue(Object value) {
			
			ConflictResolutionTypes[] values = ConflictResolutionTypes.values();
			String enumValue = null;
			
			for (ConflictResolutionTypes eachValue : values) {
				enumValue = eachValue.toString();
				if (enumValue.equals(value))
					return eachValue;
			}
			
			return null;
		}
		
		@Override
		public String toString() {
			return name;
		}
}
