/*
 * Checks Filter and MobileSyncComponentValidation.validateFilter against the person type, which
 * register extends with a document list phones holding number. Filter.validate expects the request
 * filter data to hold exactly the MSC's filter keys. applyFilter keeps the messages whose row
 * matches the filter values and keeps every delete. validateFilter normalizes the MSC's filter
 * string or refuses it with a message, which refused checks.
 */
package com.zallador.mobile.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.msc.MobileSyncComponent;
import com.zallador.mobile.datasync.msc.MobileSyncComponentValidation;
import com.zallador.mobile.datasync.store.Action;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import wm.mobile.datasync.exceptions.MobileServerException;

/** Filter.validate and applyFilter, and the filter keys that an MSC accepts. */
public class FilterTest {

	/** The person, with a document list phones/number. */
	@BeforeClass
	public static void register() {
		// TestDocs.register must run first so the person node exists to be cast and extended with
		// phones.
		TestDocs.register();
		((NSRecord) Namespace.current().getNode(TestDocs.PERSON))
				.addField(new NSRecord("phones", 1).addField(new NSField("number", NSField.FIELD_STRING, 0)));
	}

	private static MobileSyncComponent msc(String filter) {
		MobileSyncComponent msc = new MobileSyncComponent();
		msc.setMscAlias("people");
		msc.setDocType(TestDocs.PERSON);
		msc.setFilter(filter);
		return msc;
	}

	/**
	 * Builds the filter data with a cursor and insertAfter, so a value may be null and a key may
	 * appear twice, which the duplicate city case needs.
	 */
	private static IData filter(Object... pairs) {
		IData data = IDataFactory.create();
		IDataCursor c = data.getCursor();
		for (int i = 0; i < pairs.length; i += 2) {
			c.insertAfter((String) pairs[i], pairs[i + 1]);
		}
		return data;
	}

	/**
	 * A null city leaves the message with no data at all, as the delete and create rows in these
	 * tests have.
	 */
	private static SyncMessage person(String uid, Action action, String city) {
		SyncMessage msg = new SyncMessage(uid, "people");
		msg.setChangeType(action);
		if (city != null) {
			IDataMap address = new IDataMap();
			address.put("city", city);
			IDataMap row = new IDataMap();
			row.put("id", uid);
			row.put("address", address.getIData());
			msg.setData(row.getIData());
		}
		return msg;
	}

	@Test
	public void validateNeedsExactlyTheComponentsFilterKeys() {
		// An empty filter with no filter data is valid. Filter keys without data, or data without
		// keys, are not.
		assertTrue(new Filter(msc(""), null).validate());
		assertFalse(new Filter(msc("city"), null).validate());
		assertFalse(new Filter(msc(""), filter("city", new String[] { "Berlin" })).validate());
		// Key order need not match and a value may be null, but every key must be present; a
		// missing key or a key given twice fails.
		assertTrue(new Filter(msc("city,name"), filter("name", null, "city", new String[] { "Berlin" })).validate());
		assertFalse(new Filter(msc("city,name"), filter("city", new String[] { "Berlin" })).validate());
		assertFalse(new Filter(msc("city"), filter("city", new String[] { "a" }, "city", new String[] { "b" })).validate());
	}

	@Test
	public void applyFilterKeepsMatchingRowsAndEveryDelete() {
		// uids sorts the result, so the order of the set does not affect the compared strings.
		Set<SyncMessage> updates = new LinkedHashSet<SyncMessage>(Arrays.asList(person("1", Action.UPDATE, "Berlin"),
				person("2", Action.UPDATE, "Paris"), person("3", Action.DELETE, null), person("4", Action.CREATE, null)));
		// Berlin keeps row 1 and the delete 3. Paris is dropped, and so is the create 4, which has
		// no data to match.
		assertEquals("[1, 3]", uids(new Filter(msc("address/city"), filter("address/city", new String[] { "Berlin" }))
				.applyFilter(updates)));
		// The value * matches any city, so both updates pass along with the delete, but the
		// data-less create still does not.
		assertEquals("[1, 2, 3]", uids(new Filter(msc("address/city"), filter("address/city", new String[] { "*" }))
				.applyFilter(updates)));
		assertEquals("[3]", uids(new Filter(msc("address/city"), filter("address/city", new String[] { "Rome" }))
				.applyFilter(updates)));
		// An empty phones list has no number to match, so this UPDATE row is dropped even though
		// its city would match.
		SyncMessage noPhones = person("5", Action.UPDATE, "Berlin");
		new IDataMap(noPhones.getData()).put("phones", new IData[0]);
		assertEquals("[]", uids(new Filter(msc("phones/number"), filter("phones/number", new String[] { "1" }))
				.applyFilter(new LinkedHashSet<SyncMessage>(Arrays.asList(noPhones)))));
	}

	private static String uids(Set<SyncMessage> messages) {
		Set<String> uids = new TreeSet<String>();
		for (SyncMessage msg : messages) {
			uids.add(msg.getUID());
		}
		return uids.toString();
	}

	@Test
	public void filterKeysMustNamePlainFieldsOrPathsToThem() throws Exception {
		// Empty entries and the [0] index are stripped: ",address/city,name[0]," becomes
		// "address/city,name".
		MobileSyncComponent ok = msc(",address/city,name[0],");
		MobileSyncComponentValidation.validateFilter(ok);
		assertEquals("address/city,name", ok.getFilter());
		// A key must end at a plain field: address is a document, zip and address/zip are not in
		// the type, and a repeated key is refused.
		refused("address", "Filter address names a document");
		refused("zip", "Filter zip is not a field of test.docs:person.");
		refused("address/zip", "Filter address/zip is not a field of test.docs:person.");
		refused("name,name", "The filter holds duplicates.");
	}

	/**
	 * Fails if validateFilter accepts the filter; otherwise the exception message must contain
	 * text, and it is shown when it does not.
	 */
	private static void refused(String filter, String text) {
		try {
			MobileSyncComponentValidation.validateFilter(msc(filter));
			fail(filter);
		} catch (MobileServerException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(text));
		}
	}
}
