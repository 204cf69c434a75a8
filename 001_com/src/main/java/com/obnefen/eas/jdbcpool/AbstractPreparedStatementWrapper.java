/*
 * Forwards every PreparedStatement and Statement call to a held statement, so that subclasses can
 * run a check before each call and decide what happens when the wrapped statement fails.
 * Subclasses supply the two hooks; nearly every method runs preInvoke() first, then the delegated
 * call inside a try, then handleException() on an SQLException. The held statement is set by the
 * constructor and may itself be another wrapper, forming a chain that the two getWrapped methods
 * walk down to the innermost object. Because preInvoke() sits outside each try, an SQLException it
 * throws reaches the caller directly and never passes through handleException().
 */
package com.obnefen.eas.jdbcpool;

import com.obnefen.eas.api.jdbcpool.PreparedStatementWrapper;
import com.obnefen.eas.api.jdbcpool.StatementWrapper;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Wraps a PreparedStatement and calls preInvoke() before most of the delegated methods,
 * passing any SQLException of the wrapped statement to handleException().
 * If handleException() returns without throwing, the method returns a default value
 * (false, 0 or null).
 */
public abstract class AbstractPreparedStatementWrapper implements PreparedStatement, PreparedStatementWrapper {
	
	/**
	 * The next link in the chain, which may be the driver's statement or another wrapper;
	 * subclasses can read it, and every delegated method goes through it.
	 */
	protected PreparedStatement ps;  
	
	/**
	 * The reference is stored without a null check, so a null only shows up later as a
	 * NullPointerException on the first delegated call. That happens after preInvoke() has run,
	 * and handleException() does not catch it, because it is not an SQLException.
	 */
	public AbstractPreparedStatementWrapper( PreparedStatement ps ) {
		this.ps = ps;
	}
	
	/**
	 * Return the Real PreparedStatement object, unwrapping nested wrappers recursively.
	 */
	public PreparedStatement getWrappedPreparedStatement() throws SQLException {
		// For a chain A wrapping B wrapping driver statement D, A asks B, B finds D is no wrapper
		// and returns it, so D comes back to A's caller; no hook runs on the way.
		if ( ps instanceof PreparedStatementWrapper ) {
			return ((PreparedStatementWrapper)ps).getWrappedPreparedStatement();
		}    		
		return ps;
	}

	/**
	 * Return the Real Statement object recursively.
	 */
	public Statement getWrappedStatement() throws SQLException {
		// The walk only continues through objects that implement StatementWrapper; the first inner
		// object that does not implement it is the one returned.
		if ( ps instanceof StatementWrapper ) {
			return ((StatementWrapper)ps).getWrappedStatement();
		}    		
		return ps;
	}

	/**
	 * Runs before the wrapped statement is touched; throwing here aborts the call, so the inner
	 * statement never sees it.
	 */
	protected abstract void preInvoke() throws SQLException;

	/**
	 * May rethrow, so the caller sees the failure, or return normally, so the wrapper method falls
	 * through to its default result.
	 */
	protected abstract void handleException( SQLException se ) throws SQLException;

	public void addBatch() throws SQLException {
		// Every setter and void method below follows this same shape; when the handler swallows a
		// failure, the caller gets a normal return with no sign the driver refused the call.
		preInvoke();	    	
		try {
			ps.addBatch();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void clearParameters() throws SQLException {
		preInvoke();	    	
		try {
			ps.clearParameters();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	/**
	 * The boolean tells whether the first result is a ResultSet, so the fallback below changes
	 * what the caller does next.
	 */
	public boolean execute() throws SQLException {
		preInvoke();	    	
		try {
			return ps.execute();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		// If handleException() swallows a failure, the caller gets false, which JDBC reads as
		// "first result is an update count or nothing", just as after a successful UPDATE.
		return false;
	}
	
	public ResultSet executeQuery() throws SQLException {
		preInvoke();	    	
		try {
			return ps.executeQuery();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		// With a swallowed failure the caller gets a null ResultSet rather than an exception, so
		// code iterating the result must check for null.
		return null;
	}
	
	public int executeUpdate() throws SQLException {
		preInvoke();	    	
		try {
			return ps.executeUpdate();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		// A swallowed failure reads as 0, the same value as an update that matched no rows.
		return 0;
	}
	
	public ResultSetMetaData getMetaData() throws SQLException {
		preInvoke();	    	
		try {
			return ps.getMetaData();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return null;
	}
	
	/**
	 * Parameter indexes are passed through unchanged, so the JDBC 1-based numbering applies; for
	 * example, index 0 is rejected by the driver and routed to handleException().
	 */
	public void setArray( int i, Array x) throws SQLException {
		preInvoke();	    	
		try {
			ps.setArray( i, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		preInvoke();	    	
		try {
			ps.setAsciiStream( parameterIndex, x, length );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setBigDecimal( int parameterIndex, BigDecimal x ) throws SQLException {
		preInvoke();	    	
		try {
			ps.setBigDecimal( parameterIndex, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		preInvoke();	    	
		try {
			ps.setBinaryStream( parameterIndex, x, length );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setBlob(int i, Blob x) throws SQLException {
		preInvoke();	    	
		try {
			ps.setBlob( i, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setBoolean( int parameterIndex, boolean x) throws SQLException {
		preInvoke();	    	
		try {
			ps.setBoolean( parameterIndex, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setByte( int parameterIndex, byte x) throws SQLException {
		preInvoke();	    	
		try {
			ps.setByte( parameterIndex, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setBytes( int parameterIndex, byte[] x ) throws SQLException {
		preInvoke();	    	
		try {
			ps.setBytes( parameterIndex, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setCharacterStream( int parameterIndex, Reader reader, int length) throws SQLException {
		preInvoke();	    	
		try {
			ps.setCharacterStream( parameterIndex, reader, length );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	
	public void setClob(int i, Clob x) throws SQLException {
		preInvoke();	    	
		try {
			ps.setClob( i, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setDate( int parameterIndex, Date x ) throws SQLException {
		preInvoke();	    	
		try {
			ps.setDate( parameterIndex, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setDate( int i, Date d, Calendar cal) throws SQLException {
		preInvoke();	    	
		try {
			ps.setDate( i, d, cal );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setDouble( int parameterIndex, double x) throws SQLException {
		preInvoke();	    	
		try {
			ps.setDouble( parameterIndex, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setFloat( int parameterIndex, float x ) throws SQLException {
		preInvoke();	    	
		try {
			ps.setFloat( parameterIndex, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setInt( int parameterIndex, int x ) throws SQLException {
		preInvoke();	    	
		try {
			ps.setInt( parameterIndex, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setLong( int parameterIndex, long x) throws SQLException {
		preInvoke();	    	
		try {
			ps.setLong( parameterIndex, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		preInvoke();	    	
		try {
			ps.setNull( parameterIndex, sqlType );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setNull( int paramIndex, int sqlType, String typeName) throws SQLException {
		preInvoke();	    	
		try {
			ps.setNull( paramIndex, sqlType, typeName);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}	
	
	public void setObject( int parameterIndex, Object x ) throws SQLException {
		preInvoke();	    	
		try {
			ps.setObject( parameterIndex, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setObject( int parameterIndex, Object x, int targetSqlType ) throws SQLException {
		preInvoke();	    	
		try {
			ps.setObject( parameterIndex, x, targetSqlType );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setObject( int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
		preInvoke();	    	
		try {
			ps.setObject( parameterIndex, x, targetSqlType, scale);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setRef(int i, Ref x) throws SQLException {
		preInvoke();	    	
		try {
			ps.setRef( i, x);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setShort( int parameterIndex, short x ) throws SQLException {
		preInvoke();	    	
		try {
			ps.setShort( parameterIndex, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setString( int parameterIndex, String x ) throws SQLException {
		preInvoke();	    	
		try {
			ps.setString( parameterIndex, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public void setTime( int parameterIndex, Time x ) throws SQLException {
		preInvoke();	    	
		try {
			ps.setTime( parameterIndex, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}

	public void setTime( int parameterIndex, Time x, Calendar cal ) throws SQLException {
		preInvoke();	    	
		try {
			ps.setTime( parameterIndex, x, cal );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}

	public void setTimestamp( int parameterIndex, Timestamp x ) throws SQLException {
		preInvoke();	    	
		try {
			ps.setTimestamp( parameterIndex, x );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}

	public void setTimestamp( int parameterIndex, Timestamp x, Calendar cal ) throws SQLException {
		preInvoke();	    	
		try {
			ps.setTimestamp( parameterIndex, x, cal );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}

	/**
	 * Kept because the PreparedStatement interface declares it; the stream and length go straight
	 * to the inner statement.
	 */
	public void setUnicodeStream( int parameterIndex, InputStream x, int length ) throws SQLException {
		preInvoke();	    	
		try {
			ps.setUnicodeStream( parameterIndex, x, length );
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	

	/*******************************************************************************
	 *                        Statement
	 *******************************************************************************/
	
	/**
	 * Closes the Real statement object directly, without calling preInvoke() or handleException().
	 */
	public void close() throws SQLException {
		// Since this skips the hook, the statement can still be closed when preInvoke() would
		// refuse other calls, and a failure from close() reaches the caller unhandled.
		ps.close();
	}
	
	public int[] executeBatch() throws SQLException {
		preInvoke();	    	
		try {
			return ps.executeBatch();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		// A swallowed batch failure yields null, not an empty array, so callers reading
		// per-statement counts must check for null before indexing.
		return null;
	}

	public int getMaxFieldSize() throws SQLException {
		preInvoke();	    	
		try {
			return ps.getMaxFieldSize();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return 0;
	}

	public void setMaxFieldSize(int max) throws SQLException {
		preInvoke();	    	
		try {
			ps.setMaxFieldSize(max);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	public int getMaxRows() throws SQLException {
		preInvoke();	    	
		try {
			return ps.getMaxRows();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return 0;
	}

	public void setMaxRows(int max) throws SQLException {
		preInvoke();	    	
		try {
			ps.setMaxRows(max);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		preInvoke();	    	
		try {
			ps.setEscapeProcessing(enable);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}

	/**
	 * The 0 fallback is the JDBC value for "no time limit", so a swallowed failure reads as an
	 * unlimited timeout.
	 */
	public int getQueryTimeout() throws SQLException {
		preInvoke();	    	
		try {
			return ps.getQueryTimeout();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return 0;
	}

	
	public void setQueryTimeout(int seconds) throws SQLException {
		preInvoke();	    	
		try {
			ps.setQueryTimeout(seconds);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}

	
	/**
	 * Cancellation also passes through preInvoke(), so whatever that hook checks gates cancel()
	 * too.
	 */
	public void cancel() throws SQLException {
		preInvoke();	    	
		try {
			ps.cancel();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}

	/**
	 * A null fallback looks the same as "no warnings".
	 */
	public SQLWarning getWarnings() throws SQLException {
		preInvoke();	    	
		try {
			return ps.getWarnings();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return null;
	}

	public void clearWarnings() throws SQLException {
		preInvoke();	    	
		try {
			ps.clearWarnings();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}

	public void setCursorName(String name) throws SQLException {
		preInvoke();	    	
		try {
			ps.setCursorName(name);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	/**
	 * A null fallback matches what JDBC returns when the current result is an update count or
	 * there are no more results.
	 */
	public ResultSet getResultSet() throws SQLException {
		preInvoke();	    	
		try {
			return ps.getResultSet();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return null;
	}
	

	/**
	 * JDBC uses -1 for "no update count", but the fallback here is 0, so a swallowed failure looks
	 * like an update of zero rows rather than the end of results.
	 */
	public int getUpdateCount() throws SQLException {
		preInvoke();	    	
		try {
			return ps.getUpdateCount();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return 0;
	}

	/**
	 * A false fallback tells a caller looping over results that the next result is not a
	 * ResultSet.
	 */
	public boolean getMoreResults() throws SQLException {
		preInvoke();	    	
		try {
			return ps.getMoreResults();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return false;
	}

	public void setFetchDirection(int direction) throws SQLException {
		preInvoke();	    	
		try {
			ps.setFetchDirection(direction);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}

	/**
	 * The 0 fallback matches none of the ResultSet fetch-direction constants, such as
	 * FETCH_FORWARD (1000).
	 */
	public int getFetchDirection() throws SQLException {
		preInvoke();	    	
		try {
			return ps.getFetchDirection();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return 0;
	}

	public void setFetchSize(int rows) throws SQLException {
		preInvoke();	    	
		try {
			ps.setFetchSize(rows);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}

	/**
	 * A fetch size of 0 means the driver chooses its own size, so a swallowed failure reads as "no
	 * hint set".
	 */
	public int getFetchSize() throws SQLException {
		preInvoke();	    	
		try {
			return ps.getFetchSize();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return 0;
	}

	/**
	 * The 0 fallback matches none of the CONCUR_ constants (CONCUR_READ_ONLY is 1007), so callers
	 * comparing against them see no match.
	 */
	public int getResultSetConcurrency() throws SQLException {
		preInvoke();	    	
		try {
			return ps.getResultSetConcurrency();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return 0;
	}

	/**
	 * The same applies to result set types: 0 is none of TYPE_FORWARD_ONLY (1003) or the
	 * scrollable types.
	 */
	public int getResultSetType() throws SQLException {
		preInvoke();	    	
		try {
			return ps.getResultSetType();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return 0;
	}

	/**
	 * Whatever connection the inner statement reports is returned as is; this method does not wrap
	 * it.
	 */
	public Connection getConnection() throws SQLException {
		preInvoke();	    	
		try {
			return ps.getConnection();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return null;
	}

	public void clearBatch() throws SQLException {
		preInvoke();	    	
		try {
			ps.clearBatch();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}

	/**
	 * These Statement methods take SQL text; JDBC has PreparedStatement implementations reject
	 * them with an SQLException, which goes to handleException() like any other.
	 */
	public void addBatch(String sql) throws SQLException {
		preInvoke();	    	
		try {
			ps.addBatch(sql);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}

	public boolean execute(String sql) throws SQLException {
		preInvoke();	    	
		try {
			return ps.execute(sql);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return false;
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		preInvoke();	    	
		try {
			return ps.executeQuery(sql);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return null;
	}

	public int executeUpdate(String sql) throws SQLException {
		preInvoke();	    	
		try {
			return ps.executeUpdate(sql);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return 0;
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		preInvoke();	    	
		try {
			return ps.execute(sql, columnNames);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}

		return false;
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		preInvoke();	    	
		try {
			return ps.execute(sql, columnIndexes);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}

		return false;
	}

	/**
	 * The flag, for example Statement.RETURN_GENERATED_KEYS, is forwarded unchanged; the keys are
	 * then read through getGeneratedKeys().
	 */
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		preInvoke();	   
		try {
			return ps.execute(sql, autoGeneratedKeys);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return false;
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		preInvoke();	    	
		try {
			return ps.executeUpdate(sql, columnNames);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return 0;
	}

	public int executeUpdate( String sql, int[] columnIndexes ) throws SQLException {
		preInvoke();	    	
		try {
			return ps.executeUpdate(sql, columnIndexes);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return 0;
	}

	/**
	 * The fallback 0 is neither HOLD_CURSORS_OVER_COMMIT (1) nor CLOSE_CURSORS_AT_COMMIT (2).
	 */
	public int getResultSetHoldability() throws SQLException {
		preInvoke();	    	
		try {
			return ps.getResultSetHoldability();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return 0;
	}

	/**
	 * Same path as execute(String, int), but the result is an update count, with 0 as the
	 * fallback.
	 */
	public int executeUpdate( String sql, int autoGeneratedKeys ) 
	throws SQLException {
		preInvoke();	    	
		try {
			return ps.executeUpdate(sql, autoGeneratedKeys);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#getGeneratedKeys()
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		// Only useful after an execute or update that asked for generated keys; a swallowed
		// failure returns null.
		preInvoke();	    	
		try {
			return ps.getGeneratedKeys();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#getMoreResults(int)
	 */
	public boolean getMoreResults(int current) throws SQLException {
		// The argument, for example Statement.KEEP_CURRENT_RESULT, decides what happens to open
		// result sets, and is passed on unchanged.
		preInvoke();	    	
		try {
			return ps.getMoreResults(current);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setURL(int, java.net.URL)
	 */
	public void setURL(int parameterIndex, URL x) throws SQLException {
		preInvoke();	    	
		try {
			ps.setURL(parameterIndex, x);
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
	}
	
	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#getParameterMetaData()
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		// Callers asking for parameter counts or types get null when a failure is swallowed, so
		// they must check before use.
		preInvoke();	    	
		try {
			return ps.getParameterMetaData();
		} 
		catch ( SQLException se ) {
			handleException( se );
		}
		return null;
	}
	
	
}
