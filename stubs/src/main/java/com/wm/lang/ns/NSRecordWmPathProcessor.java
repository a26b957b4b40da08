// Stand-in for the service host's walk of a path through the fields of a document type.
package com.wm.lang.ns;

public class NSRecordWmPathProcessor {

	public static NSField get(NSRecord record, WmPathItem[] items) {
		return get(record, items, false);
	}

	/** Follows the items by name (and type, unless -1) from the record's top-level fields. */
	public static NSField get(NSRecord record, WmPathItem[] items, boolean unused) {
		NSField field = null;
		for (WmPathItem item : items) {
			if (record == null) {
				return null;
			}
			field = null;
			for (NSField candidate : record.getFields()) {
				if (candidate.getName().equals(item.getName())
						&& (item.getType() == -1 || item.getType() == candidate.getType())) {
					field = candidate;
					break;
				}
			}
			if (field == null) {
				return null;
			}
			record = field instanceof NSRecord ? (NSRecord) field : null;
		}
		return field;
	}
}
