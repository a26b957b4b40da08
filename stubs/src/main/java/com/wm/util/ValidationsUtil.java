// Stand-in for the host library's pipeline value checks.
package com.wm.util;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.Arrays;
import java.util.regex.Pattern;

public class ValidationsUtil {

	/** A missing or blank value is required: it throws, naming the field. */
	public static String getString(IDataMap map, String key) throws ValidationException {
		return getString(map, key, key);
	}

	public static String getString(IDataMap map, String key, String name) throws ValidationException {
		String value = map.getAsString(key);
		validateForNullAndEmpty(name, value);
		return value;
	}

	public static String getString(IDataMap map, String key, String name, String defaultValue) {
		return map.getAsString(key, defaultValue);
	}

	public static long getLong(IDataMap map, String key, String name, long defaultValue) throws ValidationException {
		String value = map.getAsString(key);
		if (value == null || value.trim().isEmpty()) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new ValidationException(name + " is not a number: " + value);
		}
	}

	public static IData getIData(IDataMap map, String key, String name, IData defaultValue) throws ValidationException {
		Object value = map.get(key);
		return value == null ? defaultValue : (IData) getObject(map, key, IData.class);
	}

	public static Object getObject(IDataMap map, String key, Class<?> type) throws ValidationException {
		Object value = map.get(key);
		if (value == null) {
			throw new ValidationException(key + " is required");
		}
		if (!type.isInstance(value)) {
			throw new ValidationException(key + " must be of type " + type.getName());
		}
		return value;
	}

	public static void validateForNullAndEmpty(String name, String value) throws ValidationException {
		if (value == null || value.trim().isEmpty()) {
			throw new ValidationException(name + " is required");
		}
	}

	/** Throws when the regex finds a match in the value. */
	public static void validateForSpecialChars(String name, String value, String regex, String readable)
			throws ValidationException {
		if (Pattern.compile(regex).matcher(value).find()) {
			throw new ValidationException(name + " must not contain any of " + readable);
		}
	}

	public static void validateForLength(String name, String value, int max) throws ValidationException {
		if (value.length() > max) {
			throw new ValidationException(name + " is longer than " + max + " characters");
		}
	}

	public static void validateStringExistsInList(String key, String name, String value, String[] list)
			throws ValidationException {
		if (!Arrays.asList(list).contains(value)) {
			throw new ValidationException(name + " must be one of " + Arrays.toString(list));
		}
	}
}
