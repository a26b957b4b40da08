// Stand-in for the service host's pooled connection: a java.sql.Connection that knows whether it
// holds uncommitted work.
package com.wm.app.jdbc;

import java.sql.Connection;

public interface JDBCConnection extends Connection {

	boolean isDirty();
}
