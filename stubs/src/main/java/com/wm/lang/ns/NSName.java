// Stand-in for the service host's namespace name, "folder.subfolder:name".
package com.wm.lang.ns;

import java.util.regex.Pattern;

public class NSName {

	private static final Pattern VALID = Pattern.compile("[A-Za-z_][\\w]*(\\.[A-Za-z_][\\w]*)*:[A-Za-z_][\\w]*");

	private final String fullName;

	private NSName(String fullName) {
		this.fullName = fullName;
	}

	public static NSName create(String fullName) {
		return new NSName(fullName);
	}

	/** An error text, or null for a well-formed name. */
	public static String validateName(String name) {
		if (name == null || !VALID.matcher(name).matches()) {
			return "Invalid name: " + name + " (expected folder.subfolder:name)";
		}
		return null;
	}

	public String getFullName() {
		return fullName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NSName && ((NSName) o).fullName.equals(fullName);
	}

	@Override
	public int hashCode() {
		return fullName.hashCode();
	}

	@Override
	public String toString() {
		return fullName;
	}
}
