// Stand-in for the host library's boxing of text to an object field's wrapper type.
package com.wm.util;

public class JavaWrapperType {

	/** Wrapper classes, indexed by the type codes that NSField.getJavaWrapperType returns. */
	public static final Class<?>[] TYPES = { Object.class, Boolean.class, Byte.class, Character.class,
			Double.class, Float.class, Integer.class, Long.class, Short.class, String.class };

	public static Object valueOf(int type, String text) throws Exception {
		Class<?> wrapper = TYPES[type];
		if (wrapper == Object.class || wrapper == String.class) {
			return text;
		}
		if (wrapper == Character.class) {
			return text.charAt(0);
		}
		return wrapper.getMethod("valueOf", String.class).invoke(null, text.trim());
	}
}
