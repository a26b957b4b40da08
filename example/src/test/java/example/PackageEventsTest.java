/*
 * Checks how the sync engine reacts to package events, using a host whose two components on the
 * sample package are added and enabled anew before each test. Reloading a package runs the
 * engine's preunload listener, and starting with the is.quiesce system property set triggers a
 * refresh. The assertions read component state through GET and the log text on standard error.
 */
package example;

import static example.Sample.alias;
import static example.Sample.msc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 22: package events fired by the host. */
public class PackageEventsTest {

	private static final String GET = "wm.mobile.datasync.msc:getMobileSyncComponent";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Host host;

	/** Two enabled MSCs on the sample package: "a" stores business data, "b" does not. */
	@Before
	public void setUp() throws Exception {
		host = new Host(new File(tmp.getRoot(), "server"));
		host.invoke("wm.mobile.datasync.msc:addMobileSyncComponent", msc("a", "Client wins", true, ""));
		host.invoke("wm.mobile.datasync.msc:addMobileSyncComponent", msc("b", "Server wins", false, ""));
		host.invoke("wm.mobile.datasync.msc:enableMobileSyncComponent", alias("a"));
		host.invoke("wm.mobile.datasync.msc:enableMobileSyncComponent", alias("b"));
	}

	@Test
	public void reloadingTheSamplePackageSuspendsItsComponents() throws Exception {
		// Reloading the sample package suspends a. The attempt on b fails because b stores no
		// business data, yet the failure is only logged, the reload still exits 0, and b stays
		// enabled.
		Host.Run reload = host.run("reload", "SampleContacts");
		assertEquals(reload.err, 0, reload.exit);
		assertTrue(reload.err.contains("package listener preunload(SampleContacts) failed: wm.mobile.datasync.exceptions"
				+ ".MobileServerException: Mobile Sync Component b does not store business data"));
		assertEquals("suspended", host.invoke(GET, alias("a")).get("mscState"));
		assertEquals("enabled", host.invoke(GET, alias("b")).get("mscState"));
	}

	@Test
	public void aPackageThatHoldsNoneOfItsNodesLeavesAComponentAlone() throws Exception {
		// The components' services belong to the sample package, so reloading another package
		// leaves a enabled.
		host.run("reload", "WmMobileSupport");
		assertEquals("enabled", host.invoke(GET, alias("a")).get("mscState"));
	}

	@Test
	public void startingInQuiesceModeRefreshesTheComponentsThatStoreBusinessData() throws Exception {
		// JVM options must precede the command, so the input file is written directly and passed
		// to invoke.
		Host.Run quiesce = host.run(Arrays.asList("-Dis.quiesce=true"), "invoke", GET, host.write(alias("a")));
		assertTrue(quiesce.err, quiesce.err.contains("Refresh of Mobile Sync Component a: 0 records added."));
		// b stores no business data, so it is not refreshed.
		assertFalse(quiesce.err.contains("Refresh of Mobile Sync Component b"));
		assertEquals("enabled", quiesce.output.get("mscState"));
		// Without the property, no refresh is logged.
		Host.Run normal = host.call(GET, alias("a"));
		assertFalse(normal.err.contains("Refresh of Mobile Sync Component"));
	}
}
