package com.obnefen.eas.api.cmp;

/**
 * Used to create and delete tables in an SQL database and to run statements against them.
 */
public interface TableManager
{
 /** Creates the database table. */
 public abstract void createTable() throws java.sql.SQLException, com.obnefen.util.a_2;
 /** Drops the database table. */
 public abstract void dropTable() throws java.sql.SQLException, com.obnefen.util.a_2;
 /** Enables or disables field type verifications in SELECT queries. */
 public abstract void setVerifyEnabled(boolean enabled);
 /** Returns true if field type verifications in SELECT queries is enabled. */
 public abstract boolean isVerifyEnabled();
 /** Execute a query. */
 public abstract java.util.Iterator executeQuery(String sql_query,
																										 Class[] javaTypes,
																										 int[] setSqlTypes,
																										 Object[] parameters,
																										 ResultConverter converter,
																										 Class[] sqlTypes)
		 throws java.sql.SQLException;
 /** Execute a query expected to match a single row. */
 public abstract Object[] executeUniqueQuery(String sql_query,
																						 int[] setSqlTypes,
																						 int[] extractSqlTypes,
																						 Object[] parameters)
		 throws java.sql.SQLException;
 /** Executes an update. */
 public abstract int executeUpdate(String sql_query,
																	 int[] setSqlTypes,
																	 Object[] parameters)
		 throws java.sql.SQLException;
 /**
	* Executes a query against the database.
	*/
 public abstract Object executeRawQuery(String sql_query,
																				int[] setSqlTypes,
																				Object[] parameters) throws java.sql.SQLException;
 /** Adds an update to a batch managed by the given BatchUpdateManager. */
 public abstract void executeBatchedUpdate(com.obnefen.eas.api.cmp.BatchUpdateManager updateBatch,
																					String sql_query,
																					int[] setSqlTypes,
																					Object[] parameters,
																					com.obnefen.eas.api.cmp.BatchResultHandler resultHandler) throws java.sql.SQLException;
};
