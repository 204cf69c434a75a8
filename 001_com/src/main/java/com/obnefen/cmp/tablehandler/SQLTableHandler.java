/*
 * Builds the SQL statements a CMP table needs from this layout's fields and key, and runs them
 * over JDBC. The prepare methods put the SQL text together and work out a JDBC type for each
 * placeholder, in the order the placeholders appear, then wrap both in a Call. Call.call chooses
 * executeUpdate or query by the statement's kind. Each run takes its own connection from the data
 * source, which is looked up once and cached, binds values through bind and turns read columns
 * into Java values through toJava. Callers must pass parameter values in the same order the
 * prepare method wrote the placeholders.
 */
package com.obnefen.cmp.tablehandler;

import com.obnefen.eas.api.cmp.BatchResultHandler;
import com.obnefen.eas.api.cmp.BatchUpdateManager;
import com.obnefen.eas.api.cmp.KeyValue;
import com.obnefen.eas.api.cmp.PreparedCall;
import com.obnefen.eas.api.cmp.ResultConverter;
import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.cmp.TableManager;
import com.obnefen.eas.api.cmp.TableView;
import com.obnefen.eas.api.cmp.a.TableLayoutImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Category;

/**
 * Table layout of a container-managed entity (or relation table) in an SQL database reached
 * through a JDBC data source. It makes the prepared statements the CMP runtime runs (insert,
 * select, update, delete and count by key, and EJB QL finders), and can create and drop its table.
 * Every value goes into the statements as a parameter.
 */
public class SQLTableHandler extends TableLayoutImpl implements TableManager, TableView
{
	/**
	 * Each SQL string is logged at debug level before it runs, guarded so the string is only
	 * passed on when debug is on.
	 */
	private static final Category log = Category.getInstance(SQLTableHandler.class.getName());

	/**
	 * EJB QL function templates by "name(argument count)"; ?n stands for argument n.
	 */
	private static final Map functions = new HashMap();

	/**
	 * Keys hold the function name and its argument count, so locate with two arguments and locate
	 * with three get different templates.
	 */
	static
	{
		// Concatenation uses the SQL || operator rather than a function call.
		functions.put("concat(2)", "(?1 || ?2)");
		functions.put("substring(3)", "SUBSTRING(?1, ?2, ?3)");
		functions.put("locate(2)", "LOCATE(?1, ?2)");
		functions.put("locate(3)", "LOCATE(?1, ?2, ?3)");
		functions.put("length(1)", "CHAR_LENGTH(?1)");
		functions.put("abs(1)", "ABS(?1)");
		functions.put("sqrt(1)", "SQRT(?1)");
		functions.put("mod(2)", "MOD(?1, ?2)");
	}

	private boolean verifyEnabled = false;

	/**
	 * Being transient, the data source is not serialized with the layout; after deserialization it
	 * is null and getDataSource looks it up again.
	 */
	private transient DataSource dataSource;

	public SQLTableHandler()
	{
	}

	/**
	 * The handler is its own view, so the prepare methods below are the TableView callers get.
	 */
	public TableView getTableView()
	{
		return this;
	}

	/**
	 * Returns the shared static map itself, so a change made through it is seen by every instance.
	 */
	public Map getCMPTypeMap()
	{
		return functions;
	}

	public void setVerifyEnabled(boolean enabled)
	{
		this.verifyEnabled = enabled;
	}

	public boolean isVerifyEnabled()
	{
		return verifyEnabled;
	}

	// ------------------------------------------------------------------ data source

	/**
	 * The data source named by the layout, looked up in JNDI on first use.
	 */
	synchronized DataSource getDataSource() throws SQLException
	{
		// The method is synchronized, so threads racing on first use do a single lookup and all
		// later calls get the cached object.
		if (dataSource == null)
		{
			try
			{
				// A fresh InitialContext with the default environment is made for the lookup.
				dataSource = (DataSource) new InitialContext().lookup(getDataSourceJndiName());
			}
			catch (NamingException e)
			{
				// The naming failure is turned into an SQLException that keeps the original as its
				// cause, so callers only handle SQLException.
				SQLException se = new SQLException("Unable to look up data source \"" + getDataSourceJndiName() + "\" for table " + getName());

				se.initCause(e);
				throw se;
			}
		}
		return dataSource;
	}

	Connection getConnection() throws SQLException
	{
		// With a principal set, the connection is opened with that principal and password;
		// otherwise the data source's own default credentials are used.
		if (getDataSourcePrincipal() != null)
			return getDataSource().getConnection(getDataSourcePrincipal(), getDataSourcePassword());
		return getDataSource().getConnection();
	}

	// ------------------------------------------------------------------ table

	public void createTable() throws SQLException, com.obnefen.util.a_2
	{
		// Example: fields id (Integer) and name (String) with key id give "CREATE TABLE T (id
		// INTEGER, name VARCHAR(255), PRIMARY KEY (id))".
		TableField[] fields = getFields();
		StringBuffer sql = new StringBuffer("CREATE TABLE ").append(getName()).append(" (");

		for (int i = 0; i < fields.length; i++)
		{
			if (i > 0)
				sql.append(", ");
			sql.append(column(fields[i])).append(' ').append(sqlTypeName(fields[i]));
		}
		TableKey primaryKey = getPrimaryKey();

		// A null key, or one with no fields, leaves out the PRIMARY KEY clause.
		if (primaryKey != null && primaryKey.getFields().length > 0)
		{
			sql.append(", PRIMARY KEY (");
			appendColumns(sql, primaryKey.getFields(), ", ");
			sql.append(')');
		}
		sql.append(')');

		// Any SQLException from the statement is caught here, so createTable returns normally
		// whatever the cause; the message shows up only in debug logging.
		try
		{
			// There are no parameters, so the null type array is never read.
			executeUpdate(sql.toString(), null, new Object[0]);
		}
		catch (SQLException e)
		{
			// A table left from an earlier deployment is used as it is.
			if (log.isDebugEnabled())
				log.debug("Table " + getName() + " not created: " + e.getMessage());
		}
	}

	public void dropTable() throws SQLException, com.obnefen.util.a_2
	{
		// Unlike createTable, a failed drop reaches the caller.
		executeUpdate("DROP TABLE " + getName(), null, new Object[0]);
	}

	// ------------------------------------------------------------------ TableManager

	public Iterator executeQuery(String sql_query, Class[] javaTypes, int[] setSqlTypes, Object[] parameters,
		ResultConverter converter, Class[] sqlTypes) throws SQLException
	{
		// All rows are read before the iterator is returned, so the connection is already closed
		// while the caller iterates.
		return query(sql_query, setSqlTypes, parameters, javaTypes, converter).iterator();
	}

	public Object[] executeUniqueQuery(String sql_query, int[] setSqlTypes, int[] extractSqlTypes, Object[] parameters)
		throws SQLException
	{
		// Every row is read, but only the first is returned; null when the query matched none.
		List rows = query(sql_query, setSqlTypes, parameters, null, null);

		return rows.isEmpty() ? null : (Object[]) rows.get(0);
	}

	public int executeUpdate(String sql_query, int[] setSqlTypes, Object[] parameters) throws SQLException
	{
		if (log.isDebugEnabled())
			log.debug(sql_query);

		// Each statement gets its own connection; the nested finally blocks close the statement
		// and then the connection even when binding or execution throws.
		Connection con = getConnection();

		try
		{
			PreparedStatement ps = con.prepareStatement(sql_query);

			try
			{
				bind(ps, setSqlTypes, parameters);
				return ps.executeUpdate();
			}
			finally
			{
				ps.close();
			}
		}
		finally
		{
			con.close();
		}
	}

	/**
	 * The rows of the query, as a List of Object[].
	 */
	public Object executeRawQuery(String sql_query, int[] setSqlTypes, Object[] parameters) throws SQLException
	{
		// Rows come back with the driver's own column objects, with no type conversion and no
		// converter.
		return query(sql_query, setSqlTypes, parameters, null, null);
	}

	/**
	 * Nothing runs here: the manager is cast to d and given the statement, its types, its values,
	 * the handler and this table's data source; a manager of any other class causes a
	 * ClassCastException.
	 */
	public void executeBatchedUpdate(BatchUpdateManager updateBatch, String sql_query, int[] setSqlTypes, Object[] parameters,
		BatchResultHandler resultHandler) throws SQLException
	{
		((com.obnefen.eas.cmp.tablehandler.d) updateBatch).addBatch(getDataSource(), sql_query, setSqlTypes, parameters, resultHandler);
	}

	/**
	 * Runs a query and reads all rows. A row is an Object[] of its columns, converted to
	 * javaTypes when given and then handed to the converter when given.
	 */
	List query(String sql, int[] setSqlTypes, Object[] parameters, Class[] javaTypes, ResultConverter converter) throws SQLException
	{
		if (log.isDebugEnabled())
			log.debug(sql);

		ArrayList rows = new ArrayList();
		Connection con = getConnection();

		try
		{
			PreparedStatement ps = con.prepareStatement(sql);

			try
			{
				bind(ps, setSqlTypes, parameters);

				ResultSet rs = ps.executeQuery();

				try
				{
					// The column count is read once, so every row array of a query has the same
					// length.
					int columns = rs.getMetaData().getColumnCount();

					while (rs.next())
					{
						Object[] row = new Object[columns];

						for (int i = 0; i < columns; i++)
						{
							// JDBC columns are numbered from 1, row arrays from 0.
							Object value = rs.getObject(i + 1);

							// Columns past the end of javaTypes are kept as the driver returned
							// them; e.g. javaTypes {Integer} and a row (BigDecimal 5, "x") give
							// {Integer 5, "x"}.
							row[i] = javaTypes != null && i < javaTypes.length ? toJava(value, javaTypes[i]) : value;
						}
						// With a converter, whatever it returns is stored in place of the array,
						// so list elements need not be Object[].
						rows.add(converter != null ? converter.convertResult(row) : row);
					}
				}
				finally
				{
					rs.close();
				}
			}
			finally
			{
				ps.close();
			}
		}
		finally
		{
			con.close();
		}
		return rows;
	}

	// ------------------------------------------------------------------ TableView

	public PreparedCall prepareInsert(int[] fieldIndices) throws SQLException
	{
		// The order of fieldIndices sets both the column list and the order of the values to pass.
		TableField[] fields = fields(fieldIndices);
		StringBuffer sql = new StringBuffer("INSERT INTO ").append(getName()).append(" (");

		appendColumns(sql, fields, ", ");
		sql.append(") VALUES (");
		// Example: fields a and b give "INSERT INTO T (a, b) VALUES (?, ?)".
		for (int i = 0; i < fields.length; i++)
			sql.append(i > 0 ? ", ?" : "?");
		sql.append(')');
		// As an UPDATE call it returns only the affected-row count.
		return new Call(sql.toString(), sqlTypes(fields), null, Call.UPDATE);
	}

	public PreparedCall prepareSelectUnique(int[] fieldIndices, TableKey key) throws SQLException
	{
		return prepareSelectUnique(fieldIndices, key, false);
	}

	/**
	 * The separator " = ? AND " goes between key columns and the final " = ?" closes the last one,
	 * so key k1, k2 gives "WHERE k1 = ? AND k2 = ?"; the key needs at least one field.
	 */
	public PreparedCall prepareSelectUnique(int[] fieldIndices, TableKey key, boolean forUpdate) throws SQLException
	{
		TableField[] fields = fields(fieldIndices);
		StringBuffer sql = new StringBuffer("SELECT ");

		appendColumns(sql, fields, ", ");
		sql.append(" FROM ").append(getName()).append(" WHERE ");
		appendColumns(sql, key.getFields(), " = ? AND ");
		sql.append(" = ?");
		// FOR UPDATE asks the database to lock the selected row where it supports that clause.
		if (forUpdate)
			sql.append(" FOR UPDATE");
		// Parameters are the key values, in key field order; result columns are converted to the
		// selected fields' Java types.
		return new Call(sql.toString(), sqlTypes(key.getFields()), javaTypes(fields), Call.QUERY);
	}

	/**
	 * Selects resultFieldIndices of the rows whose key columns have the given values.
	 */
	public PreparedCall prepareSelect(TableKey key, int[] resultFieldIndices) throws SQLException
	{
		// Same statement as the unique select without the lock; as a QUERY call it returns every
		// matching row, not just one.
		return prepareSelectUnique(resultFieldIndices, key, false);
	}

	/**
	 * A finder query selecting the columns of fieldIndices of this table.
	 */
	public PreparedCall prepareSelect(Class[] parameterTypes, int[] fieldIndices, String fromClause, String whereClause,
		String orderByClause, Class[] resultType) throws SQLException
	{
		StringBuffer select = new StringBuffer();

		// The select list is the columns of fieldIndices, in that order; the overload below does
		// the rest.
		appendColumns(select, fields(fieldIndices), ", ");
		return prepareSelect(parameterTypes, fieldIndices, select.toString(), fromClause, whereClause, orderByClause, resultType);
	}

	/**
	 * A finder query with a translated select clause. The result columns are read as resultType
	 * when it is given, otherwise as the types of fieldIndices.
	 */
	public PreparedCall prepareSelect(Class[] parameterTypes, int[] fieldIndices, String selectClause, String fromClause,
		String whereClause, String orderByClause, Class[] resultType) throws SQLException
	{
		StringBuffer sql = new StringBuffer("SELECT ").append(selectClause).append(" FROM ").append(fromClause);

		// A null or blank where or order-by clause is left out together with its keyword.
		if (whereClause != null && whereClause.trim().length() > 0)
			sql.append(" WHERE ").append(whereClause);
		if (orderByClause != null && orderByClause.trim().length() > 0)
			sql.append(" ORDER BY ").append(orderByClause);

		// Null parameterTypes give no types, so bind uses Types.OTHER for each value.
		int[] paramSqlTypes = new int[parameterTypes == null ? 0 : parameterTypes.length];

		for (int i = 0; i < paramSqlTypes.length; i++)
			paramSqlTypes[i] = sqlType(parameterTypes[i]);
		// An explicit resultType takes precedence over the field types.
		return new Call(sql.toString(), paramSqlTypes, resultType != null ? resultType : javaTypes(fields(fieldIndices)), Call.QUERY);
	}

	public PreparedCall prepareUpdate(int[] fieldIndices, TableKey key) throws SQLException
	{
		// The empty array adds no conditions beyond the key.
		return prepareUpdate(fieldIndices, key, new int[0]);
	}

	/**
	 * Parameters are the new values of fieldIndices, then the key values, then the expected old
	 * values of foreignFieldIndices, which make the update fail (count 0) when the row was changed
	 * meanwhile.
	 */
	public PreparedCall prepareUpdate(int[] fieldIndices, TableKey key, int[] foreignFieldIndices) throws SQLException
	{
		TableField[] fields = fields(fieldIndices);
		TableField[] checked = fields(foreignFieldIndices);
		StringBuffer sql = new StringBuffer("UPDATE ").append(getName()).append(" SET ");

		// Example: fields a, b, key id and checked field v give "UPDATE T SET a = ?, b = ? WHERE
		// id = ? AND v = ?", with values new a, new b, id, old v.
		appendColumns(sql, fields, " = ?, ");
		sql.append(" = ? WHERE ");
		appendColumns(sql, key.getFields(), " = ? AND ");
		sql.append(" = ?");
		for (int i = 0; i < checked.length; i++)
			sql.append(" AND ").append(column(checked[i])).append(" = ?");
		// Types are joined in the same order the placeholders were written.
		return new Call(sql.toString(), concat(sqlTypes(fields), sqlTypes(key.getFields()), sqlTypes(checked)), null, Call.UPDATE);
	}

	/**
	 * Deletes by key; the values of useFields, after the key values, must match too.
	 */
	public PreparedCall prepareDelete(TableKey key, int[] useFields) throws SQLException
	{
		TableField[] checked = fields(useFields);
		StringBuffer sql = new StringBuffer("DELETE FROM ").append(getName()).append(" WHERE ");

		appendColumns(sql, key.getFields(), " = ? AND ");
		sql.append(" = ?");
		for (int i = 0; i < checked.length; i++)
			sql.append(" AND ").append(column(checked[i])).append(" = ?");
		// concat needs three arrays, so an empty third is passed.
		return new Call(sql.toString(), concat(sqlTypes(key.getFields()), sqlTypes(checked), new int[0]), null, Call.UPDATE);
	}

	/**
	 * Counts the rows with the given key values.
	 */
	public PreparedCall prepareCount(TableKey key) throws SQLException
	{
		// As a COUNT call, the result is the first column of the first row.
		StringBuffer sql = new StringBuffer("SELECT COUNT(*) FROM ").append(getName()).append(" WHERE ");

		appendColumns(sql, key.getFields(), " = ? AND ");
		sql.append(" = ?");
		return new Call(sql.toString(), sqlTypes(key.getFields()), null, Call.COUNT);
	}

	/**
	 * Counts the rows with the key values and the expected values of fieldIndices; a field whose
	 * expected value (in modifiedFields, after the key) is null is tested with IS NULL and takes no
	 * parameter.
	 */
	public PreparedCall prepareCount(TableKey key, int[] fieldIndices, boolean forUpdate, Object[] modifiedFields) throws SQLException
	{
		TableField[] keyFields = key.getFields();
		TableField[] checked = fields(fieldIndices);
		StringBuffer sql = new StringBuffer("SELECT COUNT(*) FROM ").append(getName()).append(" WHERE ");
		ArrayList types = new ArrayList();

		appendColumns(sql, keyFields, " = ? AND ");
		sql.append(" = ?");
		// Key types go in first, matching the key placeholders that come first in the text.
		for (int i = 0; i < keyFields.length; i++)
			types.add(new Integer(sqlType(keyFields[i].getJavaType())));
		for (int i = 0; i < checked.length; i++)
		{
			// Expected values come after the key values in modifiedFields. Example: one key field,
			// two checked fields, modifiedFields {id, null, 7} give "... AND c1 IS NULL AND c2 =
			// ?" with types for id and c2. An entry past the end of the array counts as null.
			Object expected = modifiedFields != null && keyFields.length + i < modifiedFields.length ? modifiedFields[keyFields.length + i] : null;

			sql.append(" AND ").append(column(checked[i]));
			if (expected == null)
			{
				sql.append(" IS NULL");
			}
			else
			{
				sql.append(" = ?");
				types.add(new Integer(sqlType(checked[i].getJavaType())));
			}
		}
		if (forUpdate)
			sql.append(" FOR UPDATE");

		// The collected Integer types are copied into the int array Call expects.
		int[] paramTypes = new int[types.size()];

		for (int i = 0; i < paramTypes.length; i++)
			paramTypes[i] = ((Integer) types.get(i)).intValue();
		return new Call(sql.toString(), paramTypes, null, Call.COUNT);
	}

	// ------------------------------------------------------------------ prepared calls

	/**
	 * One SQL statement of this table with the SQL types of its parameters. Null parameters are
	 * dropped from the arguments of a count whose statement tests them with IS NULL.
	 */
	class Call implements PreparedCall
	{
		static final int QUERY = 0;
		static final int UPDATE = 1;
		static final int COUNT = 2;

		final String sql;
		final int[] paramSqlTypes;
		final Class[] resultTypes;
		/**
		 * One of QUERY, UPDATE or COUNT; it picks how call runs the statement and what it returns.
		 */
		final int kind;

		Call(String sql, int[] paramSqlTypes, Class[] resultTypes, int kind)
		{
			this.sql = sql;
			this.paramSqlTypes = paramSqlTypes;
			this.resultTypes = resultTypes;
			this.kind = kind;
		}

		public PreparedCall.Result call(Object[] parameters) throws SQLException
		{
			return call(parameters, null);
		}

		public PreparedCall.Result call(KeyValue key) throws SQLException
		{
			// The key's field values are used as the parameters, in their own order.
			return call(key.getFieldValues(), null);
		}

		public PreparedCall.Result call(Object[] parameters, ResultConverter converter) throws SQLException
		{
			// For counts, every null value is dropped (key values included), so the rest line up
			// with the placeholders prepareCount wrote; IS NULL tests take none.
			Object[] values = kind == COUNT ? nonNull(parameters) : parameters;

			switch (kind)
			{
			// Updates return the affected-row count and no rows.
			case UPDATE:
				return new CallResult(null, executeUpdate(sql, paramSqlTypes, values));
			case COUNT:
			{
				List rows = query(sql, paramSqlTypes, values, null, null);
				// A missing row or a NULL count becomes 0; the value is read through Number
				// because drivers return different numeric classes for COUNT(*).
				Object count = rows.isEmpty() ? null : ((Object[]) rows.get(0))[0];

				return new CallResult(null, count == null ? 0 : ((Number) count).intValue());
			}
			default:
			{
				// For queries, the count is the number of rows read.
				List rows = query(sql, paramSqlTypes, values, resultTypes, converter);

				return new CallResult(rows, rows.size());
			}
			}
		}

		public void batchUpdate(BatchUpdateManager manager, Object[] parameters, BatchResultHandler handler) throws SQLException
		{
			// Batched values are passed as they are, without the null removal done for counts.
			executeBatchedUpdate(manager, sql, paramSqlTypes, parameters, handler);
		}

		private Object[] nonNull(Object[] parameters)
		{
			// A null parameters array throws NullPointerException here.
			ArrayList values = new ArrayList(parameters.length);

			for (int i = 0; i < parameters.length; i++)
				if (parameters[i] != null)
					values.add(parameters[i]);
			return values.toArray();
		}

		public String toString()
		{
			return sql;
		}
	}

	/**
	 * The rows a query read, or the row count of an update or count.
	 */
	static class CallResult implements PreparedCall.Result
	{
		final List rows;
		final int count;

		CallResult(List rows, int count)
		{
			this.rows = rows;
			this.count = count;
		}

		public Iterator iterator()
		{
			// Updates and counts hold no rows, so they give an empty iterator.
			return rows == null ? new ArrayList().iterator() : rows.iterator();
		}

		public int count()
		{
			return count;
		}
	}

	// ------------------------------------------------------------------ helpers

	private TableField[] fields(int[] indices)
	{
		TableField[] all = getFields();
		// Null indices select nothing; an index outside the layout's fields throws
		// ArrayIndexOutOfBoundsException.
		TableField[] selected = new TableField[indices == null ? 0 : indices.length];

		for (int i = 0; i < selected.length; i++)
			selected[i] = all[indices[i]];
		return selected;
	}

	/**
	 * The column of a field: its mangled name, or its name when it has none.
	 */
	static String column(TableField field)
	{
		return field.getMangledName() != null ? field.getMangledName() : field.getName();
	}

	private static void appendColumns(StringBuffer sql, TableField[] fields, String separator)
	{
		// The separator goes only between columns, so callers append whatever follows the last
		// one.
		for (int i = 0; i < fields.length; i++)
		{
			if (i > 0)
				sql.append(separator);
			sql.append(column(fields[i]));
		}
	}

	private static Class[] javaTypes(TableField[] fields)
	{
		Class[] types = new Class[fields.length];

		for (int i = 0; i < fields.length; i++)
			types[i] = fields[i].getJavaType();
		return types;
	}

	private static int[] sqlTypes(TableField[] fields)
	{
		int[] types = new int[fields.length];

		for (int i = 0; i < fields.length; i++)
			types[i] = sqlType(fields[i].getJavaType());
		return types;
	}

	private static int[] concat(int[] a, int[] b, int[] c)
	{
		// The result holds a, then b, then c.
		int[] all = new int[a.length + b.length + c.length];

		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		System.arraycopy(c, 0, all, a.length + b.length, c.length);
		return all;
	}

	/**
	 * The JDBC type a Java type is stored as.
	 */
	static int sqlType(Class type)
	{
		// A missing Java type maps to OTHER, which bind later turns into a typeless null.
		if (type == null)
			return Types.OTHER;
		if (type == Integer.TYPE || type == Integer.class)
			return Types.INTEGER;
		if (type == Long.TYPE || type == Long.class)
			return Types.BIGINT;
		if (type == Short.TYPE || type == Short.class)
			return Types.SMALLINT;
		if (type == Byte.TYPE || type == Byte.class)
			return Types.TINYINT;
		if (type == Boolean.TYPE || type == Boolean.class)
			return Types.BOOLEAN;
		if (type == Float.TYPE || type == Float.class)
			return Types.REAL;
		if (type == Double.TYPE || type == Double.class)
			return Types.DOUBLE;
		if (type == Character.TYPE || type == Character.class)
			return Types.CHAR;
		if (type == String.class)
			return Types.VARCHAR;
		if (type == BigDecimal.class || type == java.math.BigInteger.class)
			return Types.DECIMAL;
		if (type == java.sql.Date.class)
			return Types.DATE;
		if (type == java.sql.Time.class)
			return Types.TIME;
		// This comes after the exact java.sql.Date and Time checks, so Timestamp and any other
		// Date subclass map to TIMESTAMP.
		if (java.util.Date.class.isAssignableFrom(type))
			return Types.TIMESTAMP;
		if (type == byte[].class)
			return Types.VARBINARY;
		// Any other class, such as a serializable user type, maps to long binary, matching the
		// serialized bytes bind stores for it.
		return Types.LONGVARBINARY;
	}

	/**
	 * The column type of a field in CREATE TABLE: its declared SQL type, or one for its Java type.
	 */
	static String sqlTypeName(TableField field)
	{
		// A declared SQL type that is null or empty is ignored and one is derived from the Java
		// type.
		if (field.getSQLType() != null && field.getSQLType().length() > 0)
			return field.getSQLType();

		switch (sqlType(field.getJavaType()))
		{
		case Types.INTEGER: return "INTEGER";
		case Types.BIGINT: return "BIGINT";
		case Types.SMALLINT: return "SMALLINT";
		case Types.TINYINT: return "TINYINT";
		case Types.BOOLEAN: return "BOOLEAN";
		case Types.REAL: return "REAL";
		case Types.DOUBLE: return "DOUBLE";
		case Types.CHAR: return "CHAR(1)";
		case Types.VARCHAR: return "VARCHAR(255)";
		case Types.DECIMAL: return "DECIMAL(38,10)";
		case Types.DATE: return "DATE";
		case Types.TIME: return "TIME";
		case Types.TIMESTAMP: return "TIMESTAMP";
		case Types.VARBINARY: return "VARBINARY(65535)";
		// OTHER and LONGVARBINARY both end up here and become BLOB.
		default: return "BLOB";
		}
	}

	/**
	 * Binds the values as statement parameters. Values without a direct JDBC mapping are stored
	 * in serialized form.
	 */
	static void bind(PreparedStatement ps, int[] sqlTypes, Object[] parameters) throws SQLException
	{
		// The loop runs over the values, not the types; a missing or short types array gives OTHER
		// for the positions it lacks. Characters go in as one-character strings, and plain
		// java.util.Date values as Timestamps with the same milliseconds. Strings, numbers,
		// booleans, byte arrays and java.sql dates go in through setObject, and anything else as
		// serialized bytes.
		for (int i = 0; i < parameters.length; i++)
		{
			Object value = parameters[i];
			int type = sqlTypes != null && i < sqlTypes.length ? sqlTypes[i] : Types.OTHER;

			// A null whose type is OTHER is bound as Types.NULL.
			if (value == null)
				ps.setNull(i + 1, type == Types.OTHER ? Types.NULL : type);
			else if (value instanceof Character)
				ps.setString(i + 1, value.toString());
			else if (value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof java.sql.Time
				|| value instanceof java.sql.Timestamp))
				ps.setTimestamp(i + 1, new java.sql.Timestamp(((java.util.Date) value).getTime()));
			else if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof byte[]
				|| value instanceof java.util.Date)
				ps.setObject(i + 1, value);
			else
				ps.setBytes(i + 1, serialize(value));
		}
	}

	/**
	 * Converts a column value to the Java type of its field.
	 */
	static Object toJava(Object value, Class type) throws SQLException
	{
		// A null value, a missing type or Object as the target returns the value unchanged.
		if (value == null || type == null || type == Object.class)
			return value;
		// isInstance is false for primitive classes, so they are swapped for their wrappers first.
		if (type.isPrimitive())
			type = wrapper(type);
		if (type.isInstance(value))
			return value;
		if (value instanceof Number)
		{
			Number n = (Number) value;

			// Conversions go through the Number methods and follow their rules, e.g. BigDecimal
			// 3.7 becomes Integer 3, and large longs wrap when narrowed.
			if (type == Integer.class)
				return new Integer(n.intValue());
			if (type == Long.class)
				return new Long(n.longValue());
			if (type == Short.class)
				return new Short(n.shortValue());
			if (type == Byte.class)
				return new Byte(n.byteValue());
			if (type == Double.class)
				return new Double(n.doubleValue());
			if (type == Float.class)
				return new Float(n.floatValue());
			// Any non-zero number is true, e.g. 2 gives true and 0 gives false.
			if (type == Boolean.class)
				return Boolean.valueOf(n.intValue() != 0);
			// Going through toString keeps every decimal digit; for BigInteger a fractional value
			// such as "3.5" makes the constructor throw NumberFormatException.
			if (type == BigDecimal.class)
				return new BigDecimal(n.toString());
			if (type == java.math.BigInteger.class)
				return new java.math.BigInteger(n.toString());
		}
		// Only the first character of a non-empty string is kept; an empty string is not converted
		// here.
		if (type == Character.class && value instanceof String && ((String) value).length() > 0)
			return new Character(((String) value).charAt(0));
		if (type == String.class)
			return value.toString();
		// A new object of the target Date class is made with the same milliseconds; a target that
		// is another Date subclass gets a Timestamp.
		if (value instanceof java.util.Date && java.util.Date.class.isAssignableFrom(type))
		{
			long time = ((java.util.Date) value).getTime();

			if (type == java.util.Date.class)
				return new java.util.Date(time);
			if (type == java.sql.Date.class)
				return new java.sql.Date(time);
			if (type == java.sql.Time.class)
				return new java.sql.Time(time);
			return new java.sql.Timestamp(time);
		}
		// The whole blob is read into a byte array, its length narrowed to int.
		if (value instanceof java.sql.Blob)
			value = ((java.sql.Blob) value).getBytes(1, (int) ((java.sql.Blob) value).length());
		// Bytes read for a non-byte[] type are deserialized, reversing the serialization bind uses
		// for such values.
		if (value instanceof byte[] && type != byte[].class)
			return deserialize((byte[]) value);
		return value;
	}

	private static Class wrapper(Class primitive)
	{
		if (primitive == Integer.TYPE) return Integer.class;
		if (primitive == Long.TYPE) return Long.class;
		if (primitive == Short.TYPE) return Short.class;
		if (primitive == Byte.TYPE) return Byte.class;
		if (primitive == Boolean.TYPE) return Boolean.class;
		if (primitive == Float.TYPE) return Float.class;
		if (primitive == Double.TYPE) return Double.class;
		// Every other primitive, including char, maps to Character.
		return Character.class;
	}

	private static byte[] serialize(Object value) throws SQLException
	{
		// A value that is not Serializable is rejected with an SQLException before anything is
		// written.
		if (!(value instanceof Serializable))
			throw new SQLException("Value of " + value.getClass().getName() + " cannot be stored: not serializable");
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);

			out.writeObject(value);
			// Closing flushes the object stream, so toByteArray holds the complete stream.
			out.close();
			return bytes.toByteArray();
		}
		catch (java.io.IOException e)
		{
			SQLException se = new SQLException("Unable to serialize " + value.getClass().getName());

			se.initCause(e);
			throw se;
		}
	}

	private static Object deserialize(byte[] bytes) throws SQLException
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))
			{
				protected Class resolveClass(java.io.ObjectStreamClass desc) throws java.io.IOException, ClassNotFoundException
				{
					// Classes are resolved through the thread's context class loader, so
					// application classes can be found; without one, the default resolution is
					// used.
					ClassLoader loader = Thread.currentThread().getContextClassLoader();

					// Passing false loads the class without running its static initializers.
					return loader != null ? Class.forName(desc.getName(), false, loader) : super.resolveClass(desc);
				}
			};

			return in.readObject();
		}
		catch (Exception e)
		{
			SQLException se = new SQLException("Unable to read stored object");

			se.initCause(e);
			throw se;
		}
	}
}
