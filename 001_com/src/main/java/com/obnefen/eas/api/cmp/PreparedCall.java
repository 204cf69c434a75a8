package com.obnefen.eas.api.cmp;

import java.sql.SQLException;
import java.util.Iterator;

/**
 * A prepared SQL statement of a table view, executed with the values of its
 * parameters.
 */
public interface PreparedCall {

	public Result call(Object[] parameters) throws SQLException;

	public Result call(KeyValue key) throws SQLException;

	/**
	 * The converter, when given, turns each selected row into the object
	 * returned for it.
	 */
	public Result call(Object[] parameters, ResultConverter converter) throws SQLException;

	/**
	 * Adds the call with the given values to the batch of the manager; the
	 * handler learns the outcome when the batch runs.
	 */
	public void batchUpdate(BatchUpdateManager manager, Object[] parameters, BatchResultHandler resultHandler) throws SQLException;

	/**
	 * What a call yielded: the selected rows, or the number of rows updated or counted.
	 */
	public static interface Result {

		public Iterator iterator();

		public int count();
	}
}
