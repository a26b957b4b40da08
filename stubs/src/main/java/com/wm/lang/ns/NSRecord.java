// Stand-in for a document type of the service host's namespace. Like the host's, it is also a
// field, so documents nest.
package com.wm.lang.ns;

import com.wm.app.b2b.server.Package;

import java.util.ArrayList;
import java.util.List;

public class NSRecord extends NSField implements NSNode, Cloneable {

	public static final NSType TYPE = new NSType();

	private NSName nsName;
	private Package pkg;
	private List<NSField> fields = new ArrayList<NSField>();

	/** A document type node. */
	public NSRecord(Package pkg, NSName nsName) {
		super(nsName.getFullName(), FIELD_RECORD, 0);
		this.pkg = pkg;
		this.nsName = nsName;
	}

	/** A document field inside another document. */
	public NSRecord(String name, int dimensions) {
		super(name, FIELD_RECORD, dimensions);
	}

	public NSRecord addField(NSField field) {
		field.parent = this;
		fields.add(field);
		return this;
	}

	public List<NSField> getFields() {
		return fields;
	}

	public NSField getFieldByName(String name) {
		for (NSField field : fields) {
			if (field.getName().equals(name)) {
				return field;
			}
		}
		return null;
	}

	/** Searches the fields deep, by a slash path or by name, depth first. */
	public NSField find(String name, Object unused, boolean a, boolean b, boolean c) {
		if (name.contains("/")) {
			WmPathItem[] items = WmPathInfo.parsePath(name);
			return NSRecordWmPathProcessor.get(this, items);
		}
		for (NSField field : fields) {
			if (field.getName().equals(name)) {
				return field;
			}
			if (field instanceof NSRecord) {
				NSField found = ((NSRecord) field).find(name, unused, a, b, c);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void removeField(NSField field) {
		fields.remove(field);
	}

	/** Shallow: a new field list that holds the same fields. */
	@Override
	public Object clone() {
		try {
			NSRecord copy = (NSRecord) super.clone();
			copy.fields = new ArrayList<NSField>(fields);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public NSName getNSName() {
		return nsName;
	}

	public NSType getNodeTypeObj() {
		return TYPE;
	}

	public Package getPackage() {
		return pkg;
	}
}
