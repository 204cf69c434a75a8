package com.obnefen.eas.api.jdbcpool;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A pooled connection handed to the application, wrapping the driver's connection.
 */
public interface ConnectionWrapper {

	public Connection getWrappedConnection() throws SQLException;
}
