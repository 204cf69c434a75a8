/*
 * Acts as a pooled XAConnection that hands out PoolConnection wrappers and also serves as its own
 * XAResource. getConnection makes a new wrapper and records it as the current one. start then
 * binds a physical connection looked up for the given Xid to that wrapper, and end unbinds it.
 * commit and rollback look the physical connection up again by Xid, commit or roll back its JDBC
 * connection, and free it. The expected order is getConnection, then start, then end with the same
 * global transaction id, then commit or rollback. Error and close notifications go to registered
 * listeners through a shared, lock-guarded list.
 */
package com.obnefen.eas.jdbcpool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * <p>Title: PoolXAConnection</p>
 *
 * <p>Description: An implementation of an XAConnection that also acts as
 * its own XAResource. Package visibility.
 * </p>
 */

class PoolXAConnection
    implements XAConnection, com.obnefen.eas.api.jta.OnePhaseXAResource {

    /**
     * Passed unchanged on every physical-connection lookup through the data source.
     */
    Properties properties;
    i xaDataSource;

    PoolXAConnection(i xaDataSource,
                                Properties properties) {
        this.xaDataSource = xaDataSource;
        this.properties = properties;
    }

    /**
     * Guarded by its own monitor; the fire methods copy it before calling listeners.
     */
    ArrayList listeners = new ArrayList();
    /**
     * Only the most recently created wrapper; start, end and userConnectionClosed act on it alone.
     */
    PoolConnection currentConnection = null;
    /**
     * Set by close and checked by getConnection and getXAResource, which then throw SQLException.
     */
    boolean isClosed = false;

    public void addConnectionEventListener(ConnectionEventListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    void fireErrorEvent(SQLException ex) {
        ConnectionEvent event = new ConnectionEvent(this, ex);
        ConnectionEventListener[] list;
        synchronized (listeners) {
            // Copying under the lock lets listener callbacks run outside it, so a listener may add
            // or remove listeners without disturbing the loop.
            list = new ConnectionEventListener[listeners.size()];
            listeners.toArray(list);
        }
        for (int i = 0; i < list.length; i++) {
            list[i].connectionErrorOccurred(event);
        }
    }

    void fireConnectionClosed() {
        ConnectionEvent event = new ConnectionEvent(this);
        ConnectionEventListener[] list;
        synchronized (listeners) {
            list = new ConnectionEventListener[listeners.size()];
            listeners.toArray(list);
        }
        for (int i = 0; i < list.length; i++) {
            list[i].connectionClosed(event);
        }
    }

    public void close()
        throws SQLException {
        // Set before releasing, so a later getConnection or getXAResource fails instead of handing
        // out a new wrapper.
        isClosed = true;
        xaDataSource.releaseConnection(this);
    }

    public Connection getConnection()
        throws SQLException {
        if (isClosed) {
            throw new SQLException("XAConnection is closed");
        }
        else {
            // Each call replaces the previous current wrapper; closing an older wrapper then
            // throws IllegalStateException from userConnectionClosed.
            currentConnection = new PoolConnection(this);
            return currentConnection;
        }
    }

    public XAResource getXAResource()
        throws SQLException {
        if (isClosed) {
            throw new SQLException("XAConnection is closed");
        }
        else {
            return this;
        }
    }

    void userConnectionClosed(PoolConnection conn) {
        if (currentConnection != conn) {
            throw new IllegalStateException(
                "close called on non-current connection");
        }
        fireConnectionClosed();
    }

    e getPhysicalConnection()
        throws SQLException {
        // A null Xid with errorIfEmpty true is the lookup a wrapper uses when it first needs a
        // physical connection outside a global transaction.
        return getPhysicalConnection(null, true);
    }

    e getPhysicalConnection(Xid xid, boolean errorIfEmpty)
        throws SQLException {
        return xaDataSource.getPhysicalConnection(properties, xid, errorIfEmpty);
    }

    void freePhysicalConnection(e physical)
        throws SQLException {
        xaDataSource.freePhysicalConnection(physical);
    }

    public void start(Xid xid, int flags)
        throws XAException {
        if (currentConnection != null) {
            try {
                // setPhysical moves an unbound wrapper into transactional mode; the sameGXID check
                // below confirms the wrapper now reports this transaction's id and otherwise fails
                // with XAER_RMERR.
                currentConnection.setPhysical(
                    getPhysicalConnection(xid, true));
            }
            catch (SQLException ex) {
                // Only the message carries over; errorCode keeps the XAException default.
                throw new XAException(ex.getMessage());
            }
            if (!sameGXID(xid, currentConnection.getXid())) {
                XAException e = new XAException("internal error");
                e.errorCode = XAException.XAER_RMERR;
                throw e;
            }
        }
        else {
            XAException e = new XAException("no current connection");
            e.errorCode = XAException.XAER_INVAL;
            throw e;
        }
    }

    /**
     * Xids are compared by global transaction id only, so branch qualifiers are ignored: ids with
     * global id {1,2} and branch {1} versus branch {2} count as the same. Identical references
     * match and a single null does not.
     */
    private boolean sameGXID(Xid xid1, Xid xid2) {
        if (xid1 == xid2) {
            return true;
        }
        else if (xid1 == null || xid2 == null) {
            return false;
        }
        else if (xid1 instanceof com.obnefen.eas.jta.a && xid2 instanceof com.obnefen.eas.jta.a) {
            com.obnefen.eas.jta.a jikesXid2 = (com.obnefen.eas.jta.a) xid2;
            com.obnefen.eas.jta.a jikesXid1 = (com.obnefen.eas.jta.a) xid1;
            return jikesXid1.isSameGlobalTransaction(jikesXid2);
        }
        else {
            byte[] arr1 = xid1.getGlobalTransactionId();
            byte[] arr2 = xid2.getGlobalTransactionId();
            return java.util.Arrays.equals(arr1, arr2);
        }
    }

    public void end(Xid xid, int flags)
        throws XAException {
        if (currentConnection != null) {
            Xid xid2 = currentConnection.getXid();
            if (!sameGXID(xid, xid2)) {
                XAException e =
                    new XAException("the given XID is not current" +
                                    " for this XAConnection;" +
                                    " got: " + xid + ";" +
                                    " expected:" + xid2);
                e.errorCode = XAException.XAER_INVAL;
                throw e;
            }
            // The wrapper stays in transactional mode with no physical connection, so its JDBC
            // calls throw "work outside global transaction" until the next start.
            currentConnection.setPhysical(null);
        }
        else {
            XAException e = new XAException("no current connection");
            e.errorCode = XAException.XAER_INVAL;
            throw e;
        }
    }

    public int prepare(Xid xid)
        throws XAException {
        // Always votes XA_OK without contacting the database.
        return XA_OK;
    }

    /**
     * Notifies listeners with an SQLException and then always throws XAER_INVAL, so commit never
     * continues past it for a two-phase request.
     */
    private void twoPhaseError()
        throws XAException {
        fireErrorEvent(new SQLException("two phase commit is not supported on" +
                                        " wrapped JDBC 1.0 connections"));
        XAException e = new XAException("Two-phase commit not supported" +
                                        " on wrapped JDBC 1.0 connections");
        e.errorCode = XAException.XAER_INVAL;
        throw e;
    }

    public void commit(Xid xid, boolean onePhase)
        throws XAException {
        if (!onePhase) {
            twoPhaseError();
        }
        e physical = null;
        try {
            // errorIfEmpty false lets the lookup return null, which the next check turns into an
            // XAException.
            physical = getPhysicalConnection(xid, false);
        }
        catch (SQLException ex) {
            throw new XAException(ex.getMessage());
        }
        if (physical == null) {
            throw new XAException("cannot locate physical connection for " + xid);
        }
        // The nested try makes freePhysicalConnection run after both success and failure. A commit
        // failure is reported as XA_RBOTHER, but an exception from freeing replaces it.
        try {
            try {
                physical.getConnection().commit();
            }
            catch (SQLException ex) {
                XAException ex2 =
                    new XAException("during commit: " + ex.getMessage());
                ex2.errorCode = XAException.XA_RBOTHER;
                throw ex2;
            }
        }
        finally {
            try {
                freePhysicalConnection(physical);
            }
            catch (SQLException ex) {
                throw new XAException(ex.getMessage());
            }
        }
    }

    public void rollback(Xid xid)
        throws XAException {
        e physical = null;
        try {
            physical = getPhysicalConnection(xid, false);
        }
        catch (SQLException ex) {
            throw new XAException(ex.getMessage());
        }
        if (physical == null) {
            throw new XAException("cannot locate physical connection for " + xid);
        }
        try {
            try {
                // Same lookup, XA_RBOTHER mapping and free-in-finally order as commit.
                physical.getConnection().rollback();
            }
            catch (SQLException ex) {
                XAException ex2 =
                    new XAException("during rollback: " + ex.getMessage());
                ex2.errorCode = XAException.XA_RBOTHER;
                throw ex2;
            }
        }
        finally {
            try {
                freePhysicalConnection(physical);
            }
            catch (SQLException ex) {
                throw new XAException(ex.getMessage());
            }
        }
    }

    /**
     * Nothing to discard, since recover reports no transactions.
     */
    public void forget(Xid xid)
        throws XAException {
    }

    public boolean isSameRM(XAResource xares)
        throws XAException {
        if (xares instanceof PoolXAConnection) {
            // Two resources are the same resource manager only when they hold the same data source
            // instance (reference equality).
            if (this.xaDataSource == ( (PoolXAConnection) xares).xaDataSource) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    public Xid[] recover(int flags)
        throws XAException {
        // Always an empty array, whatever the flags.
        return new Xid[0];
    }

    /**
     * Stored and returned only; no other method here reads it.
     */
    int timeout;
    public boolean setTransactionTimeout(int seconds)
        throws XAException {
        timeout = seconds;
        return true;
    }

    public int getTransactionTimeout()
        throws XAException {
        return timeout;
    }

    public String toString() {
        return new StringBuffer("XAConnection[").
            append(xaDataSource.toString()).
            append("]").
            toString();
    }
}
