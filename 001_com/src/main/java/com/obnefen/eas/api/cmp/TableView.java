package com.obnefen.eas.api.cmp;

import java.sql.SQLException;

/**
 * Prepares the SQL statements on a table. Fields are given by their positions
 * among the table's fields.
 */
public interface TableView {

	public PreparedCall prepareInsert(int[] fields) throws SQLException;

	public PreparedCall prepareSelectUnique(int[] fields, TableKey key) throws SQLException;

	public PreparedCall prepareSelectUnique(int[] fields, TableKey key, boolean forUpdate) throws SQLException;

	public PreparedCall prepareSelect(TableKey key, int[] resultFields) throws SQLException;

	public PreparedCall prepareSelect(Class[] paramTypes, int[] fields, String from, String where,
			String orderBy, Class[] resultType) throws SQLException;

	public PreparedCall prepareSelect(Class[] paramTypes, int[] fields, String select, String from,
			String where, String orderBy, Class[] resultType) throws SQLException;

	public PreparedCall prepareUpdate(int[] fields, TableKey key) throws SQLException;

	/**
	 * The update only hits rows whose checked fields still hold the expected values.
	 */
	public PreparedCall prepareUpdate(int[] fields, TableKey key, int[] checkedFields) throws SQLException;

	public PreparedCall prepareDelete(TableKey key, int[] checkedFields) throws SQLException;

	public PreparedCall prepareCount(TableKey key) throws SQLException;

	public PreparedCall prepareCount(TableKey key, int[] fields, boolean forUpdate, Object[] expected) throws SQLException;
}
