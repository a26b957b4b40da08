// Stand-in for the service host's JDBC pools: a pool's settings are read from
// <server>/config/jdbc/<alias>.properties (url, user, password, vendor).
package com.wm.app.b2b.server;

import com.wm.app.jdbc.JDBCConnection;
import com.wm.jdbc.IJDBCConnPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;

public class JDBCConnectionManager {

	/** The pool for the alias, or null when it has no settings. */
	public static IJDBCConnPool getConnPool(String alias) {
		File settings = new File(new File(Server.getConfDir(), "jdbc"), alias + ".properties");
		if (!settings.isFile()) {
			return null;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(settings)) {
			props.load(in);
		} catch (IOException e) {
			return null;
		}
		return new Pool(props);
	}

	private static class Pool implements IJDBCConnPool {
		private final Properties props;
		private final Deque<Connection> idle = new ArrayDeque<Connection>();

		Pool(Properties props) {
			this.props = props;
		}

		public int getDBVendor() {
			return Integer.parseInt(props.getProperty("vendor", "0").trim());
		}

		public synchronized Connection getConnection(int timeoutMs) throws SQLException {
			if (!idle.isEmpty()) {
				return idle.pop();
			}
			Connection driver = DriverManager.getConnection(props.getProperty("url"), props.getProperty("user"),
					props.getProperty("password"));
			return (Connection) Proxy.newProxyInstance(JDBCConnection.class.getClassLoader(),
					new Class<?>[] { JDBCConnection.class }, (proxy, method, args) -> {
						if (method.getName().equals("isDirty")) {
							return !driver.getAutoCommit();
						}
						if (method.getName().equals("equals")) {
							return proxy == args[0];
						}
						try {
							return method.invoke(driver, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					});
		}

		public synchronized void releaseConnection(Connection conn) {
			try {
				if (!conn.isClosed()) {
					idle.push(conn);
				}
			} catch (SQLException e) {
				// a broken connection is not kept
			}
		}

		public synchronized void removeConnection(Connection conn) throws SQLException {
			idle.remove(conn);
			conn.close();
		}
	}
}
