/*
 * Checks DataSyncUtil against the person document type. computeUID joins a row's identifier values
 * with ";;" in the order of the MSC's rowIdentifiers, and getIDataFromUID splits a uid back into a
 * row whose values are typed by the document type. areEqual compares two rows. Each test builds
 * its MSC through msc and its rows through row, and register must first put the person type into
 * the namespace.
 */
package com.zallador.mobile.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zallador.mobile.datasync.msc.MobileSyncComponent;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/** The unique id of a row, the row rebuilt from it, and the comparison of rows. */
public class DataSyncUtilTest {

	@BeforeClass
	public static void register() {
		// Runs once before any test, because msc names the person type and the typed results of
		// getIDataFromUID depend on it being registered.
		TestDocs.register();
	}

	private static MobileSyncComponent msc(String rowIdentifiers) {
		MobileSyncComponent msc = new MobileSyncComponent();
		msc.setMscAlias("people");
		msc.setDocType(TestDocs.PERSON);
		msc.setRowIdentifiers(rowIdentifiers);
		return msc;
	}

	/**
	 * Takes alternating keys and values, so pairs must hold an even count; a value may itself be
	 * an IData for a nested document.
	 */
	private static IDataMap row(Object... pairs) {
		IDataMap map = new IDataMap();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void computeUIDJoinsTheIdentifierValues() {
		// Both identifiers present: "5" and the name part, joined in rowIdentifiers order with
		// ";;" between them.
		assertEquals("5;;Bob", DataSyncUtil.computeUID(row("id", "5", "name", "Bob").getIData(), msc("id,name")));
		assertEquals("5;;", DataSyncUtil.computeUID(row("id", "5").getIData(), msc("id,name")));
		// A blank value counts as empty: a blank id beside a name still gives ";;" plus the name,
		// but a blank id with no name gives null instead of ";;".
		assertEquals(";;Bob", DataSyncUtil.computeUID(row("id", " ", "name", "Bob").getIData(), msc("id,name")));
		assertNull(DataSyncUtil.computeUID(row("id", " ").getIData(), msc("id,name")));
		// A slash path reaches into the nested document address and takes its city.
		assertEquals("Berlin", DataSyncUtil.computeUID(row("address", row("city", "Berlin").getIData()).getIData(),
				msc("address/city")));
	}

	@Test
	public void getIDataFromUIDTypesTheValuesByTheDocumentType() {
		IDataMap row = new IDataMap(DataSyncUtil.getIDataFromUID("42;;Bob", msc("age,name")));
		assertEquals(Long.valueOf(42), row.get("age"));
		assertEquals("Bob", row.get("name"));
		// The empty part after ";;" maps the second identifier id to an empty string, not to a
		// missing key.
		IDataMap shortUid = new IDataMap(DataSyncUtil.getIDataFromUID("Bob;;", msc("name,id")));
		assertEquals("Bob", shortUid.get("name"));
		assertEquals("", shortUid.get("id"));
		// "old" cannot be read as the number field age, so age is left out while name is still
		// filled.
		IDataMap notANumber = new IDataMap(DataSyncUtil.getIDataFromUID("old;;Bob", msc("age,name")));
		assertFalse(notANumber.containsKey("age"));
		assertEquals("Bob", notANumber.get("name"));
		IDataMap nested = new IDataMap(DataSyncUtil.getIDataFromUID("7;;Berlin", msc("id,address/city")));
		// id is a string field, so "7" stays a string, unlike age, which came back as a Long.
		assertEquals("7", nested.get("id"));
		assertEquals("Berlin", nested.get("address/city"));
	}

	/**
	 * The timeout fails the test if areEqual does not return. The cases are a key repeated in one
	 * row, lists holding nulls, and the same list in another order.
	 */
	@Test(timeout = 10000)
	public void areEqualEndsOnRepeatedKeysAndListsWithoutOrder() {
		IData twice = IDataFactory.create();
		IDataCursor c = twice.getCursor();
		// insertAfter adds a second id key rather than replacing the first, so this row has two
		// ids while the other has one.
		c.insertAfter("id", "1");
		c.insertAfter("id", "1");
		assertFalse(DataSyncUtil.areEqual(twice, row("id", "1").getIData()));
		// Lists holding a null in different places are unequal: [a, null] against [null, b].
		assertFalse(DataSyncUtil.areEqual(row("tags", new String[] { "a", null }).getIData(),
				row("tags", new String[] { null, "b" }).getIData()));
		// Element order does not matter, so [b, a] equals [a, b].
		assertTrue(DataSyncUtil.areEqual(row("tags", new String[] { "b", "a" }).getIData(),
				row("tags", new String[] { "a", "b" }).getIData()));
	}
}
