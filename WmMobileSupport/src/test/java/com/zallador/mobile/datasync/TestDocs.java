/*
 * Puts the record test.docs:person into the current namespace for the tests that need a document
 * type. Each call builds a new record with four fields, one of them the nested document address
 * holding city, so test classes call it from a BeforeClass method.
 */
package com.zallador.mobile.datasync;

import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;

/** Registers the document type test.docs:person: id, name, age (a Long object) and address/city. */
public class TestDocs {

	public static final String PERSON = "test.docs:person";

	public static void register() {
		NSRecord person = new NSRecord(new Package("Test"), NSName.create(PERSON));
		person.addField(new NSField("id", NSField.FIELD_STRING, 0));
		person.addField(new NSField("name", NSField.FIELD_STRING, 0));
		// age is an object field with a Java wrapper type, which is why the uid part 42 comes back
		// as a Long in DataSyncUtilTest.
		person.addField(new NSField("age", NSField.FIELD_OBJECT, 0).setJavaWrapperType(7));
		person.addField(new NSRecord("address", 0).addField(new NSField("city", NSField.FIELD_STRING, 0)));
		Namespace.current().putNode(person);
	}
}
