package com.zallador.mobile.datasync.store;

import static org.junit.Assert.assertEquals;

import com.zallador.mobile.datasync.beans.SyncMessage;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.jdbc.IJDBCConnPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The sync store's version window, on the shipped schema in H2. */
public class DBSyncStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private DBSyncStore store;

	@Before
	public void setUp() throws Exception {
		System.setProperty("is.server.root", tmp.getRoot().getPath());
		File settings = new File(tmp.newFolder("config", "jdbc"), "Test.properties");
		Properties pool = new Properties();
		pool.setProperty("url", "jdbc:h2:mem:" + tmp.getRoot().getName() + ";MODE=Oracle;DB_CLOSE_DELAY=-1;"
				+ "INIT=RUNSCRIPT FROM 'classpath:wm/mobile/datasync/store/MS_SYNCSTORE.sql'");
		pool.setProperty("user", "sa");
		pool.setProperty("password", "");
		pool.setProperty("vendor", "1");
		try (OutputStream out = new FileOutputStream(settings)) {
			pool.store(out, null);
		}
		IJDBCConnPool connPool = JDBCConnectionManager.getConnPool("Test");
		store = new DBSyncStore(connPool);
		Connection c = connPool.getConnection(1000);
		try (PreparedStatement insert = c.prepareStatement("INSERT INTO MS_SYNCSTORE "
				+ "(UNIQUE_ID, MSC_ALIAS, LAST_UPDATE_TIME, LAST_UPDATE_TYPE) VALUES (?, ?, ?, ?)")) {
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
		assertEquals("[u2=DELETE@200, u3=CREATE@300]", uids(store.retrieve("m", 100L)));
		assertEquals("[]", uids(store.retrieve("m", 300L)));
		assertEquals("[u1=UPDATE@100, u3=CREATE@300]", uids(store.retrieve("m", -1L, "DELETE")));
		assertEquals(300L, store.getHeadVersion("m"));
		assertEquals(0L, store.getHeadVersion("none"));
		assertEquals(Action.DELETE, store.retrieve("u2", "m").getChangeType());
		store.remove("u1", "m");
		assertEquals("[u2=DELETE@200, u3=CREATE@300]", uids(store.retrieve("m", 0L)));
	}
}
