/*
 * Manages pools of XA JDBC connections: each pool is registered under a data-source name in a
 * static map and hands out connections that are enlisted in the caller's current JTA transaction.
 * Pools are created through createDataSource or ensurePool, which build an instance of g as the
 * application-facing DataSource and a ConnectionPool that opens and reuses XAConnections, one
 * UserPool per user name. A PoolEntry wraps one physical XAConnection and listens for its close
 * and error events, either returning it to its UserPool's free list or discarding it. doStart sets
 * up the management helper and can load pool definitions from preferences, and doStop closes the
 * free connections of every pool and unregisters the managed objects. A thread-local stack of
 * invocation frames can record the connections opened in a call scope.
 */
package com.obnefen.eas.jdbcpool;

import com.obnefen.eas.api.management.servermodel.Util;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.api.service.q;
import com.obnefen.eas.jdbcpool.management.JDBCResourceMO;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;

import java.beans.beancontext.BeanContextServices;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TooManyListenersException;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

import org.apache.log4j.Category;

public class JdbcPoolKernlet extends AbstractEASKernlet
{

    static Category       log       = Category.getInstance(JdbcPoolKernlet.class
                                      .getName());
    // mapping jndi-encoding DataSource name -> ConnectionPool
    static Map            poolMap   = Collections.synchronizedMap(new HashMap());
    /**
     * Holds the most recently constructed kernlet; getInstance reads it.
     */
    static JdbcPoolKernlet instance = null;
    /**
     * Set to true here, but doConfigure replaces it with the stored preference, which defaults to
     * false when absent.
     */
    protected boolean     loadDataSourcesOnStartup = true;
    /**
     * Stays null when running as a client container or when management setup fails in doStart.
     */
    protected ManagementHelper  managementHelper;
    /**
     * Fetched lazily by getRecoveryManager and passed to every new ConnectionPool; it may be null.
     */
    protected q 				recoveryManager;

    /**
     * Registering itself in the static field lets static helpers and getInstance reach this
     * kernlet.
     */
    public JdbcPoolKernlet()
    {
        setRunLevel(6);
        setName("JDBC Connection Pool");
        instance = this;

    }

    /**
     * Changes the flag in memory and, when preferences are already attached, also persists it
     * under the same key doConfigure reads back.
     */
    public void setLoadDataSourcesOnStartup(boolean loadDataSourcesOnStartup)
    {
        this.loadDataSourcesOnStartup = loadDataSourcesOnStartup;
        if ( preferences != null )
        {
            preferences.putBoolean("loadDataSourcesOnStartup", this.loadDataSourcesOnStartup);
        }
    }

    /**
     * Without preferences the field keeps whatever value the constructor or setter left in it.
     */
    protected void doConfigure()
    {
        if ( preferences != null )
        {
            loadDataSourcesOnStartup = preferences.getBoolean("loadDataSourcesOnStartup", false);
        }
    }

    /**
     * The superclass start runs first so that inherited services are available before management
     * and pool loading use them.
     */
    protected void doStart() throws KernletStartException
    {
        super.doStart();
        
        // Management setup is skipped in a client container; any failure is only logged, so
        // startup continues without management objects.
        if ( !com.obnefen.util.f.isRunningAsClientContainer() )
        {
            try
            {
                J2EEManagementService jems = getJ2EEManagementService();
                managementHelper = new ManagementHelper(jems.getMBeanServer(), jems.getServerNamePart());
            }
            catch (Exception e)
            {
                log.warn("JDBC module failed to initialize its management aspect", e);
            }
        }
        
        // Pool definitions come from the "poolDef" preference node; any failure here, including a
        // missing management helper, is logged and does not abort startup.
        if ( loadDataSourcesOnStartup )
        {
            try
            {
                managementHelper.loadDataSources(preferences.node("poolDef"));
            }
            catch (Exception ex)
            {
                log.error("Failed to init jdbcpool", ex);
            }
        }
    }

    /**
     * Pools are closed even if the superclass stop throws, and unregistering managed objects runs
     * in finally so it happens in every case.
     */
    protected void doStop() throws KernletStopException
    {
        try
        {

            super.doStop();

            // ConnectionPool.close only closes free entries; connections currently in use stay
            // open and the pools remain in the map.
            Iterator pools = poolMap.values().iterator();
            while (pools.hasNext())
            {
                ConnectionPool pe = (ConnectionPool) pools.next();
                pe.close();
            }
        }
        finally
        {
            try
            {
                // A failure to unregister is logged as a warning and never thrown out of doStop.
                if ( managementHelper != null )
                {
                    managementHelper.unregisterManagedObjects();
                }
            }
            catch (Exception e)
            {
                log.warn("JDBC module failed to unregister ManagedObjects", e);
            }
        }
    }

    /**
     * Throws IllegalStateException until a kernlet has been constructed.
     */
    public static JdbcPoolKernlet getInstance()
    {
        if (instance == null)
            throw new IllegalStateException("No JDBC Pool");
        return instance;
    }

    /**
     * Resolves the XA data source by name through the naming service and then delegates; a failed
     * lookup propagates as NamingException and a non-XA object fails the cast.
     */
    public DataSource createDataSource(String jndiName,
            String xaDataSourceJndiName, int maxConnections,int testInterval, String connectionTestStatement)
            throws NamingException
    {
        XADataSource xds = (XADataSource) getNamingService().lookup(
                xaDataSourceJndiName);
        return createDataSource(jndiName, xaDataSourceJndiName, xds,
                maxConnections,testInterval,connectionTestStatement);
    }

    /**
     * Keyed by XA data-source JNDI name; the Properties found there are passed to each new g, and
     * null is passed when no entry exists.
     */
    protected Map cmpTypeMappings = new HashMap();

    /**
     * Common code, because we allow calling either by jndi name of xads
     * and with xads
     */
    private DataSource createDataSource(String jndiName,
            String xaDataSourceJndiName, XADataSource xds, int maxConnections,int testInterval,
            String connectionTestStatement) throws NamingException
    {
        // A duplicate name raises IllegalArgumentException before anything is created. The name is
        // bound before the pool is put in the map, so if bind throws, the map stays unchanged.
        synchronized (poolMap)
        {
            if (poolMap.containsKey(jndiName))
            {
                throw new IllegalArgumentException("jndiname " + jndiName
                        + " in datasource " + xaDataSourceJndiName
                        + " already defined as a pool");
            }
            // The JNDI-bound object is this g instance; the ConnectionPool built next is reachable
            // only through poolMap.
            DataSource appDs = new g(jndiName, xaDataSourceJndiName,
                    maxConnections,testInterval, connectionTestStatement,
                    (Properties) cmpTypeMappings.get(xaDataSourceJndiName));
            TransactionManager tm = getTransactionManager();
            ConnectionPool pe = new ConnectionPool(xaDataSourceJndiName, xds,
                    tm, maxConnections,testInterval, connectionTestStatement, getRecoveryManager());
            getNamingService().bind(jndiName, appDs);
            poolMap.put(jndiName, pe);
            return appDs;
        }
    }

	/**
	 * Looks the service up once through the bean context, passing this kernlet as requestor and
	 * listener. If the lookup throws TooManyListenersException, null is returned and the field
	 * stays null, so the next call tries again.
	 */
	private q getRecoveryManager()
	{
		if ( recoveryManager == null )
		{
			BeanContextServices beanContext = (BeanContextServices)getBeanContext();
			try
			{
				recoveryManager = (q)beanContext.getService(this, new Object(), q.class, null, this);
			}
			catch (TooManyListenersException e)
			{
				log.error("getRecoveryManager", e);
			}
		}
		return recoveryManager;
	}

    
    /**
     * Just a shortcut to bind
     */
    public void bindDataSource(String jndiName, Object obj)
            throws NamingException
    {
        // Binds any object, not only a pooled data source, and does not touch poolMap.
        getNamingService().bind(jndiName, obj);
    }

    /**
     * Unbinds the data source name and removes its pool from the pool map.
     */
    public void unbindDataSource(String dataSourceJndiName)
            throws NamingException
    {
        // If unbind throws, the pool stays in the map; the removed pool is not closed here.
        getNamingService().unbind(dataSourceJndiName);
        poolMap.remove(dataSourceJndiName);
    }

    /**
     * Closes the free JDBC connections held by the pool registered under the
     * given name.
     */
    public void flushDataSource(String dataSourceJndiName)
            throws NamingException
    {
        if (log.isDebugEnabled())
        {
            log.debug("flushing pool: " + dataSourceJndiName);
        }
        // Only the free entries of each user pool are closed; entries in use are left alone.
        ConnectionPool pe = getPool(dataSourceJndiName);
        if (pe == null)
            throw new NamingException("Unable to flush \""
                    + dataSourceJndiName + "\": Pool not found");
        pe.close();
    }

    /**
     * Returns the live map, so callers can add type mappings that later pool creations will pick
     * up.
     */
    public Map getCMPTypeMappings()
    {
        return cmpTypeMappings;
    }

    /**
     * ensure that there is a pool set up for a given XA datasource the first
     * time this method is called.
     * 
     * Please note that the pool's connection manager is NOT inserted into JNDI.
     */
    public DataSource ensurePool(String jndiName, String xaDataSourceJndiName,
            int maxConnections,int testInterval, String connectionTestStatement)
            throws NamingException
    {
        // Unlike createDataSource, this lookup uses a fresh InitialContext rather than the
        // kernlet's naming service; failures are logged and rethrown.
        Context ctx = new InitialContext();

        XADataSource xads = null;
        try
        {

            xads = (XADataSource) ctx.lookup(xaDataSourceJndiName);

        }
        catch (NamingException e)
        {
            log.error("ensurePool failed to lookup " + xaDataSourceJndiName, e);
            throw e;
        }

        synchronized (poolMap)
        {
            // When a pool already exists under this name, only a new g wrapper is returned; the
            // existing pool and its settings are left unchanged even if the arguments differ.
            if( poolMap.containsKey(jndiName) )
            {
                if( log.isDebugEnabled() )
                    log.debug("ensurePool(): already pooled; " + jndiName);
                try{
                    return new g(jndiName,xaDataSourceJndiName,maxConnections,testInterval,connectionTestStatement,
                                    (Properties) cmpTypeMappings.get(xaDataSourceJndiName));
                }catch(RuntimeException e)
                {
                    log.error("ensurePool failed (already in pool case)", e);
                    throw e;
                }
            }
            
            if (log.isDebugEnabled())
                log.debug("ensurePool(): not pooled; " + xaDataSourceJndiName);
            try{
            DataSource newDs= new g(jndiName,xaDataSourceJndiName,maxConnections,testInterval,connectionTestStatement,
            		(Properties) cmpTypeMappings.get(xaDataSourceJndiName));
            
            
            
            
            // Construction errors from g or the pool are logged and rethrown; the pool is put in
            // the map only after both have been built.
            TransactionManager tm = getTransactionManager();
            ConnectionPool pe = new ConnectionPool(xaDataSourceJndiName, xads, tm, maxConnections,testInterval, connectionTestStatement, getRecoveryManager());
                             poolMap.put(jndiName, pe);
                             return newDs;
            }catch(RuntimeException e)
            {
                log.error("ensurePool() failed (not in pool case)", e);
                throw e;
            }
        }
    }


    /**
     * One node of a per-thread stack; prev links to the enclosing frame and openConn is created
     * only when the first connection is recorded.
     */
    static class InvocationFrame
    {
        InvocationFrame prev;
        Collection      openConn;
    }

    /**
     * Holds the top InvocationFrame of the current thread, or null when no frame has been pushed.
     */
    static ThreadLocal frameState = new ThreadLocal();

    /**
     * Each push must be matched by popInvocation on the same thread, since frames are stacked per
     * thread.
     */
    public static void pushInvocation()
    {
        InvocationFrame curr = new InvocationFrame();
        curr.prev = (InvocationFrame) frameState.get();
        frameState.set(curr);
    }

    /**
     * Pops the top frame and returns the connections recorded in it and not removed since; calling
     * this with no frame pushed throws IllegalStateException.
     */
    public static Collection popInvocation()
    {
        InvocationFrame curr = (InvocationFrame) frameState.get();

        if (curr == null)
        {
            throw new IllegalStateException("mismatched JDBC pool invocations");
        }
        else
        {
            frameState.set(curr.prev);
            // A frame that never recorded a connection yields the shared empty list instead of
            // null.
            return curr.openConn == null ? Collections.EMPTY_LIST : curr.openConn;
        }
    }

    /**
     * Records the connection in the current thread's top frame; without a pushed frame it does
     * nothing.
     */
    private static void __openCurrent(Connection c)
    {
        if (log.isDebugEnabled())
            log.debug("openCurrent " + c);

        InvocationFrame curr = (InvocationFrame) frameState.get();
        if (curr == null)
            return;

        if (curr.openConn == null)
            curr.openConn = new ArrayList();

        curr.openConn.add(c);

        if (log.isDebugEnabled())
            log.debug("openCurrent SUCCESS");
    }

    /**
     * Removes the connection from the top frame only, so a connection recorded in an outer frame
     * is not found and the debug log reports FAILURE.
     */
    private static void __closeCurrent(Connection c)
    {
        if (log.isDebugEnabled())
            log.debug("closeCurrent " + c);

        InvocationFrame curr = (InvocationFrame) frameState.get();
        if (curr == null)
            return;

        if (curr.openConn == null)
            return;

        boolean r = curr.openConn.remove(c);

        if (log.isDebugEnabled())
            log.debug("closeCurrent " + (r ? "SUCCESS" : "FAILURE"));
    }

    /**
     * Returns null when no pool is registered under the name.
     */
    static ConnectionPool getPool(String jndiName)
    {
        return (ConnectionPool) poolMap.get(jndiName);
    }

    /**
     * These three lookups return 0 for an unknown name instead of throwing.
     */
    public static int getMaxConnections(String jndiName)
    {
        ConnectionPool pe = getPool(jndiName);
        if (pe != null)
        {
            return pe.getMaxConnections();
        }
        return 0;
    }

    /**
     * The pool's count covers every entry opened and not yet closed, free ones included, because
     * UserPool.connections is incremented on creation and decremented only in entryClosed.
     */
    public static int getUsedPooledConnections(String jndiName)
    {
        ConnectionPool pe = getPool(jndiName);
        if (pe != null)
        {
            return pe.getUsedPooledConnections();
        }
        return 0;
    }
    
    public static int getFreePooledConnections(String jndiName)
    {
        ConnectionPool pe = getPool(jndiName);
        if (pe != null)
        {
        	return pe.getFreePooledConnections();
        }
        return 0;
    }

    /**
     * Holds one UserPool per user name in peMap; all user pools share the XA data source,
     * transaction manager, limit and test statement stored here.
     */
    static class ConnectionPool
    {

    	q rm;
        TransactionManager tm;
        String xaDataSourceJndiName;
        XADataSource xaDataSource;
        int maxConnections;
        /**
         * Set after the first successful checkout in any of this pool's user pools, so recovery
         * runs at most once per pool.
         */
        boolean recoveryRun;
        /**
         * Maps user name to UserPool; access that creates or iterates entries locks on this map.
         */
        Map peMap;
        private final String connectionTestStatement;
        private final int testInterval;

        /**
         * Tracks the entries opened for one user name: freePoolEntries holds idle entries and
         * guards waiting, while the UserPool itself guards the connections counter.
         */
        class UserPool
        {
            String username;
            ArrayList freePoolEntries = new ArrayList();
            /**
             * Counts entries opened and not closed; with a positive maxConnections it never
             * exceeds that limit, because it is checked and incremented under the same lock.
             */
            int connections;

            UserPool(String username)
            {
                this.username = username;
            }

            int getUsedPooledConnections()
            {
            	return connections;
            }
            
            int getFreePooledConnections()
            {
            	return freePoolEntries.size();
            }
            
            /**
             * Loops until it returns a connection. It first tries to open a new entry within the
             * limit, otherwise takes a free one, and retries only when a reused entry fails to
             * produce a connection. The password is used only when a new entry is opened; a free
             * entry is handed out whatever password is passed.
             */
            Connection getConnection(String password) throws SQLException
            {
                for (;;)
                {
                    PoolEntry pe = null;
                    boolean weUsedPooledEntry = false;
                    // A maxConnections of zero or less means no limit.
                    if (maxConnections > 0)
                    {
                        // user has specified a max
                        synchronized (this)
                        {
                            // The entry is created while holding the lock and the counter is
                            // incremented only after the constructor succeeds, so a failed open
                            // does not consume a slot.
                            if (connections < maxConnections)
                            {
                                pe = new PoolEntry(this, username, password);
                                connections++;
                            }
                        }
                        // At the limit the thread blocks until addToFreeList adds an entry and
                        // notifies; an interrupt does not end the wait.
                        if (pe == null)
                        {
                            // max reached. Just wait for first free one
                            // just looping and trying other connections
                            // will inflict a busy-wait, should anyone
                            // at all ever invoke with such a low setting...
                            synchronized (freePoolEntries)
                            {
                                int siz;
                                while ((siz = freePoolEntries.size()) == 0)
                                {
                                    try
                                    {
                                        freePoolEntries.wait();
                                    }
                                    catch (InterruptedException ignored)
                                    {/*ok: just loop*/
                                    }
                                }
                                // Entries are taken from the end of the list, so the most recently
                                // returned one is reused first; with three free entries, index 2
                                // is removed.
                                pe = (PoolEntry) freePoolEntries.remove(siz - 1);
                                weUsedPooledEntry = true;
                            }
                        }
                    }
                    else
                    {
                        // unbounded number of connections
                        // if free has entry, use that as pe,
                        // else create a new pe
                        synchronized (freePoolEntries)
                        {
                            // Without a limit a free entry is reused when one exists; otherwise a
                            // new one is opened outside any lock and only the counter update is
                            // synchronized.
                            int siz = freePoolEntries.size();
                            if (siz != 0)
                            {
                                pe = (PoolEntry) freePoolEntries
                                                .remove(siz - 1);
                                weUsedPooledEntry = true;
                            }
                        }
                        if (pe == null)
                        {
                            pe = new PoolEntry(this, username, password);
                            synchronized (this)
                            {
                                connections++;
                            }
                        }
                    }
                    // Marking the entry in use here also covers reused entries, which
                    // setInUse(false) marked free when they went back to the list.
                    pe.setInUse(true);
                    Connection conn = null;
                    try
                    {
                        conn = pe.getConnection();
                    }
                    catch (SQLException ex)
                    {
                        // A reused entry may hold a broken physical connection, so another attempt
                        // is made; a freshly opened entry that fails gives up at once.
                        if (weUsedPooledEntry)
                            continue; // try again

                        throw ex; // give up
                    }
                    // Recovery is passed the XA resource of the first connection handed out by
                    // this pool, after that connection has been obtained.
                    if (!recoveryRun)
                    {
                        // recovery runs only once per pool
                        pe.recover();
                        recoveryRun = true;
                    }
                    return conn;
                }
            }

            /**
             * The single notify wakes at most one thread waiting in getConnection, matching the
             * one entry added.
             */
            void addToFreeList(PoolEntry pe)
            {
                synchronized (freePoolEntries)
                {
                    freePoolEntries.add(pe);
                    freePoolEntries.notify();
                }
            }

            /**
             * Frees a slot under the limit so a waiting or later caller can open a new entry.
             */
            void entryClosed(PoolEntry pe)
            {
                synchronized (this)
                {
                    connections--;
                }
            }

            /**
             * Closes only idle entries; the list is cleared in finally, so it ends up empty even
             * if a close throws.
             */
            void closeAllConnections()
            {
                if (log.isDebugEnabled())
                    log.debug("closing connections (" + username + ") ...");
                synchronized (freePoolEntries)
                {
                    Iterator it = freePoolEntries.iterator();
                    try
                    {
                        while (it.hasNext())
                        {
                            PoolEntry pe = (PoolEntry) it.next();
                            pe.close();
                        }
                    }
                    finally
                    {
                        freePoolEntries.clear();
                    }
                }
            }
        }

        /**
         * Owns one physical XAConnection and its wrapped XAResource, hands out its logical
         * connection, and on close events either returns itself to its UserPool's free list or
         * discards the physical connection after an error.
         */
        class PoolEntry implements ConnectionEventListener
        {

            boolean inUse;
            XAConnection xaConnection;
            String username;
            XAResource resource;
            boolean errorOccurred;
            Connection userConnection;
            /**
             * True only while the current logical connection is enlisted in a transaction; it
             * tells the close path whether to delist the resource.
             */
            boolean delistWhenDone;
            UserPool manager;

            /**
             * Opens the physical connection at construction, so a failure throws SQLException and
             * no entry is created.
             */
            PoolEntry(UserPool manager, String username, String password)
                    throws SQLException
            {

                this.manager = manager;

                if (log.isDebugEnabled())
                    log.debug("PoolEntry: new username=" + username);

                try
                {
                    // Both values empty selects the data source's default credentials through the
                    // no-argument getXAConnection.
                    if ("".equals(username) && "".equals(password))
                    {
                        xaConnection = xaDataSource.getXAConnection();
                    }
                    else
                    {
                        xaConnection = xaDataSource.getXAConnection(username,
                                password);
                    }

                    // Registering as listener is what makes closing the logical connection come
                    // back to connectionClosed and an error to connectionErrorOccurred.
                    xaConnection.addConnectionEventListener(this);
                    XAResource supResource = xaConnection.getXAResource();
                    // The raw resource is wrapped in j when it implements OnePhaseXAResource and
                    // in k otherwise; the wrapper is what gets enlisted and delisted.
                    if (supResource instanceof com.obnefen.eas.api.jta.OnePhaseXAResource)
                    {
                        this.resource = new j(supResource, xaDataSource);
                    }
                    else
                    {
                        this.resource = new k(supResource, xaDataSource);
                    }
                    if (log.isDebugEnabled())
                        log.debug("XAResource is " + supResource);
                    this.username = username;
                    inUse = true;
                    errorOccurred = false;

                }
                catch (SQLException ex)
                {
                    log.error("Failed to initialize driver", ex);
                    // The full chain of next exceptions is logged before the original exception is
                    // rethrown.
                    SQLException n = ex.getNextException();
                    while (n != null)
                    {
                        log.error("", n);
                        n = n.getNextException();
                    }
                    throw ex;
                }
            }

            /**
             * call <link>recover(xaResource)</link>
             */
            public void recover()
            {
                try
                {
                    XAResource supResource = xaConnection.getXAResource();
                    // Without an rm object nothing is done; any exception from recovery is logged
                    // as a warning and swallowed.
                    if (rm != null)
                    {
                        rm.recover(supResource);
                    }
                }
                catch (Exception ex)
                {
                    log.warn("recovery failed", ex);
                }
            }

            /**
             * Setting false puts this entry on its user pool's free list, so it must be called
             * only once per return.
             */
            synchronized void setInUse(boolean newInUse)
            {
                inUse = newInUse;
                if (!inUse)
                    manager.addToFreeList(this);
            }

            synchronized boolean isInUse()
            {
                return inUse;
            }

            public void connectionClosed(ConnectionEvent event)
            {
                connectionClosed0(event);
            }

            /**
             * After an error the physical connection is delisted with TMFAIL and closed instead of
             * being reused; otherwise the resource is delisted with TMSUCCESS if enlisted and the
             * entry goes back to the free list.
             */
            public void connectionClosed0(ConnectionEvent event)
            {
                if (log.isDebugEnabled())
                    log.debug("PoolEntry.connectionClosed " + event
                                    + "; errorOccurred=" + errorOccurred);

                if (errorOccurred)
                {
                    try
                    {
                        xaConnection.removeConnectionEventListener(this);
                        // Removing the listener first keeps events raised while closing the
                        // physical connection from coming back into this method.
                        delistResource(XAResource.TMFAIL);
                    }
                    catch (Throwable x)
                    {
                        log.error("cannot delist XAConnection", x);
                    }
                    try
                    {
                        xaConnection.close();
                    }
                    catch (SQLException ex)
                    {
                        log.error("cannot close XAConnection", ex);
                    }
                }
                else
                {
                    if (delistWhenDone)
                    {
                        delistResource(XAResource.TMSUCCESS);
                    }
                    setInUse(false);
                }
                // Cleared in both branches so the entry holds no logical connection after it has
                // been closed.
                userConnection = null;
            }

            /**
             * Closes the physical connection, logging any failure, and always gives the slot back
             * to the user pool.
             */
            void close()
            {
                if (xaConnection != null)
                {
                    try
                    {
                        xaConnection.close();
                    }
                    catch (SQLException ex)
                    {
                        log.warn("closing XAConnection", ex);
                    }
                }
                manager.entryClosed(this);
            }

            /**
             * Only sets a flag; the discard happens later in connectionClosed0 when the logical
             * connection is closed.
             */
            public void connectionErrorOccurred(ConnectionEvent event)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("PoolEntry.connectionErrorOccurred " + event);
                    log.debug("SQLException", event.getSQLException());
                }
                // the entry is discarded instead of reused when it is closed
                errorOccurred = true;
            }

            /**
             * Called from close events, so all failures are logged and never thrown; nothing
             * happens if the resource was not enlisted or no transaction is current.
             */
            private void delistResource(int flag)
            {
                if (log.isDebugEnabled())
                    log.debug("delistResource flag=" + flag
                                    + "; delistWhenDone=" + delistWhenDone);
                if (!delistWhenDone)
                    return;

                Transaction tx = null;
                try
                {
                    // A missing transaction at delist time is logged with a stack trace for
                    // diagnosis and otherwise ignored.
                    if ((tx = tm.getTransaction()) == null)
                    {
                        if (log.isDebugEnabled())
                        {
                            log
                                            .debug("no transaction available in delist context flag="
                                                            + k
                                                                            .flags(flag),
                                                            new Exception("TRACE"));
                        }
                        return;
                    }
                }
                catch (SystemException ex)
                {
                    log.error("cannot get transaction", ex);
                    return;
                }
                try
                {
                    tx.delistResource(resource, flag);
                }
                catch (IllegalStateException ex)
                {
                    log.error("cannot delist resource", ex);
                }
                catch (SystemException ex)
                {
                    log.error("cannot delist resource", ex);
                }
            }

            /**
             * Obtains a new logical connection and sets it up for the caller's transaction
             * context, then runs the test statement if one is configured.
             */
            Connection getConnection() throws SQLException
            {

                Connection conn = null;

                Connection uconn = xaConnection.getConnection();
                // Runs on every checkout, before the connection is used.
                ensureUnlock(uconn);

                if (log.isDebugEnabled()) log.debug("getConnection --> " + uconn);

                Transaction tx = null;
                try
                {
                    // A failure to read the current transaction is logged and treated as no
                    // transaction.
                    tx = tm.getTransaction();
                }
                catch (Exception ex)
                {
                    log.error("PoolEntry.getConnection() failed to get current tx", ex);
                }
                
                // Reset on every checkout so a previous transactional use does not cause a delist
                // later.
                delistWhenDone = false;
                if( tx==null )
                {
                    // outside a transaction connections run in autocommit mode
                    uconn.setAutoCommit( true );
                }
                else
                {
                    boolean w = false;

                    // Enlistment comes before switching autocommit off; a failed enlistment throws
                    // SQLException and leaves the connection unreturned to the caller.
                    enlistResource(tx);
                    delistWhenDone = true;
                    if (!w && uconn.getAutoCommit())
                    {
                        if (log.isDebugEnabled())
                            log.debug("setting autocommit mode = false");
                        uconn.setAutoCommit(false);
                    }
                }

                if (log.isDebugEnabled())
                    log.debug("getConnection " + xaConnection + " => "
                                    + uconn);
                conn = userConnection = uconn;
                // Inside a transaction the logical connection is handed to b.ensureAutoClose
                // together with that transaction.
                if( tx!=null )
                    b.ensureAutoClose(tx, userConnection);

                // The test runs on every checkout of this entry, new or reused, whenever a
                // non-empty statement is configured.
                if (connectionTestStatement != null && !"".equals(connectionTestStatement))
                {
                    Statement s = conn.createStatement();
                    try
                    {
                        s.execute(connectionTestStatement);
                    }
                    catch (SQLException ex)
                    {
                        // Flagging the error before closing makes the close event discard the
                        // physical connection instead of returning it to the free list.
                        this.connectionErrorOccurred(new ConnectionEvent(
                                        xaConnection, ex));
                        // ensure connection closed on the next line

                        conn.close();

                        // The driver's exception becomes both the cause and the next exception of
                        // the new one, so either chain shows it.
                        SQLException cuzex = new SQLException(
                                        "test statement failed: "
                                                        + connectionTestStatement);
                        cuzex.initCause(ex);
                        cuzex.setNextException(ex);
                        throw cuzex;
                    }
                    finally
                    {
                        // Errors while closing the statement are ignored so they cannot hide the
                        // test outcome.
                        if (s != null)
                        {
                            try
                            {
                                s.close();
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    }
                }
                return conn;
            }

            /**
             * Every enlistment failure, including a false return, reaches the caller as
             * SQLException; only RollbackException is not logged here.
             */
            private void enlistResource(Transaction tx) throws SQLException
            {
                try
                {
                    if (!tx.enlistResource(resource))
                        throw new SQLException("cannot enlist resource");

                }
                catch (RollbackException ex)
                {
                    throw new SQLException("XAResource says: " + ex);
                }
                catch (IllegalStateException ex)
                {
                    log.error("cannot enlist resource", ex);
                    throw new SQLException("XAResource says: " + ex);
                }
                catch (SystemException ex)
                {
                    log.error("cannot enlist resource", ex);
                    throw new SQLException("XAResource says: " + ex);
                }
            }
        }

        /**
         * A test statement of the form "TABLE name" becomes a row count query: "TABLE ORDERS"
         * becomes "SELECT COUNT (*) FROM ORDERS", since the first six characters are dropped.
         */
        ConnectionPool(String xaDataSourceJndiName, XADataSource xaDataSource,
        		TransactionManager tm, int maxConnections,int testInterval,
                        String connectionTestStatement, q rm)
        {
            this.xaDataSourceJndiName = xaDataSourceJndiName;
            this.xaDataSource = xaDataSource;
            this.tm = tm;
            this.maxConnections = maxConnections;
            this.testInterval = testInterval;
            if (connectionTestStatement != null
                            && !"".equals(connectionTestStatement)
                            && connectionTestStatement.startsWith("TABLE "))
            {
                this.connectionTestStatement = "SELECT COUNT (*) FROM "
                                + connectionTestStatement.substring(6);
            }
            else
            {
                this.connectionTestStatement = connectionTestStatement;
            }
            this.rm = rm;
            this.peMap = new HashMap();
        }

        int getMaxConnections()
        {
            return maxConnections;
        }

        /**
         * Holding peMap prevents user pools from being added while their free entries are closed.
         */
        void close()
        {
            synchronized (peMap)
            {
                Iterator it = peMap.values().iterator();
                while (it.hasNext())
                {
                    UserPool um = (UserPool) it.next();
                    um.closeAllConnections();
                }
            }
        }

        /**
         * Empty user name and password select the data source's default credentials in PoolEntry.
         */
        Connection getConnection() throws SQLException
        {
            return getConnection("", "");
        }

        /**
         * Sums the open-entry counters of all user pools; reading them is not synchronized, so the
         * total is a snapshot.
         */
        int getUsedPooledConnections()
        {
            if (peMap.size() == 0)
            {
                return 0;
            }
            int c = 0;
            for (Iterator iterator = peMap.keySet().iterator(); iterator.hasNext();)
            {
                String key = (String) iterator.next();
                UserPool um = (UserPool)peMap.get(key);
                c += um.getUsedPooledConnections();
            }
            return c;
        }
        
        /**
         * Sums the free-list sizes of all user pools; 0 when no user has requested a connection
         * yet.
         */
        int getFreePooledConnections()
        {
            if (peMap.size() == 0)
            {
                return 0;
            }
            int c = 0;
            for (Iterator iterator = peMap.keySet().iterator(); iterator.hasNext();)
            {
                String key = (String) iterator.next();
                UserPool um = (UserPool)peMap.get(key);
                c += um.getFreePooledConnections();
            }
            return c;
        }

        /**
         * Null credentials are mapped to empty strings, so a null user name and an empty one share
         * the same UserPool.
         */
        Connection getConnection(String username, String password)
                        throws SQLException
        {
            // treat missing credentials as empty ones
            if( username==null )
            {
                username="";
            }
            if( password==null )
            {
                password="";
            }
            if (log.isDebugEnabled())
            {
                log.debug("Pool.getConnection: username=" + username);
            }
            UserPool um = null;
            // The lookup and creation happen under the peMap lock so one UserPool exists per user
            // name; the checkout itself runs outside it and may block.
            synchronized (peMap)
            {
                um = (UserPool) peMap.get(username);
                if (um == null)
                {
                    if (log.isDebugEnabled())
                        log.debug("creating new PerUsernamePoolEntryManager: "
                                        + username);
                    um = new UserPool(username);
                    peMap.put(username, um);
                }
            }
            return um.getConnection(password);
        }
    }

    /**
     * Caches the reflected unlock method per connection class so reflection runs once per class.
     */
    static HashMap unlockMethods = new HashMap();
    /**
     * Best-effort step applied to each new logical connection: null connections and classes
     * outside the com.obnefen.jdbc package are skipped.
     */
    static void ensureUnlock(Connection c)
    {
        if( c==null )
        {
            return;
        }
        if( log.isDebugEnabled() )
        {
            log.debug("ensureUnlock, checking connection of type "+c.getClass().getName());
        }
        Class clazz = c.getClass();
        // only bother with our own wrappers
        if( !clazz.getName().startsWith("com.obnefen.jdbc") ) return;

        // The extension class is loaded through the connection's own class loader; if it is
        // absent, the exception is swallowed and nothing happens.
        try {
            // only embedded DataDirect connections need unlocking
            Class extEmbedded = Class.forName("com.ddtek.jdbc.extensions.ExtEmbeddedConnection",
                                              true, clazz.getClassLoader());
            if( extEmbedded.isAssignableFrom(clazz) )
            {
                if( log.isDebugEnabled() )
                {
                    log.debug("Unlocking connection of type "+clazz.getName());
                }
                // Looks up a public unlock(String) on the concrete class the first time and caches
                // it for later connections.
                Method unlockMeth = (Method) unlockMethods.get( clazz );
                if( unlockMeth==null )
                {
                    unlockMeth = clazz.getMethod( "unlock", new Class[]{ String.class } );
                    unlockMethods.put(clazz, unlockMeth);
                }
                unlockMeth.invoke(c, "UNLOCK_CODE_PLACEHOLDER");
            }
        } catch( Exception x )
        {
            // unlocking is best effort only
        }
    }

    /**
     * Inner class so that the managed object can be given the enclosing kernlet; it stores the
     * MBean server and server name taken from the management service.
     */
    class ManagementHelper
    {
    	MBeanServer mbeanServer;
    	String serverName;
    	JDBCResourceMO jdbcResourceMo;

		ManagementHelper( MBeanServer mbeanServer, String serverName )
		{
			this.mbeanServer = mbeanServer;
			this.serverName = serverName;
		}

		/**
		 * Builds the JDBC resource managed object under a name made from "JDBC" and the server
		 * name, then lets it configure itself from the given preference node.
		 */
		protected void loadDataSources(com.obnefen.eas.util.prefs.b prefs) throws Exception
		{
		    jdbcResourceMo = new JDBCResourceMO(mbeanServer, new ObjectName( Util.createJDBCResourceName("JDBC", serverName, null)), JdbcPoolKernlet.this);
			jdbcResourceMo.configure(prefs);
		}

		/**
		 * Requires loadDataSources to have run first; doStop catches and logs any exception raised
		 * here.
		 */
		protected void unregisterManagedObjects() throws Exception
        {
            jdbcResourceMo.unregister();
        }
    }
}
