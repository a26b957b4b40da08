/*
 * Drives the mobile sync service end to end through Host. setUp registers components "a" and "b"
 * and the app crm 1.0 that lists both. Each test then calls synchronize with an inputParams record
 * (component alias, last version seen, optional city filter) and an inputPayload of row changes.
 * The helpers read statusCode and currentVersion from outputParams and flatten outputPayload into
 * a sorted uid map, while Sample.store shows what the server kept for a component under host.root.
 * A call without the DEVICE strings is how the tests push backend changes, and Host.call is used
 * where a run should fail or log, since it exposes the exit code and the out and err text.
 */
package example;

import static example.Sample.msc;
import static example.Sample.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.zallador.util.IDataMap;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 17 to 19: device sync, backend change push and refresh through the example host. */
public class SyncTest {

	private static final String SYNC = "wm.mobile.datasync.syncimpl:synchronize";
	/**
	 * These strings name the app and version registered in setUp plus a device; the third test
	 * shows that leaving them out or giving version 2.0 gets status 30.
	 */
	private static final String[] DEVICE = { "Mobile-Application-Name=crm", "Mobile-Application-Version=1.0",
			"Mobile-Device-Id=device-1" };

	/**
	 * Each test gets a fresh folder, so no store or setting from one test reaches the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Host host;

	/** "a" stores business data under Client wins; "b" does not, under Server wins, filtered by city. */
	@Before
	public void setUp() throws Exception {
		host = new Host(new File(tmp.getRoot(), "server"));
		host.invoke("wm.mobile.datasync.msc:addMobileSyncComponent", msc("a", "Client wins", true, ""));
		host.invoke("wm.mobile.datasync.msc:addMobileSyncComponent", msc("b", "Server wins", false, "city"));
		host.invoke("wm.mobile.datasync.msc:enableMobileSyncComponent", Sample.alias("a"));
		host.invoke("wm.mobile.datasync.msc:enableMobileSyncComponent", Sample.alias("b"));
		host.invoke("wm.mobile.datasync.appimpl:addMobileApp", Host.data("appName", "crm", "appVersion", "1.0", "mscs", "a;b"));
	}

	/**
	 * lastVersion goes in as a string, and the filter record is added only when cities are given,
	 * so params("b", 0) sends no filter at all, which the second test expects to be refused.
	 */
	private static IData params(String alias, long lastVersion, String... cities) {
		IData params = Host.data("mscAlias", alias, "lastVersion", String.valueOf(lastVersion));
		if (cities.length > 0) {
			new IDataMap(params).put("filter", Host.data("city", cities));
		}
		return params;
	}

	/**
	 * actionId codes as the assertions show them: "0" creates, "1" deletes and "2" updates a row,
	 * e.g. change("1", id 3) leaves 3=DELETE in the store.
	 */
	private static IData change(String action, IData row) {
		return Host.data("mDataRow", row, "actionId", action);
	}

	/**
	 * Every sync made through here carries the DEVICE strings, so it comes from app crm 1.0.
	 */
	private IDataMap sync(IData params, IData... payload) throws Exception {
		return host.invoke(SYNC, Host.data("inputParams", params, "inputPayload", payload), DEVICE);
	}

	/**
	 * Reads outputParams without a null check, so it must not be used on a reply that has none,
	 * such as the backend push in the first test.
	 */
	private static String status(IDataMap out) {
		return new IDataMap((IData) out.get("outputParams")).getAsString("statusCode");
	}

	private static long version(IDataMap out) {
		return new IDataMap((IData) out.get("outputParams")).getAsLong("currentVersion");
	}

	/** uid to "actionId/rowStatus/city" for each row of the output payload. */
	private static Map<String, String> rows(IDataMap out) {
		// A TreeMap orders the uids, so toString gives a stable string such as "{1=0/0/Berlin,
		// 2=0/0/Paris}" to compare.
		Map<String, String> rows = new TreeMap<String, String>();
		IData[] payload = (IData[]) out.get("outputPayload");
		// A reply without outputPayload counts as no rows and yields "{}".
		for (IData entry : payload == null ? new IData[0] : payload) {
			IDataMap map = new IDataMap(entry);
			String city = new IDataMap(map.getAsIData("mDataRow")).getAsString("city");
			// Concatenation writes a missing city as "null"; a delete carries only its id, so it
			// shows as e.g. "3=1/0/null".
			rows.put(map.getAsString("uid"), map.get("actionId") + "/" + map.get("rowStatus") + "/" + city);
		}
		return rows;
	}

	@Test
	public void deviceSyncFirstUploadAndLater() throws Exception {
		// From version 0 the device gets the whole seeded data set: three rows, each with actionId
		// 0 and rowStatus 0.
		IDataMap first = sync(params("a", 0));
		assertEquals("40", status(first));
		assertEquals("{1=0/0/Berlin, 2=0/0/Paris, 3=0/0/Berlin}", rows(first).toString());
		assertTrue(version(first) > 0);

		// Six changes: create 4, update 2 to Rome, delete 3, create 5 without a city, update the
		// unknown uid 9, and create 1, which already exists.
		IDataMap upload = sync(params("a", version(first)), change("0", row("4", "Dana", "Berlin")),
				change("2", row("2", "Bob", "Rome")), change("1", Host.data("id", "3")),
				change("0", row("5", "Eve", null)), change("2", row("9", "Nobody", "Oslo")),
				change("0", row("1", "Alice", "Bonn")));
		// 2, 3 and 4 come back with rowStatus 0; 5 returns rowStatus 1 with an empty actionId, 9
		// returns actionId 1 with rowStatus 2, and 1 returns as an update with rowStatus 2 and the
		// stored city Berlin instead of Bonn.
		assertEquals("{1=2/2/Berlin, 2=2/0/Rome, 3=1/0/null, 4=0/0/Berlin, 5=/1/null, 9=1/2/null}",
				rows(upload).toString());
		// Only 2, 3 and 4 reached the store; 1 stays as seeded, and neither 5 nor 9 was stored.
		assertEquals("{1=UPDATE, 2=UPDATE, 3=DELETE, 4=CREATE}", Sample.store(host.root, "a").toString());
		assertTrue(version(upload) > version(first));

		// Syncing from the upload's version returns nothing, so the device's own changes are not
		// sent back to it.
		assertEquals("{}", rows(sync(params("a", version(upload)))).toString());
		// Without the DEVICE strings this pushes a change from the backend side, and its reply has
		// no outputParams, which is why status() is not used on it.
		IDataMap push = host.invoke(SYNC, Host.data("inputParams", params("a", 0), "inputPayload",
				new IData[] { change("2", row("1", "Alice", "Berlin")) }));
		assertEquals(null, push.get("outputParams"));
		// The pushed update of 1 reaches the device on its next sync from the upload's version.
		assertEquals("{1=2/0/Berlin}", rows(sync(params("a", version(upload)))).toString());
	}

	@Test
	public void filtersAndBackendPayloadForAComponentWithoutBusinessData() throws Exception {
		// With the Berlin filter only rows 1 and 3 come back; row 2 in Paris is left out.
		IDataMap first = sync(params("b", 0, "Berlin"));
		assertEquals("{1=0/0/Berlin, 3=0/0/Berlin}", rows(first).toString());
		// Status 31 comes back both with no filter and with a filter on a key other than city.
		assertEquals("31", status(sync(params("b", 0))));
		IData wrongKey = params("b", 0);
		new IDataMap(wrongKey).put("filter", Host.data("name", new String[] { "Alice" }));
		assertEquals("31", status(sync(wrongKey)));

		// Backend push to "b": row 3 in Berlin and row 2 in Paris, each sent as an update.
		host.invoke(SYNC, Host.data("inputParams", params("b", 0), "inputPayload",
				new IData[] { change("2", row("3", "Carol", "Berlin")), change("2", row("2", "Bob", "Paris")) }));
		assertEquals("{1=UPDATE, 2=UPDATE, 3=UPDATE}", Sample.store(host.root, "b").toString());
		// The Berlin-filtered sync gets only 3, so the filter also applies to pushed changes.
		assertEquals("{3=2/0/Berlin}", rows(sync(params("b", version(first), "Berlin"))).toString());
	}

	@Test
	public void unknownAppsDisabledComponentsAndMissingParamsAreRefused() throws Exception {
		IData params = Host.data("inputParams", params("a", 0));
		IData delete = Host.data("inputParams", params("a", 0), "inputPayload",
				new IData[] { change("1", Host.data("id", "1")) });
		// With only a Host string and no app strings the status is 30, and the next assertion
		// shows the delete in the payload was not applied.
		assertEquals("30", status(host.invoke(SYNC, delete, "Host=localhost")));
		assertEquals("UPDATE", Sample.store(host.root, "a").get("1"));
		assertEquals("30", status(host.invoke(SYNC, params, "Mobile-Application-Name=crm",
				"Mobile-Application-Version=2.0", "Mobile-Device-Id=device-1")));
		host.invoke("wm.mobile.datasync.msc:disableMobileSyncComponent", Sample.alias("a"));
		assertEquals("30", status(sync(params("a", 0))));
		// A null input and only the first two DEVICE strings: the run exits with 1 and prints the
		// ValidationException for the missing inputParams.
		Host.Run missing = host.call(SYNC, null, DEVICE[0], DEVICE[1]);
		assertEquals(1, missing.exit);
		assertTrue(missing.out, missing.out.contains("error: com.wm.util.ValidationException: inputParams is required"));
	}

	@Test
	public void refreshBringsASuspendedStoreInLineWithTheBackend() throws Exception {
		// Suspending "a" is what lets the refresh below run; the end of the test shows an enabled
		// component is refused.
		host.invoke("wm.mobile.datasync.msc:suspendMobileSyncComponent", Sample.alias("a"));
		long b = version(sync(params("b", 0, "Berlin")));
		// Changes go in through "b", starting from its current Berlin-filtered version: create 7,
		// delete 2, move 1 to Hamburg.
		sync(params("b", b, "Berlin"), change("0", row("7", "Gus", "Berlin")), change("1", Host.data("id", "2")),
				change("2", row("1", "Alice", "Hamburg")));

		IData mscName = Host.data("mscName", "a");
		Host.Run refresh = host.call("wm.mobile.datasync.syncimpl:refresh", mscName);
		// The refresh of "a" reports its counts on err: one added (7), one updated (1) and one
		// deleted (2), matching the store checked next.
		assertTrue(refresh.err, refresh.err.contains("Refresh of Mobile Sync Component a: 1 records added."));
		assertTrue(refresh.err.contains("Refresh of Mobile Sync Component a: 1 records updated."));
		assertTrue(refresh.err.contains("Refresh of Mobile Sync Component a: 1 records deleted."));
		assertEquals("{1=UPDATE, 2=DELETE, 3=UPDATE, 7=CREATE}", Sample.store(host.root, "a").toString());

		host.invoke("wm.mobile.datasync.msc:enableMobileSyncComponent", Sample.alias("a"));
		Host.Run enabled = host.call("wm.mobile.datasync.syncimpl:refresh", mscName);
		// Once "a" is enabled again, refresh refuses and says so on out rather than err.
		assertTrue(enabled.out, enabled.out.contains("Mobile Sync Component a is ENABLED; only a suspended one can be refreshed."));
	}
}
