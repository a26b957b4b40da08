/*
 * Exercises the mobile app services on one host whose server folder gets two sync components, a
 * and b, in setUp before each test. Apps are keyed by name and version. Their mscs input is a
 * semicolon-separated alias list that the host turns into component entries, which aliases reads
 * back as a string for comparison. The tests cover the add, get, list, update and remove cycle,
 * refusals for duplicates, unknown apps and missing fields, and a settings file holding an app
 * that fails to load.
 */
package example;

import static example.Sample.msc;
import static example.Sample.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.zallador.util.IDataMap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 12 to 16: mobile apps through the example host. */
public class MobileAppTest {

	private static final String APP = "wm.mobile.datasync.appimpl:";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host(new File(tmp.getRoot(), "server"));
		host.invoke("wm.mobile.datasync.msc:addMobileSyncComponent", msc("a", "Client wins", true, ""));
		host.invoke("wm.mobile.datasync.msc:addMobileSyncComponent", msc("b", "Client wins", true, ""));
	}

	/**
	 * A null mscs leaves the key out entirely, while "" sends an empty list.
	 */
	private static IData app(String name, String version, String mscs) {
		return mscs == null ? Host.data("appName", name, "appVersion", version)
				: Host.data("appName", name, "appVersion", version, "mscs", mscs);
	}

	/**
	 * Puts ';' after every alias, so no components gives "" and one gives, for example, "b;".
	 */
	private static String aliases(IDataMap app) {
		StringBuilder sb = new StringBuilder();
		for (IData msc : (IData[]) app.get("mscs")) {
			sb.append(new IDataMap(msc).get("mscAlias")).append(';');
		}
		return sb.toString();
	}

	@Test
	public void addGetListUpdateAndRemove() throws Exception {
		// "nope" is unknown and only logged as a warning, and the blank entry and the repeated "a"
		// are dropped. The stored list is therefore "a;b;", as checked below.
		Host.Run add = host.call(APP + "addMobileApp", app("crm", "1.0", "a;nope; ;a;b"));
		assertEquals("success", add.output.get("status"));
		assertEquals("Mobile app crm version 1.0 added.", add.output.get("message"));
		// The warning goes to standard error and does not fail the add.
		assertTrue(add.err, add.err.contains("[WARN] [MS] 0701.016 Mobile Sync Component nope does not exist."));

		IDataMap got = host.invoke(APP + "getMobileApp", app("crm", "1.0", null));
		assertEquals("crm", got.get("appName"));
		assertEquals("a;b;", aliases(got));
		IData[] all = (IData[]) host.invoke(APP + "getAllMobileApps", null).get("mobileAppsList");
		assertEquals(1, all.length);

		// The update replaces the component list instead of merging, leaving only b.
		IDataMap updated = host.invoke(APP + "updateMobileApp", app("crm", "1.0", "b"));
		assertEquals("Mobile app crm version 1.0 updated.", updated.get("message"));
		assertEquals("b;", aliases(host.invoke(APP + "getMobileApp", app("crm", "1.0", null))));

		IDataMap removed = host.invoke(APP + "removeMobileApp", app("crm", "1.0", null));
		assertEquals("Mobile app crm version 1.0 removed.", removed.get("message"));
		assertEquals(0, ((IData[]) host.invoke(APP + "getAllMobileApps", null).get("mobileAppsList")).length);
	}

	@Test
	public void duplicatesUnknownAppsAndMissingFieldsFail() throws Exception {
		host.invoke(APP + "addMobileApp", app("crm", "1.0", "a"));
		// A second add with the same name and version is refused, and the first list "a;" stays
		// stored.
		IDataMap again = host.invoke(APP + "addMobileApp", app("crm", "1.0", "b"));
		assertEquals(status(again), "fail", again.get("status"));
		assertTrue(status(again), again.getAsString("message").contains("Mobile app crm version 1.0 already exists."));
		assertEquals("a;", aliases(host.invoke(APP + "getMobileApp", app("crm", "1.0", null))));

		// Version 2.0 was never added, so each of get, update and remove must report it missing.
		for (String service : new String[] { "getMobileApp", "updateMobileApp", "removeMobileApp" }) {
			IDataMap unknown = host.invoke(APP + service, app("crm", "2.0", ""));
			assertTrue(status(unknown), unknown.getAsString("message").contains("Mobile app crm version 2.0 does not exist."));
		}
		// Without appVersion the add fails validation.
		IDataMap noVersion = host.invoke(APP + "addMobileApp", Host.data("appName", "crm", "mscs", "a"));
		assertEquals("fail", noVersion.get("status"));
		assertTrue(status(noVersion), noVersion.getAsString("message").contains("ValidationException: appVersion is required"));
	}

	@Test
	public void storedAppsThatFailToLoadAreNotSavedAway() throws Exception {
		// This is the settings file that the host reads stored apps from.
		File cnf = new File(host.root, "packages/WmMobileSupport/config/mobileApp.cnf");
		// The middle app has no appVersion, so loading the stored apps fails and the add is
		// refused. "shop", written after the bad entry, must still be in the file, which shows the
		// file was not rewritten from a partial load.
		Sample.writeApps(cnf, app("crm", "1", null), Host.data("appName", "bad"), app("shop", "2", null));
		assertEquals("fail", host.invoke(APP + "addMobileApp", app("new", "1", "a")).get("status"));
		assertTrue(new String(Files.readAllBytes(cnf.toPath()), StandardCharsets.UTF_8).contains("shop"));

		// An app stored with no mscs key is listed with an empty component list.
		Sample.writeApps(cnf, app("crm", "1", null));
		IData[] all = (IData[]) host.invoke(APP + "getAllMobileApps", null).get("mobileAppsList");
		assertEquals("", aliases(new IDataMap(all[0])));
	}

}
