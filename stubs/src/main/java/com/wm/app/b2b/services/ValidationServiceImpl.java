// Stand-in for the service host's document validation: an object is valid when it holds every
// field of the document type, each with a value of the field's kind.
package com.wm.app.b2b.services;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;

public class ValidationServiceImpl {

	/** Reads {object, conformsTo} and adds isValid. */
	public static IData validateObject(IData pipeline) throws ServiceException {
		Object object = IDataUtil.get(pipeline.getCursor(), "object");
		NSName conformsTo = (NSName) IDataUtil.get(pipeline.getCursor(), "conformsTo");
		NSNode node = Namespace.current().getNode(conformsTo);
		if (!(node instanceof NSRecord)) {
			throw new ServiceException("Document type not found: " + conformsTo.getFullName());
		}
		IDataUtil.put(pipeline.getCursor(), "isValid", conforms(object, (NSRecord) node));
		return pipeline;
	}

	private static boolean conforms(Object object, NSRecord record) {
		if (!(object instanceof IData)) {
			return false;
		}
		for (NSField field : record.getFields()) {
			Object value = IDataUtil.get(((IData) object).getCursor(), field.getName());
			// Every field counts as required in this stub, since a missing value fails; the host's
			// validation lets a field marked optional be absent.
			if (value == null || !hasKind(value, field, field.getDimensions())) {
				return false;
			}
		}
		return true;
	}

	private static boolean hasKind(Object value, NSField field, int dimensions) {
		if (dimensions > 0) {
			if (!(value instanceof Object[])) {
				return false;
			}
			for (Object item : (Object[]) value) {
				if (item != null && !hasKind(item, field, dimensions - 1)) {
					return false;
				}
			}
			return true;
		}
		if (field instanceof NSRecord) {
			return conforms(value, (NSRecord) field);
		}
		if (field.getType() == NSField.FIELD_STRING) {
			return value instanceof String;
		}
		return !(value instanceof Object[]);
	}
}
