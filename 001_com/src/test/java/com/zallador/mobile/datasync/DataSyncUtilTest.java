package com.zallador.mobile.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.zallador.mobile.datasync.msc.MobileSyncComponent;
import com.zallador.util.IDataMap;

import org.junit.BeforeClass;
import org.junit.Test;

/** The unique id of a row, and the row rebuilt from it. */
public class DataSyncUtilTest {

	@BeforeClass
	public static void register() {
		TestDocs.register();
	}

	private static MobileSyncComponent msc(String rowIdentifiers) {
		MobileSyncComponent msc = new MobileSyncComponent();
		msc.setMscAlias("people");
		msc.setDocType(TestDocs.PERSON);
		msc.setRowIdentifiers(rowIdentifiers);
		return msc;
	}

	private static IDataMap row(Object... pairs) {
		IDataMap map = new IDataMap();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void computeUIDJoinsTheIdentifierValues() {
		assertEquals("5;;Bob", DataSyncUtil.computeUID(row("id", "5", "name", "Bob").getIData(), msc("id,name")));
		assertEquals("5;;", DataSyncUtil.computeUID(row("id", "5").getIData(), msc("id,name")));
		assertEquals(";;Bob", DataSyncUtil.computeUID(row("id", " ", "name", "Bob").getIData(), msc("id,name")));
		assertNull(DataSyncUtil.computeUID(row("id", " ").getIData(), msc("id,name")));
		assertEquals("Berlin", DataSyncUtil.computeUID(row("address", row("city", "Berlin").getIData()).getIData(),
				msc("address/city")));
	}

	@Test
	public void getIDataFromUIDTypesTheValuesByTheDocumentType() {
		IDataMap row = new IDataMap(DataSyncUtil.getIDataFromUID("42;;Bob", msc("age,name")));
		assertEquals(Long.valueOf(42), row.get("age"));
		assertEquals("Bob", row.get("name"));
		IDataMap shortUid = new IDataMap(DataSyncUtil.getIDataFromUID("Bob;;", msc("name,id")));
		assertEquals("Bob", shortUid.get("name"));
		assertEquals("", shortUid.get("id"));
		IDataMap notANumber = new IDataMap(DataSyncUtil.getIDataFromUID("old;;Bob", msc("age,name")));
		assertFalse(notANumber.containsKey("age"));
		assertEquals("Bob", notANumber.get("name"));
	}
}
