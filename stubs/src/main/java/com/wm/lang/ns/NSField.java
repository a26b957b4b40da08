// Stand-in for a field of a document type in the service host's namespace.
package com.wm.lang.ns;

import com.wm.util.JavaWrapperType;

public class NSField {

	public static final int FIELD_STRING = 1;
	public static final int FIELD_RECORD = 2;
	public static final int FIELD_OBJECT = 3;
	public static final int FIELD_RECORDREF = 4;

	private final String name;
	private final int type;
	private final int dimensions;
	private int javaWrapperType;
	NSRecord parent;

	public NSField(String name, int type, int dimensions) {
		this.name = name;
		this.type = type;
		this.dimensions = dimensions;
	}

	/** Boxes an object field to the wrapper class at that index of JavaWrapperType.TYPES. */
	public NSField setJavaWrapperType(int javaWrapperType) {
		this.javaWrapperType = javaWrapperType;
		return this;
	}

	public static boolean isRecordType(int type) {
		return type == FIELD_RECORD || type == FIELD_RECORDREF;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getDimensions() {
		return dimensions;
	}

	public int getJavaWrapperType() {
		return javaWrapperType;
	}

	public String getJavaWrapperTypeString() {
		return JavaWrapperType.TYPES[javaWrapperType].getName();
	}
}
