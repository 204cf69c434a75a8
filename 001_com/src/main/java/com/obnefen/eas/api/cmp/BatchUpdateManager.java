package com.obnefen.eas.api.cmp;

import java.sql.SQLException;

/**
 * Collects batched updates and runs them together.
 */
public interface BatchUpdateManager {

	/**
	 * Runs the collected updates, hands each handler its result and releases
	 * the statements.
	 */
	public void executeAndClose() throws SQLException;
}
