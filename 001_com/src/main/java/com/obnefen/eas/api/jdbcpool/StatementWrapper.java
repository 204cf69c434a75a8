package com.obnefen.eas.api.jdbcpool;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A statement of the connection pool that wraps the driver's statement.
 */
public interface StatementWrapper {

	/**
	 * The driver's statement, unwrapped through every layer of wrappers.
	 */
	public Statement getWrappedStatement() throws SQLException;
}
