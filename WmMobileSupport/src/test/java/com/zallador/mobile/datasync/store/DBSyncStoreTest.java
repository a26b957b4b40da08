/*
 * Runs DBSyncStore against in-memory H2 databases that pool builds from the schema script
 * MS_SYNCSTORE.sql on the classpath. setUp sets is.server.root to a temporary folder, writes a
 * pool properties file under config/jdbc and seeds four rows: three for MSC m at versions 100, 200
 * and 300, and one for another MSC. The tests check the exclusive version window of retrieve,
 * getHeadVersion and remove. A further test checks that, on the pool named Broken, each listed
 * call throws SyncStoreException and leaves the store SHUTDOWN.
 */
package com.zallador.mobile.datasync.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zallador.mobile.datasync.beans.SyncMessage;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.jdbc.IJDBCConnPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The sync store's version window and its failures, on the shipped schema in H2. */
public class DBSyncStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private DBSyncStore store;

	/** A pool on a new H2 database with the shipped schema, in the given compatibility mode. */
	private IJDBCConnPool pool(String alias, String vendor, String mode) throws Exception {
		// The properties file goes under the temporary root that setUp sets as is.server.root
		// before the first call, and getConnPool then looks the pool up by alias.
		File jdbc = new File(tmp.getRoot(), "config/jdbc");
		jdbc.mkdirs();
		Properties pool = new Properties();
		// The database name joins the temporary folder's name and the alias, so each test and each
		// alias gets its own database. In H2, DB_CLOSE_DELAY=-1 keeps an in-memory database alive
		// after its last connection closes, and INIT runs the schema script on connect.
		pool.setProperty("url", "jdbc:h2:mem:" + tmp.getRoot().getName() + alias + ";MODE=" + mode
				+ ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:wm/mobile/datasync/store/MS_SYNCSTORE.sql'");
		pool.setProperty("user", "sa");
		pool.setProperty("password", "");
		pool.setProperty("vendor", vendor);
		try (OutputStream out = new FileOutputStream(new File(jdbc, alias + ".properties"))) {
			pool.store(out, null);
		}
		return JDBCConnectionManager.getConnPool(alias);
	}

	@Before
	public void setUp() throws Exception {
		System.setProperty("is.server.root", tmp.getRoot().getPath());
		IJDBCConnPool connPool = pool("Test", "1", "Oracle");
		store = new DBSyncStore(connPool);
		// The connection goes back to the pool through releaseConnection rather than being closed.
		Connection c = connPool.getConnection(1000);
		try (PreparedStatement insert = c.prepareStatement("INSERT INTO MS_SYNCSTORE "
				+ "(UNIQUE_ID, MSC_ALIAS, LAST_UPDATE_TIME, LAST_UPDATE_TYPE) VALUES (?, ?, ?, ?)")) {
			// LAST_UPDATE_TIME serves as the version and LAST_UPDATE_TYPE as the change type, as
			// the type@version strings in the assertions show.
			Object[][] rows = { { "u1", "m", 100L, "UPDATE" }, { "u2", "m", 200L, "DELETE" },
					{ "u3", "m", 300L, "CREATE" }, { "u4", "other", 400L, "UPDATE" } };
			for (Object[] row : rows) {
				for (int i = 0; i < row.length; i++) {
					insert.setObject(i + 1, row[i]);
				}
				insert.executeUpdate();
			}
		}
		connPool.releaseConnection(c);
	}

	private static String uids(Set<SyncMessage> messages) {
		Set<String> uids = new TreeSet<String>();
		for (SyncMessage msg : messages) {
			uids.add(msg.getUID() + "=" + msg.getChangeType() + "@" + msg.getVersion());
		}
		return uids.toString();
	}

	@Test
	public void retrievesOnlyTheChangesAfterAVersion() throws Exception {
		// The window excludes its lower bound: after 100 gives 200 and 300, and after 300 gives
		// nothing. From -1 with DELETE excluded, the result is u1 and u3.
		assertEquals("[u2=DELETE@200, u3=CREATE@300]", uids(store.retrieve("m", 100L)));
		assertEquals("[]", uids(store.retrieve("m", 300L)));
		assertEquals("[u1=UPDATE@100, u3=CREATE@300]", uids(store.retrieve("m", -1L, "DELETE")));
		// The head is the highest version of the MSC, 300, and 0 for an MSC with no rows; u4 at
		// 400 belongs to another MSC and is not counted.
		assertEquals(300L, store.getHeadVersion("m"));
		assertEquals(0L, store.getHeadVersion("none"));
		assertEquals(Action.DELETE, store.retrieve("u2", "m").getChangeType());
		// After u1 is removed, a window from 0 shows only u2 and u3.
		store.remove("u1", "m");
		assertEquals("[u2=DELETE@200, u3=CREATE@300]", uids(store.retrieve("m", 0L)));
	}

	@Test
	public void theDb2PingerRunsAndAFailedPingIsThrown() throws Exception {
		// add stores the CREATE at version 900, which then becomes the head for m.
		DBSyncStore db2 = new DBSyncStore(pool("Db2", "3", "DB2"));
		SyncMessage msg = new SyncMessage("u9", "m");
		msg.setChangeType(Action.CREATE);
		msg.setVersion(900L);
		db2.add(msg);
		assertEquals(900L, db2.getHeadVersion("m"));

		final DBSyncStore broken = new DBSyncStore(pool("Broken", "2", "Oracle"));
		msg.setChangeType(Action.UPDATE);
		// Each lambda is one store operation on the Broken pool. They all share msg, now changed
		// to UPDATE.
		List<Callable<Object>> calls = Arrays.<Callable<Object>>asList(() -> { broken.update(msg); return null; },
				() -> { broken.delete("m"); return null; },
				() -> { broken.addBatch(Collections.singleton(msg)); return null; },
				() -> broken.get("u9", "m"), () -> broken.get("m", 0L), () -> broken.get("m", 0L, "DELETE"),
				() -> broken.getHeadVersion("m"));
		// Each call must throw SyncStoreException and leave the store SHUTDOWN; a call that
		// returns normally fails the test.
		for (Callable<Object> call : calls) {
			try {
				call.call();
				fail("no SyncStoreException");
			} catch (SyncStoreException e) {
				assertEquals(SyncStore.SyncStoreState.SHUTDOWN, broken.getSyncStoreState());
			}
		}
	}
}
