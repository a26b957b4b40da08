/*
 * Checks that DocTypeValidation.validateIncomingRequest accepts an array of entries whose mDataRow
 * conforms to the person type. When any entry does not conform, it refuses the whole array with
 * one fixed message. entry builds a row with id, name, age and address/city.
 */
package wm.mobile.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zallador.mobile.datasync.TestDocs;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;

import org.junit.BeforeClass;
import org.junit.Test;

import wm.mobile.datasync.exceptions.MobileServerException;

/** Job 21: rows that do not conform to the document type are refused. */
public class DocTypeValidationTest {

	@BeforeClass
	public static void register() {
		TestDocs.register();
	}

	private static IData entry(Object city, Object age) {
		IDataMap address = new IDataMap();
		address.put("city", city);
		IDataMap row = new IDataMap();
		row.put("id", "1");
		row.put("name", "Ann");
		row.put("age", age);
		row.put("address", address.getIData());
		IDataMap entry = new IDataMap();
		entry.put("mDataRow", row.getIData());
		return entry.getIData();
	}

	@Test
	public void conformingRowsPassAndOthersAreRefused() throws Exception {
		NSName person = NSName.create(TestDocs.PERSON);
		// Both entries pass, including the string x given for the object field age.
		DocTypeValidation.validateIncomingRequest(person, new IData[] { entry("Berlin", 42L), entry("Paris", "x") });
		// A null city, a string array where a single string is declared, and a missing name are
		// each refused.
		refused(person, entry(null, 42L));
		refused(person, entry(new String[] { "Berlin" }, 42L));
		IData missing = entry("Berlin", 42L);
		new IDataMap(new IDataMap(missing).getAsIData("mDataRow")).remove("name");
		refused(person, missing);
	}

	private static void refused(NSName docType, IData entry) throws Exception {
		try {
			// The bad entry comes second, after a conforming one, so a failure anywhere in the
			// array refuses the call.
			DocTypeValidation.validateIncomingRequest(docType, new IData[] { entry("Rome", 1L), entry });
			fail();
		} catch (MobileServerException e) {
			assertEquals("Validation failed for test.docs:person.", e.getMessage());
		}
	}
}
