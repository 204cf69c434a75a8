package com.obnefen.eas.jdbcpool;

import com.obnefen.eas.api.jdbcpool.ConnectionWrapper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * <p>Title: PoolConnection</p>
 */

final class PoolConnection
    implements Connection, ConnectionWrapper {

    /**
     * The XAConnection that created this wrapper. It supplies physical connections and receives
     * the error and close events.
     */
    PoolXAConnection xaConn;
    /**
     * Null until first use or start(). It is set back to null by end() through setPhysical and by
     * close().
     */
    e physical;
    /**
     * One of the MODE_ constants. It moves from UNKNOWN to TRANSACTIONAL in setPhysical, or to
     * NONTRANSACTIONAL on first use, and from any mode to CLOSED on close(). It never returns to
     * MODE_UNKNOWN.
     */
    private int mode;

    /**
     * The wrapper is unbound; the underlying connection
     * (if any) is not allocated for exclusive use
     * (meaning that another thread could come along and
     * call getActualConnection() at any time).
     * This happens at creation time.
     */
    static final int MODE_UNKNOWN = 0;

    /**
     * The wrapper is bound to a global transaction; the
     * underlying connection is allocated for exclusive
     * use by this thread.
     */
    static final int MODE_TRANSACTIONAL = 1;

    /**
     * The wrapper is unbound to a global transaction and an
     * underlying physical connection has been allocated for
     * exclusive use.
     */
    static final int MODE_NONTRANSACTIONAL = 2;

    /**
     * The connection is no more valid.
     */
    static final int MODE_CLOSED = 3;

    /**
     * Internal use to create a new wrapper; the wrapper is
     * in mode MODE_UNKNOWN (meaning waiting for a global
     * transaction to acquire an exclusive physical connection).
     */
    PoolConnection(PoolXAConnection xaConn) {
        this.xaConn = xaConn;
        physical = null;
        // Nothing is allocated at construction. The first delegating call or start() decides
        // whether the wrapper becomes nontransactional or transactional.
        mode = MODE_UNKNOWN;
    }

    public Connection getWrappedConnection()
        throws SQLException  {
        // Goes through getActualConnection, so on an unbound wrapper this call also allocates a
        // physical connection and fixes MODE_NONTRANSACTIONAL.
        Connection actualConnection =
            (Connection) getActualConnection();
        // Unwraps one more level when the driver connection is itself a ConnectionWrapper, so the
        // caller gets the connection beneath it.
        if (actualConnection instanceof ConnectionWrapper) {
            actualConnection =
                ( (ConnectionWrapper) actualConnection).
                getWrappedConnection();
        }
        return actualConnection;
    }

    /**
     * Shared entry point for the delegating methods. It rejects a closed wrapper, binds a physical
     * connection on first use outside a global transaction, and returns the driver connection of
     * physical.
     */
    private Connection getActualConnection()
        throws SQLException {
        if (mode == MODE_CLOSED) {
            throw new SQLException("connection is closed");
        }

        if (mode == MODE_UNKNOWN) {
            /**
             *  we are either in a global transaction, or not
             */
            synchronized (this) {
                // Rechecked under the lock so that two threads which both saw MODE_UNKNOWN above
                // do not each take a physical connection. The second thread finds
                // MODE_NONTRANSACTIONAL here and uses the one the first thread stored.
                if (mode == MODE_UNKNOWN) {
                    // First use outside start() asks for a physical connection with no Xid and
                    // errorIfEmpty set. The wrapper then stays nontransactional, because
                    // setPhysical only moves to MODE_TRANSACTIONAL from MODE_UNKNOWN.
                    physical = xaConn.getPhysicalConnection();
                    mode = MODE_NONTRANSACTIONAL;
                }
            }
        }
        // In MODE_TRANSACTIONAL a null physical means end() has detached the connection through
        // setPhysical(null) and no later start() has attached another. Work between end and the
        // next start is rejected here.
        if (physical == null) {
            if (mode == MODE_TRANSACTIONAL) {
                throw new SQLException("work outside global transaction");
            }
            else {
                throw new SQLException("internal error");
            }
        }
        else {
            return physical.getConnection();
        }
    }

    /**
     * called by the xaconn, in order to grant temporary exclusive
     * access to a physical connection; it is set to a null value
     * when exiting the transaction.
     */
    void setPhysical(e physical) throws XAException {
        // Called by start() with the physical connection for the Xid, and by end() with null. From
        // MODE_UNKNOWN it binds the connection and switches to MODE_TRANSACTIONAL. In
        // MODE_TRANSACTIONAL it only replaces physical, so passing null detaches the connection
        // and keeps the mode.
        if (mode == MODE_UNKNOWN) {
            this.physical = physical;
            mode = MODE_TRANSACTIONAL;
        }
        else if (mode == MODE_TRANSACTIONAL) {
            this.physical = physical;
        }
        else {// MODE_NONTRANSACTIONAL or others
            XAException e = new XAException("bad invocation order");
            e.errorCode = XAException.XAER_PROTO;
        }
    }

    Xid getXid() {
        // Null before the first start(), between end() and the next start(), and after close().
        if (physical == null) {
            return null;
        }
        else {
            return physical.getXid();
        }
    }

    /**
     * Always ends by throwing e. Value-returning callers still write "throw ex" after the call so
     * that every path ends in a return or a throw for the compiler.
     */
    private void handleSQLException(SQLException e)
        throws SQLException {
        if (mode != MODE_CLOSED) { // ignore connections already closed
            // Errors on a wrapper already in MODE_CLOSED are rethrown without notifying the
            // XAConnection's error listeners.
            xaConn.fireErrorEvent(e);
        }
        throw e;
    }

    //****************************************************
    //
    //    from Connection
    //
    //****************************************************
    /**
     * Create a <code>Statement</code> object for sending
     * SQL statements to the database.
     * SQL statements without parameters are normally
     * executed using <code>Statement</code> objects. If the same SQL statement
     * is executed many times, it is more efficient to use a
     * <code>PreparedStatement</code> object.
     * <P>
     * Result sets created using the returned <code>Statement</code>
     * object will by default be type <code>TYPE_FORWARD_ONLY</code>
     * and have a concurrency level of <code>CONCUR_READ_ONLY</code>.
     * The holdability of the created result sets can be determined by
     * calling {@link #getHoldability}.
     *
     * @return a new default <code>Statement</code> object
     * @exception SQLException if a database access error occurs
     */
    public Statement createStatement()
        throws SQLException {
        try {
            return getActualConnection().createStatement();
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;// never reached
        }
    }

    /**
     * Create a <code>PreparedStatement</code> object for sending
     * parameterized SQL statements to the database.
     * <P>
     * A SQL statement with or without IN parameters can be
     * pre-compiled and stored in a <code>PreparedStatement</code> object.  This
     * object can then be used to efficiently execute this statement
     * multiple times.
     *
     * <P><B>Note:</B> This method is optimized for handling
     * parametric SQL statements that benefit from precompilation. If
     * the driver supports precompilation,
     * the method <code>prepareStatement</code> will send
     * the statement to the database for precompilation. Some drivers
     * may not support precompilation. In this case, the statement may
     * not be sent to the database until the <code>PreparedStatement</code> object is
     * executed.  This has no direct effect on users; however, it does
     * affect which method throws certain SQLExceptions.
     * <P>
     * Result sets created using the returned <code>PreparedStatement</code>
     * object will by default be type <code>TYPE_FORWARD_ONLY</code>
     * and have a concurrency level of <code>CONCUR_READ_ONLY</code>.  The
     * holdability of the created result sets can be determined by
     * calling {@link #getHoldability}.
     *
     * @param sql an SQL statement that may contain one or more '?' IN
     * parameter placeholders
     * @return a new default <code>PreparedStatement</code> object containing the
     * pre-compiled SQL statement
     * @exception SQLException if a database access error occurs
     */
    public PreparedStatement prepareStatement(String sql)
        throws SQLException {
        try {
            getActualConnection();
            // The result of getActualConnection() is discarded. The call runs its closed check and
            // lazy allocation, which leave physical set, and physical then builds the statement
            // from an f holding the SQL.
            return physical.prepareStatement(new f(sql));
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * Create a <code>CallableStatement</code> object for calling
     * database stored procedures.
     * The <code>CallableStatement</code> object provides
     * methods for setting up its IN and OUT parameters, and
     * methods for executing the call to a stored procedure.
     *
     * <P><B>Note:</B> This method is optimized for handling stored
     * procedure call statements. Some drivers may send the call
     * statement to the database when the method <code>prepareCall</code>
     * is done; others
     * may wait until the <code>CallableStatement</code> object
     * is executed. This has no
     * direct effect on users; however, it does affect which method
     * throws certain SQLExceptions.
     * <P>
     * Result sets created using the returned <code>CallableStatement</code>
     * object will by default be type <code>TYPE_FORWARD_ONLY</code>
     * and have a concurrency level of <code>CONCUR_READ_ONLY</code>.
     * The holdability of the created result sets can be determined by
     * calling {@link #getHoldability}.
     *
     * @param sql an SQL statement that may contain one or more '?'
     * parameter placeholders. Typically this  statement is a JDBC
     * function call escape string.
     * @return a new default <code>CallableStatement</code> object containing the
     * pre-compiled SQL statement
     * @exception SQLException if a database access error occurs
     */
    public CallableStatement prepareCall(String sql)
        throws SQLException {
        try {
            return getActualConnection().prepareCall(sql);
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * Convert the given SQL statement from the Java escape grammar to
     * the native SQL grammar used by the database server.
     * JDBC supports the vendor-neutral escape grammar defined in
     * Appendix A of the JDBC 2.0 API.
     *
     * <P>For example, consider this SQL statement which
     * illegally mixes native syntax with JDBC escape grammar:
     * <PRE>
     *     create function {fn log} ( 'Napier''s Log' )
     * </PRE>
     * The following Java code fragment illustrates the use of the
     * <code>nativeSQL()</code> method:
     * <PRE>
     *     stmt.executeUpdate(conn.nativeSQL(
     *        "create function {fn log}( 'Napier''s Log' )"));
     * </PRE>
     * assuming that the database management system supports
     * the expression of function {fn log( x )} as {ln( x )}.
     * When the {fn log} expression is translated by the "nativeSQL()",
     * quotation marks embedded inside the argument string
     * will be escaped if the driver uses a nonstandard quotation convention.
     *
     * <P>Many database management systems support nested comments
     * proposed in the original SQL92 specification, but a few
     * systems do not support this feature.
     * The "nativeSQL()" method will not translate nested comments in
     * the above form, but JDBC drivers are not obligated to remove them.
     *
     * <P>Applications that mix SQL commands and comments with
     * JDBC escape grammar need to carefully test their code with
     * all relevant target database management systems.
     *
     * @return the native form of this statement
     * @param sql an SQL statement that may contain one or more '?'
     * parameter placeholders. Typically this  statement is a JDBC
     * function call escape string.
     * @return the native form of the escape syntax
     * @exception SQLException if a database access error occurs
     */
    public String nativeSQL(String sql)
        throws SQLException {
        try {
            return getActualConnection().nativeSQL(sql);
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * Set this connection's auto-commit mode to the given state.
     * If a connection is in auto-commit mode, then all its SQL
     * statements will be executed and committed as individual
     * transactions.  Otherwise, its SQL statements are grouped into
     * transactions that are terminated by a call to either
     * the method <code>commit</code> or the method <code>rollback</code>.
     * By default, new  connections are in auto-commit
     * mode.  The commit occurs when the statement completes or the next
     * execute occurs, whichever comes first. In the case of
     * statements returning a result set, the statement completes when
     * the last row of the result set has been retrieved or the result
     * set has been closed. In advanced cases, a single statement may
     * return multiple results as well as output parameter values.
     * Here the commit occurs when all results and output param
     * values have been retrieved.
     *
     * <P><B>Note:</B> If this method is called during a transaction, the
     * transaction is committed.
     *
     * @param autoCommit <code>true</code> to enable auto-commit mode;
     * <code>false</code> to disable it
     * @exception SQLException if a database access error occurs
     * @see #getAutoCommit
     */
    public void setAutoCommit(boolean autoCommit)
        throws SQLException {
        try {
            // Only enabling auto-commit is refused while bound to a global transaction; disabling
            // it passes through. In MODE_UNKNOWN the check passes, and getActualConnection() below
            // turns the wrapper nontransactional first.
            if (mode == PoolConnection.MODE_TRANSACTIONAL && autoCommit) {
                throw new SQLException(
                    "cannot set autoCommit=true for a transactional connection");
            }
            else {
                // The result is discarded. The call ensures physical is set before the auto-commit
                // flag is handed to it.
                getActualConnection();
                physical.setAutoCommit(autoCommit);
            }
        }
        catch (SQLException ex) {
            handleSQLException(ex);
        }
    }

    /**
     * Retrieve the current auto-commit mode for this <code>Connection</code>
     * object.
     *
     * @return the current state of this <code>Connection</code> object's
     * auto-commit mode
     * @exception SQLException if a database access error occurs
     * @see #setAutoCommit
     */
    public boolean getAutoCommit()
        throws SQLException {
        try {
            getActualConnection();
            return physical.getAutoCommit();
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * Make all changes made since the previous commit/rollback permanent
     * and release any database locks currently held by this
     * <code>Connection</code> object.
     * This method should be
     * used only when auto-commit mode has been disabled.
     *
     * @exception SQLException if a database access error occurs
     * @see #setAutoCommit
     */
    public void commit()
        throws SQLException {
        try {
            // While bound to a global transaction, commit is left to the XAResource side of the
            // XAConnection.
            if (mode == MODE_TRANSACTIONAL) {
                // Thrown inside the try, so it also passes through handleSQLException and reaches
                // the error listeners before being rethrown.
                throw new SQLException("commit called for a transactional connection");
            }
            else {
                getActualConnection().commit();
            }
        }
        catch (SQLException ex) {
            handleSQLException(ex);
        }
    }

    /**
     * Undo all changes made in the current transaction
     * and release any database locks currently held
     * by this <code>Connection</code> object. This method should be
     * used only when auto-commit mode has been disabled.
     *
     * @exception SQLException if a database access error occurs
     * @see #setAutoCommit
     */
    public void rollback()
        throws SQLException {
        try {
            if (mode == MODE_TRANSACTIONAL) {
                throw new SQLException("rollback called for a transactional connection");
            }
            else {
                getActualConnection().rollback();
            }
        }
        catch (SQLException ex) {
            handleSQLException(ex);
        }
    }

    /**
     * In some cases, it is desirable to immediately release a
     * <code>Connection</code> object's database and JDBC resources instead of
     * waiting for them to be automatically released; the
     * <code>close</code> method performs this.
     * It is advised to
     * call <code>close</code> when a <code>Connection</code> object
     * is no longer needed.
     *
     * @exception SQLException if a database access error occurs
     */
    public void close()
        throws SQLException {
        // A second close() throws rather than returning quietly.
        if (mode == MODE_CLOSED) {
            throw new SQLException("connection already closed");
        }
        // A physical connection held in MODE_TRANSACTIONAL is not freed here. It is freed later by
        // commit(Xid, boolean) or rollback(Xid) on the XAConnection, which look it up by Xid.
        if (physical != null && mode == MODE_NONTRANSACTIONAL) {
            xaConn.freePhysicalConnection(physical);
        }
        // Throws IllegalStateException unless this is the XAConnection's current wrapper. That
        // happens before mode changes, so the wrapper is then still not closed. On success the
        // close listeners are told.
        xaConn.userConnectionClosed(this);
        // From here on every delegating method fails in getActualConnection with "connection is
        // closed".
        mode = MODE_CLOSED;
        physical = null;
    }

    /**
     * Retrieve whether this <code>Connection</code>
     * object has been closed.  A connection is closed if the method
     * <code>close</code> has been called on it.
     * This method is guaranteed to return <code>true</code> only when
     * it is called after the method <code>Connection.close</code> has
     * been called.
     * <P>
     * This method generally cannot be called to determine whether a
     * connection to a database is valid or invalid.  A typical client
     * can determine that a connection is invalid by catching any
     * exceptions that might be thrown when an operation is attempted.
     *
     * @return <code>true</code> if this <code>Connection</code> object
     * is closed; <code>false</code> if it is still open
     * @exception SQLException if a database access error occurs
     */
    public boolean isClosed()
        throws SQLException {
        // Reflects only this wrapper's own close(), not the state of the physical connection.
        if (mode == MODE_CLOSED) {
            return true;
        }
        else {
            return false;
        }
    }

    // Advanced features:

    /**
     * Get the metadata regarding this connection's database.
     * <P>
     * A Connection's database is able to provide information describing
     * its tables, its supported SQL grammar, its stored procedures,
     * the capabilities of this connection, etc. This information
     * is made available through a DatabaseMetaData object.
     *
     * @return a DatabaseMetaData object for this connection
     * @exception SQLException if a database access error occurs
     */
    public DatabaseMetaData getMetaData()
        throws SQLException {
        try {
            return getActualConnection().getMetaData();
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * You can put a connection in read-only mode as a hint to enable
     * database optimizations.
     *
     * <P><B>Note:</B> This method cannot be called during a transaction.
     *
     * @param readOnly true enables read-only mode; false disables it
     * @exception SQLException if a database access error occurs
     */
    public void setReadOnly(boolean readOnly)
        throws SQLException {
        try {
            getActualConnection().setReadOnly(readOnly);
        }
        catch (SQLException ex) {
            handleSQLException(ex);
        }
    }

    /**
     * Tests to see if the connection is in read-only mode.
     *
     * @return true if connection is readonly and false otherwise
     * @exception SQLException if a database access error occurs
     */
    public boolean isReadOnly()
        throws SQLException {
        try {
            return getActualConnection().isReadOnly();
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * A connection's database is able to provide a "catalog" name.
     * Note that this is used as a "qualifier" in fully qualified
     * table names.
     * <P>
     * User's can call getCatalogs() on DatabaseMetaData to
     * get a list of available catalogs.  In Oracle, catalog and schema are
     * synonyms and normally the same as user name, but for Cloudscape this
     * will be its database name.
     *
     * <P><B>Note:</B> This method cannot be called during a transaction.
     *
     * @param catalog the name of the catalog, or null
     * @exception SQLException if a database access error occurs
     */
    public void setCatalog(String catalog)
        throws SQLException {
        try {
            // The catalog is set on physical rather than on the driver connection. The call above
            // only performs the checks and allocation.
            getActualConnection();
            physical.setCatalog(catalog);
        }
        catch (SQLException ex) {
            handleSQLException(ex);
        }
    }

    /**
     * Return the connection's current catalog name.
     *
     * @return the current catalog name or null
     * @exception SQLException if a database access error occurs
     */
    public String getCatalog()
        throws SQLException {
        try {
            // Read back from physical, matching setCatalog.
            getActualConnection();
            return physical.getCatalog();
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * You can call this method to try to change the transaction
     * isolation level using one of the TRANSACTION_* values.
     * <P>
     * <B>Note:</B> setTransactionIsolation cannot be called
     * during a transaction.
     *
     * @param level one of the TRANSACTION_* isolation values with the
     * exception of TRANSACTION_NONE; some databases may
     * not support other values
     * @exception SQLException if a database access error occurs
     * @see DatabaseMetaData#supportsTransactionIsolationLevel
     */
    public void setTransactionIsolation(int level)
        throws SQLException {
        try {
            // Isolation goes through physical, like catalog and auto-commit. The preceding call
            // only performs the checks and allocation.
            getActualConnection();
            physical.setTransactionIsolation(level);
        }
        catch (SQLException ex) {
            handleSQLException(ex);
        }
    }

    /**
     * Get this Connection's current transaction isolation mode.
     *
     * @return the current TRANSACTION_* mode value
     * @exception SQLException if a database access error occurs
     */
    public int getTransactionIsolation()
        throws SQLException {
        try {
            getActualConnection();
            return physical.getTransactionIsolation();
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * The first warning reported by calls on this Connection is
     * returned.
     * <P>
     * <B>Note:</B>  Sebsequent warnings will be chained to this
     * SQLWarning.
     *
     * @return the first SQLWarning or null
     * @exception SQLException if a database access error occurs
     */
    public SQLWarning getWarnings()
        throws SQLException {
        try {
            return getActualConnection().getWarnings();
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * After this call getWarnings returns null until a new warning
     * is reported for this Connection.
     *
     * @exception SQLException if a database access error occurs
     */
    public void clearWarnings()
        throws SQLException {
        try {
            getActualConnection().clearWarnings();
        }
        catch (SQLException ex) {
            handleSQLException(ex);
        }
    }

    //--------------------------JDBC 2.0-----------------------------

    /**
     * Create a <code>Statement</code> object that will generate
     * <code>ResultSet</code> objects with the given type and concurrency.
     * This method is the same as the <code>createStatement</code> method
     * above, but it allows the default result set
     * type and concurrency to be overridden.
     * The holdability of the created result sets can be determined by
     * calling {@link #getHoldability}.
     *
     * @param resultSetType a result set type; one of
     * <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     * <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     * <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     * @param resultSetConcurrency a concurrency type; one of
     * <code>ResultSet.CONCUR_READ_ONLY</code> or
     * <code>ResultSet.CONCUR_UPDATABLE</code>
     * @return a new <code>Statement</code> object that will generate
     * <code>ResultSet</code> objects with the given type and concurrency
     * @exception SQLException if a database access error occurs
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws SQLException {
        try {
            return getActualConnection().
                createStatement(resultSetType, resultSetConcurrency);
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * Create a <code>PreparedStatement</code> object that can retrieve
     * auto-generated keys.
     *
     * @param sql a <code>String</code> object that is the SQL statement to
     * be sent to the database; may contain one or more '?' IN
     * parameters
     * @param autoGeneratedKeys a flag indicating whether auto-generated keys
     * should be returned
     * @return a new <code>PreparedStatement</code> object containing the
     * pre-compiled SQL statement
     * @exception SQLException if a database access error occurs
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
        throws SQLException {
        try {
            getActualConnection();
            // Same pattern as prepareStatement(String): the checks run first, then physical builds
            // the statement from an f holding the SQL and the key flag.
            return physical.prepareStatement(new f(sql, autoGeneratedKeys));
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException {
        try {
            getActualConnection();
            // Same pattern as prepareStatement(String), with type and concurrency carried in the
            // f.
            return physical.prepareStatement(new f(sql, resultSetType,
                resultSetConcurrency));
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * Create a <code>PreparedStatement</code> object that will generate
     * <code>ResultSet</code> objects with the given type, concurrency,
     * and holdability.
     * <P>
     * This method is the same as the <code>prepareStatement</code> method
     * above, but it allows the default result set
     * type, concurrency, and holdability to be overridden.
     *
     * @param sql a <code>String</code> object that is the SQL statement to
     * be sent to the database; may contain one or more '?' IN
     * parameters
     * @param resultSetType one of the following <code>ResultSet</code>
     * constants:
     * <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     * <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     * <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     * @param resultSetConcurrency one of the following <code>ResultSet</code>
     * constants:
     * <code>ResultSet.CONCUR_READ_ONLY</code> or
     * <code>ResultSet.CONCUR_UPDATABLE</code>
     * @param resultSetHoldability one of the following <code>ResultSet</code>
     * constants:
     * <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
     * <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
     * @return a new <code>PreparedStatement</code> object, containing the
     * pre-compiled SQL statement, that will generate
     * <code>ResultSet</code> objects with the given type, concurrency,
     * and holdability
     * @exception SQLException if a database access error occurs
     */
    public PreparedStatement prepareStatement(String  sql,
                                              int     resultSetType,
                                              int     resultSetConcurrency,
                                              int     resultSetHoldability)
        throws SQLException {
        try {
            getActualConnection();
            // Same pattern as prepareStatement(String), with type, concurrency and holdability
            // carried in the f.
            return physical.prepareStatement(new f(sql, resultSetType,
                resultSetConcurrency, resultSetHoldability));
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
        throws SQLException {
        try {
            getActualConnection();
            // Same pattern as prepareStatement(String), with the column indexes carried in the f.
            return physical.prepareStatement(new f(sql, columnIndexes));
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * Create a <code>CallableStatement</code> object that will generate
     * <code>ResultSet</code> objects with the given type and concurrency.
     * This method is the same as the <code>prepareCall</code> method
     * above, but it allows the default result set
     * type and concurrency to be overridden.
     * The holdability of the created result sets can be determined by
     * calling {@link #getHoldability}.
     *
     * @param resultSetType a result set type; one of
     * <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     * <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     * <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     * @param resultSetConcurrency a concurrency type; one of
     * <code>ResultSet.CONCUR_READ_ONLY</code> or
     * <code>ResultSet.CONCUR_UPDATABLE</code>
     * @return a new <code>CallableStatement</code> object containing the
     * pre-compiled SQL statement that will produce <code>ResultSet</code>
     * objects with the given type and concurrency
     * @exception SQLException if a database access error occurs
     */
    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency)
        throws SQLException {
        try {
            return getActualConnection().prepareCall(sql, resultSetType,
                resultSetConcurrency);
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * Create a <code>CallableStatement</code> object that will generate
     * <code>ResultSet</code> objects with the given type and concurrency.
     * This method is the same as the <code>prepareCall</code> method
     * above, but it allows the default result set
     * type, result set concurrency type and holdability to be overridden.
     *
     * @param resultSetType one of the following <code>ResultSet</code>
     * constants:
     * <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     * <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     * <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     * @param resultSetConcurrency one of the following <code>ResultSet</code>
     * constants:
     * <code>ResultSet.CONCUR_READ_ONLY</code> or
     * <code>ResultSet.CONCUR_UPDATABLE</code>
     * @param resultSetHoldability one of the following <code>ResultSet</code>
     * constants:
     * <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
     * <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
     * @return a new <code>CallableStatement</code> object, containing the
     * pre-compiled SQL statement, that will generate
     * <code>ResultSet</code> objects with the given type, concurrency,
     * and holdability
     * @exception SQLException if a database access error occurs
     */
    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency, int resultSetHoldability)
        throws SQLException {
        try {
            return getActualConnection().prepareCall(sql, resultSetType,
                resultSetConcurrency, resultSetHoldability);
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * Remove the given <code>Savepoint</code> object from the current
     * transaction.  Any reference to the savepoint after it has been removed
     * will cause an <code>SQLException</code> to be thrown.
     *
     * @param savepoint the <code>Savepoint</code> object to be removed
     * @exception SQLException if a database access error occurs or
     * the given <code>Savepoint</code> object is not a valid
     * savepoint in the current transaction
     */
    public void releaseSavepoint(Savepoint savepoint)
        throws SQLException {
        try {
            getActualConnection().releaseSavepoint(savepoint);
        }
        catch (SQLException ex) {
            handleSQLException(ex);
        }
    }

    /**
     * <P>Retrieves the <code>Map</code> object associated with this
     * <code>Connection</code> object.
     * Unless the application has added an entry via the method
     * <code>setTypeMap</code>, the map returned will be empty.
     *
     * @return the <code>java.util.Map</code> object associated
     * with this <code>Connection</code> object
     * @see #setTypeMap
     */
    public Map getTypeMap()
        throws SQLException {
        try {
            return getActualConnection().getTypeMap();
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * <P>Installs (or replaces) the type-name to <code>Class</code> binding
     * supplied in the
     * <code>Map</code> object as the default type map for this <code>Connection</code>
     * object. (If none was installed, an empty map is set up by default.)
     * The <code>Map</code> objects created with the method
     * <code>HashMap.put</code> consist of
     * a type name to <code>Class</code> object binding.
     *
     * @param map a <code>java.util.Map</code> object containing the binding
     * @see #getTypeMap
     */
    public void setTypeMap(Map map)
        throws SQLException {
        try {
            getActualConnection().setTypeMap(map);
        }
        catch (SQLException ex) {
            handleSQLException(ex);
        }
    }

    /**
     * Retrieve the current default holdability of
     * <code>ResultSet</code> objects created using this
     * <code>Connection</code> object.
     *
     * @return the default holdability; one of
     * <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
     * <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
     * @exception SQLException if a database access error occurs
     */
    public int getHoldability()
        throws SQLException {
        try {
            return getActualConnection().getHoldability();
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * Change the default holdability of <code>ResultSet</code> objects
     * created using this <code>Connection</code> object to the given
     * holdability.  The default holdability of <code>ResultSet</code> objects
     * can be be determined by invoking {@link DatabaseMetaData#getResultSetHoldability}.
     *
     * @param holdability one of the following constants:
     * <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
     * <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
     * @exception SQLException if a database access occurs
     * or the given parameter
     * is not a <code>ResultSet</code> constant indicating holdability
     * @see DatabaseMetaData#getResultSetHoldability
     */
    public void setHoldability(int holdability)
        throws SQLException {
        try {
            getActualConnection().setHoldability(holdability);
        }
        catch (SQLException ex) {
            handleSQLException(ex);
        }
    }

    /**
     * Creates a <code>Statement</code> object that will generate
     * <code>ResultSet</code> objects with the given type, concurrency,
     * and holdability.
     * This method is the same as the <code>createStatement</code> method
     * above, but it allows the default result set
     * type, concurrency, and holdability to be overridden.
     *
     * @param resultSetType one of the following <code>ResultSet</code>
     * constants:
     * <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     * <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     * <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     * @param resultSetConcurrency one of the following <code>ResultSet</code>
     * constants:
     * <code>ResultSet.CONCUR_READ_ONLY</code> or
     * <code>ResultSet.CONCUR_UPDATABLE</code>
     * @param resultSetHoldability one of the following <code>ResultSet</code>
     * constants:
     * <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
     * <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
     * @return a new <code>Statement</code> object that will generate
     * <code>ResultSet</code> objects with the given type,
     * concurrency, and holdability
     * @exception SQLException if a database access error occurs
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency,
                                     int resultSetHoldability) throws SQLException {
        try {
            return getActualConnection().
                createStatement(resultSetType,
                                resultSetConcurrency,
                                resultSetHoldability);
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames)
        throws SQLException {
        try {
            getActualConnection();
            // Same pattern as prepareStatement(String), with the column names carried in the f.
            return physical.prepareStatement(new f(sql, columnNames));
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * Undo all changes made after the given <code>Savepoint</code> object
     * was set.
     * <P>
     * This method should be
     * used only when auto-commit mode has been disabled.
     *
     * @param savepoint the <code>Savepoint</code> object to roll back to
     * @exception SQLException if a database access error occurs,
     * the <code>Savepoint</code> object is no longer valid,
     * or this <code>Connection</code> object is currently in
     * auto-commit mode
     * @see Savepoint
     * @see #rollback
     */
    public void rollback(Savepoint savepoint)
        throws SQLException {
        try {
            // Same rule as rollback(). Savepoints can still be created and released while bound,
            // since setSavepoint and releaseSavepoint do not check mode.
            if (mode == MODE_TRANSACTIONAL) {
                throw new SQLException(
                    "rollback called for a transactional connection");
            }
            else {
                getActualConnection().rollback(savepoint);
            }
        }
        catch (SQLException ex) {
            handleSQLException(ex);
        }
    }

    /**
     * Creates an unnamed savepoint in the current transaction and
     * returns the new <code>Savepoint</code> object that represents it.
     *
     * @return the new <code>Savepoint</code> object
     * @exception SQLException if a database access error occurs
     * @see Savepoint
     */
    public Savepoint setSavepoint()
        throws SQLException {
        try {
            return getActualConnection().setSavepoint();
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }

    /**
     * Creates a savepoint with the given name in the current transaction
     * and returns the new <code>Savepoint</code> object that represents it.
     *
     * @param name a <code>String</code> containing the name of the savepoint
     * @return the new <code>Savepoint</code> object
     * @exception SQLException if a database access error occurs
     * @see Savepoint
     */
    public Savepoint setSavepoint(String name)
        throws SQLException {
        try {
            return getActualConnection().setSavepoint(name);
        }
        catch (SQLException ex) {
            handleSQLException(ex);
            throw ex;
        }
    }
}
