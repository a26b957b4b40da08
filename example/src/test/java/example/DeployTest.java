/*
 * Runs the deploy tooling end to end. A source host gets sync components and an app, its settings
 * are extracted to a composite folder, and a separate target host deploys that folder. Every test
 * uses fresh server folders under a temporary root, so the two hosts share only the composite
 * path. Assertions read the command's standard output, so the exact message wording is part of
 * what is checked.
 */
package example;

import static example.Sample.msc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.zallador.util.IDataMap;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 23 and 24: MSC and app settings go from a source server to a target. */
public class DeployTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractFromTheSourceAndDeployToTheTarget() throws Exception {
		Host source = new Host(new File(tmp.getRoot(), "source"));
		Host target = new Host(new File(tmp.getRoot(), "target"));
		String composite = new File(tmp.getRoot(), "composite").getPath();
		// Extracting from a server with no settings prints no component line.
		assertEquals("", source.run("extract", composite).out);

		// Component "a" stores business data with no filter. Component "b" does not store business
		// data and filters on city, which later shows that the filter survives deployment.
		source.invoke("wm.mobile.datasync.msc:addMobileSyncComponent", msc("a", "Client wins", true, ""));
		source.invoke("wm.mobile.datasync.msc:addMobileSyncComponent", msc("b", "Server wins", false, "city"));
		// The mscs value lists component aliases separated by semicolons.
		source.invoke("wm.mobile.datasync.appimpl:addMobileApp", Host.data("appName", "crm", "appVersion", "1", "mscs", "a;b"));
		Host.Run extract = source.run("extract", composite);
		// Extraction prints one line per settings kind, components before apps.
		assertEquals("component Msc_MSCConfig\ncomponent Msc_MobileAppConfig\n", extract.out);

		Host.Run deploy = target.run("deploy", composite);
		// Passing the output as the assertion message shows the whole deploy log when the text is
		// missing.
		assertTrue(deploy.out, deploy.out.contains("Mobile Sync Component b added."));
		assertTrue(deploy.out.contains("MESSAGE [MSCConfigSetting null] Deployed 2, failed 0"));
		assertTrue(deploy.out.contains("MESSAGE [mobileAppSetting null] Deployed 1, failed 0"));
		IData[] mscs = (IData[]) target.invoke("wm.mobile.datasync.msc:getAllMobileSyncComponents", null)
				.get("mobileSyncComponents");
		assertEquals(2, mscs.length);
		// The second listed component is expected to be b, the only one with a filter.
		assertEquals("city", new IDataMap(mscs[1]).get("filter"));
		IData[] apps = (IData[]) target.invoke("wm.mobile.datasync.appimpl:getAllMobileApps", null).get("mobileAppsList");
		// The app's list "a;b" is expected to arrive on the target as two component entries.
		assertEquals(2, ((IData[]) new IDataMap(apps[0]).get("mscs")).length);
	}

	@Test
	public void anAppWithoutAnMscListIsDeployedWithNone() throws Exception {
		Host source = new Host(new File(tmp.getRoot(), "source"));
		// Kept as a File so that paths inside the composite can be built from it.
		File composite = new File(tmp.getRoot(), "composite");
		source.invoke("wm.mobile.datasync.appimpl:addMobileApp", Host.data("appName", "crm", "appVersion", "1"));
		source.run("extract", composite.getPath());
		// Replaces the extracted app settings with two apps. "plain" has no mscs key at all, and
		// both are expected to deploy.
		Sample.writeApps(new File(composite, "mobileApp/Msc_MobileAppConfig"),
				Host.data("appName", "plain", "appVersion", "1"), Host.data("appName", "crm", "appVersion", "1"));

		Host.Run deploy = new Host(new File(tmp.getRoot(), "target")).run("deploy", composite.getPath());
		assertTrue(deploy.out, deploy.out.contains("MESSAGE [mobileAppSetting null] Deployed 2, failed 0"));
	}

	@Test
	public void aRefusedAddIsReportedAsAnError() throws Exception {
		Host source = new Host(new File(tmp.getRoot(), "source"));
		String composite = new File(tmp.getRoot(), "composite").getPath();
		source.invoke("wm.mobile.datasync.msc:addMobileSyncComponent", msc("a", "Client wins", true, ""));
		source.invoke("wm.mobile.datasync.appimpl:addMobileApp", Host.data("appName", "crm", "appVersion", "1", "mscs", "a"));
		source.run("extract", composite);

		// Deploying back onto the source, where a and crm already exist, refuses each add. Each
		// refusal is counted as a failure instead of stopping the deploy.
		Host.Run again = source.run("deploy", composite);
		// The error line gives the level, the setting kind and component name, then the exception
		// class and message.
		assertTrue(again.out, again.out.contains("ERROR [MSCConfigSetting Msc_MSCConfig] Deploy failed: "
				+ "wm.mobile.datasync.exceptions.MobileServerException: Mobile Sync Component a already exists."));
		assertTrue(again.out.contains("MESSAGE [MSCConfigSetting null] Deployed 0, failed 1"));
		assertTrue(again.out.contains("Mobile app crm version 1 already exists."));
		assertTrue(again.out.contains("MESSAGE [mobileAppSetting null] Deployed 0, failed 1"));
	}
}
