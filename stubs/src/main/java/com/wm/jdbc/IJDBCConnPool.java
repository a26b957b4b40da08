// Stand-in for the service host's JDBC connection pool.
package com.wm.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface IJDBCConnPool {

	int getDBVendor();

	Connection getConnection(int timeoutMs) throws SQLException;

	void releaseConnection(Connection conn);

	void removeConnection(Connection conn) throws SQLException;
}
