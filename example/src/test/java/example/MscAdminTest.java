/*
 * Drives the sync component admin services on one host with a fresh server folder for each test.
 * Every call starts a new host process, so state carried from call to call lives only in that
 * folder. The tests cover add validation, the stored list surviving the next run, enable and
 * disable filling and emptying the sync store, the state rules of update, suspend, enable and
 * remove, and the fixed list of conflict rules.
 */
package example;

import static example.Sample.alias;
import static example.Sample.msc;
import static example.Sample.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.zallador.util.IDataMap;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 3 to 11: MSC administration through the example host. */
public class MscAdminTest {

	private static final String MSC = "wm.mobile.datasync.msc:";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host(new File(tmp.getRoot(), "server"));
	}

	/**
	 * Fails the test when no output pipeline comes back, so every service here must answer with
	 * one even when it refuses.
	 */
	private IDataMap call(String service, IData input) throws Exception {
		return host.invoke(MSC + service, input);
	}

	/**
	 * Status and message are printed together when either check fails.
	 */
	private void assertFails(IDataMap out, String text) {
		assertEquals(status(out), "fail", out.get("status"));
		assertTrue(status(out), out.getAsString("message").contains(text));
	}

	@Test
	public void addGetAndListSurviveTheNextRun() throws Exception {
		// The rule is given as "server WINS" but read back as "Server wins", so the rule is
		// matched without regard to case and stored in its listed form.
		IDataMap added = call("addMobileSyncComponent", msc("zeta", "server WINS", false, ""));
		assertEquals(status(added), "success", added.get("status"));
		assertEquals("Mobile Sync Component zeta added.", added.get("message"));
		call("addMobileSyncComponent", msc("alpha", "Client wins", true, "city"));
		// The components file is written into the server folder, which is what lets the next run
		// see them.
		assertTrue(new File(host.root, "packages/WmMobileSupport/config/mobileSyncComponents.cnf").length() > 0);

		IDataMap got = call("getMobileSyncComponent", alias("zeta"));
		assertEquals("Server wins", got.get("conflictRule"));
		// A new component starts disabled. storeBusinessData goes in as the string "false" and
		// comes back as a Boolean.
		assertEquals("disabled", got.get("mscState"));
		assertEquals("sample.contacts:upload", got.get("uploadService"));
		assertEquals(false, got.get("storeBusinessData"));

		// alpha comes back before zeta although zeta was added first.
		IData[] all = (IData[]) call("getAllMobileSyncComponents", null).get("mobileSyncComponents");
		assertEquals(2, all.length);
		assertEquals("alpha", new IDataMap(all[0]).get("mscAlias"));
		assertEquals(true, new IDataMap(all[0]).get("storeBusinessData"));
		assertEquals("zeta", new IDataMap(all[1]).get("mscAlias"));
	}

	@Test
	public void addRefusesComponentsThatDoNotCheckOutAgainstTheNamespace() throws Exception {
		// Each refusal below stores nothing, which is why the add of "a" near the end succeeds
		// before the duplicate add is refused.
		IData unknownDocType = msc("a", "Client wins", true, "");
		new IDataMap(unknownDocType).put("docType", "sample.contacts:none");
		assertFails(call("addMobileSyncComponent", unknownDocType), "Document type sample.contacts:none does not exist.");
		assertFails(call("addMobileSyncComponent", msc("a/b", "Client wins", true, "")), "mscAlias must not contain");
		IData noSpec = msc("a", "Client wins", true, "");
		// An existing service that is not declared with the download specification is refused.
		new IDataMap(noSpec).put("downloadService", "wm.mobile.datasync.msui:msSolutionMenu");
		assertFails(call("addMobileSyncComponent", noSpec), "does not use the specification wm.mobile.datasync.specs:downloadSpec");
		IData badRowId = msc("a", "Client wins", true, "");
		new IDataMap(badRowId).put("rowIdentifiers", "id,zip");
		assertFails(call("addMobileSyncComponent", badRowId), "Row identifier zip is not a field of sample.contacts:contact.");
		// Filter fields must be fields of the document type and must not repeat.
		assertFails(call("addMobileSyncComponent", msc("a", "Client wins", true, "city,zip")),
				"Filter zip is not a field of sample.contacts:contact.");
		assertFails(call("addMobileSyncComponent", msc("a", "Client wins", true, "city,city")), "The filter holds duplicates.");
		assertFails(call("addMobileSyncComponent", msc("a", "Nobody wins", true, "")), "Conflict rule Nobody wins is not valid.");
		call("addMobileSyncComponent", msc("a", "Client wins", true, ""));
		assertFails(call("addMobileSyncComponent", msc("a", "Client wins", true, "")), "Mobile Sync Component a already exists.");
	}

	@Test
	public void enableLoadsTheBackendIntoTheStoreAndDisableEmptiesIt() throws Exception {
		call("addMobileSyncComponent", msc("a", "Client wins", true, ""));
		IDataMap enabled = call("enableMobileSyncComponent", alias("a"));
		assertEquals(status(enabled), "Mobile Sync Component a enabled.", enabled.get("message"));
		// Enabling copies the three seed contacts into the sync store, each with last update type
		// UPDATE.
		assertEquals("{1=UPDATE, 2=UPDATE, 3=UPDATE}", Sample.store(host.root, "a").toString());
		assertEquals("enabled", call("getMobileSyncComponent", alias("a")).get("mscState"));

		IDataMap disabled = call("disableMobileSyncComponent", alias("a"));
		assertEquals(status(disabled), "success", disabled.get("status"));
		// Disabling deletes every sync store row of the alias.
		assertTrue(Sample.store(host.root, "a").isEmpty());
		assertEquals("disabled", call("getMobileSyncComponent", alias("a")).get("mscState"));
	}

	@Test
	public void stateRulesOfUpdateSuspendEnableAndRemove() throws Exception {
		call("addMobileSyncComponent", msc("a", "Client wins", true, ""));
		call("addMobileSyncComponent", msc("b", "Server wins", false, ""));
		// Suspend needs an enabled component that stores business data. For the disabled b the
		// reported reason is that it does not store business data.
		assertFails(call("suspendMobileSyncComponent", alias("a")), "Mobile Sync Component a is not enabled and cannot be suspended.");
		assertFails(call("suspendMobileSyncComponent", alias("b")), "Mobile Sync Component b does not store business data");

		// Updates are allowed while the component is disabled, here changing both rule and filter.
		IDataMap updated = call("updateMobileSyncComponent", msc("a", "Server wins", true, "city"));
		assertEquals(status(updated), "success", updated.get("status"));
		assertEquals("city", call("getMobileSyncComponent", alias("a")).get("filter"));

		call("enableMobileSyncComponent", alias("a"));
		// An enabled component refuses update and remove, and after suspend it still refuses
		// update.
		assertFails(call("updateMobileSyncComponent", msc("a", "Client wins", true, "")), "Mobile Sync Component a is enabled");
		assertFails(call("removeMobileSyncComponent", alias("a")), "Mobile Sync Component a is enabled");
		assertEquals("success", call("suspendMobileSyncComponent", alias("a")).get("status"));
		assertFails(call("updateMobileSyncComponent", msc("a", "Client wins", true, "")), "Mobile Sync Component a is suspended");

		// Enabling a suspended component refreshes it from the backend. It adds 0 records because
		// the store already holds all three rows, and the count goes to standard error.
		Host.Run refresh = host.call(MSC + "enableMobileSyncComponent", alias("a"));
		assertTrue(refresh.err, refresh.err.contains("0701.077 Refresh of Mobile Sync Component a: 0 records added."));
		assertEquals("enabled", call("getMobileSyncComponent", alias("a")).get("mscState"));

		// An app that uses b blocks b's removal until the app is removed.
		host.invoke("wm.mobile.datasync.appimpl:addMobileApp", Host.data("appName", "crm", "appVersion", "1", "mscs", "b"));
		assertFails(call("removeMobileSyncComponent", alias("b")), "Mobile Sync Component b is used by mobile app crm version 1.");
		host.invoke("wm.mobile.datasync.appimpl:removeMobileApp", Host.data("appName", "crm", "appVersion", "1"));
		assertEquals("Mobile Sync Component b removed.", call("removeMobileSyncComponent", alias("b")).get("message"));
		assertFails(call("getMobileSyncComponent", alias("b")), "Mobile Sync Component b does not exist.");
	}


	@Test
	public void conflictResolutionTypes() throws Exception {
		// There are exactly two rules, Client wins first. Each crRule is a String array of the
		// rule name and its description.
		IData[] types = (IData[]) call("getConflictResolutionTypes", null).get("ConflictResolutionTypes");
		assertEquals(2, types.length);
		assertArrayEquals(new String[] { "Client wins", "The device change is kept when it conflicts with the sync store." },
				(String[]) new IDataMap(types[0]).get("crRule"));
		assertArrayEquals(new String[] { "Server wins", "The server copy is kept when it conflicts with a device change." },
				(String[]) new IDataMap(types[1]).get("crRule"));
	}
}
