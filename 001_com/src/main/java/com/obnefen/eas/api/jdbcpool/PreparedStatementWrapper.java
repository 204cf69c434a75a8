package com.obnefen.eas.api.jdbcpool;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A prepared statement of the connection pool that wraps the driver's statement.
 */
public interface PreparedStatementWrapper {

	/**
	 * The driver's prepared statement, unwrapped through every layer of wrappers.
	 */
	public PreparedStatement getWrappedPreparedStatement() throws SQLException;
}
