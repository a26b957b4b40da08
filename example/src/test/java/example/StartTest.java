/*
 * Runs a host on a new server folder to check the engine's start and stop messages, the logging
 * init service's journal registration and access-control files, and the home page tile service.
 * Every test gets its own temporary folder.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.zallador.util.IDataMap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 1, 2 and 20: engine start and stop, logging set-up, home page tile. */
public class StartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startsOnANewFolderAndAgain() throws Exception {
		Host host = new Host(new File(tmp.getRoot(), "server"));
		// The second pass reuses the folder the first one created, so start must succeed on both a
		// new and an existing folder without logging any error.
		for (int i = 0; i < 2; i++) {
			Host.Run run = host.call("wm.mobile.datasync.msc:getAllMobileSyncComponents", null);
			assertEquals(run.err, 0, run.exit);
			assertEquals(0, ((IData[]) run.output.get("mobileSyncComponents")).length);
			// One invoke starts and stops the engine, so both messages appear in a single run.
			assertTrue(run.err.contains("0701.143 Record locker initialized."));
			assertTrue(run.err.contains("0701.090 Mobile data sync engine started."));
			assertTrue(run.err.contains("0701.091 Mobile data sync engine stopped."));
			assertFalse(run.err, run.err.contains("[ERROR]"));
		}
	}

	@Test
	public void loggingInitRegistersTheJournalComponentAndWritesTheAcls() throws Exception {
		Host host = new Host(new File(tmp.getRoot(), "server"));
		Host.Run run = host.call("wm.mobile.datasync.logging:init", null);
		assertTrue(run.err, run.err.contains("journal component MS (WmMobileSupport) registered with facilities [0701]"));
		File conf = new File(host.root, "config");
		// aclmap_sm.cnf must hold exactly these two lines in this order.
		assertEquals("wm.mobile.datasync.logging:init=Internal\nwm.mobile.datasync.logging=Internal\n",
				new String(Files.readAllBytes(new File(conf, "aclmap_sm.cnf").toPath())));
		// Each of the three ACL files must mention the logging folder with WmPrivate; other
		// content is allowed.
		for (String acl : new String[] { "acllist.cnf", "aclread.cnf", "aclwrite.cnf" }) {
			assertTrue(new String(Files.readAllBytes(new File(conf, acl).toPath()))
					.contains("wm.mobile.datasync.logging=WmPrivate"));
		}
	}

	@Test
	public void homePageTile() throws Exception {
		IDataMap out = new Host(new File(tmp.getRoot(), "server")).invoke("wm.mobile.datasync.msui:msSolutionMenu", null);
		assertEquals("Mobile Support", out.get("text"));
		assertEquals("/WmMobileSupport", out.get("url"));
		assertEquals("rightSide", out.get("target"));
	}
}
