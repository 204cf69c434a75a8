package com.obnefen.eas.ejb.a.a;

import com.obnefen.eas.api.cmp.BatchUpdateManager;
import com.obnefen.eas.ejb.api.b;
import com.obnefen.eas.ejb.api.c;
import com.obnefen.eas.ejb.api.d;
import com.obnefen.eas.ejb.api.f;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.EJBException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import org.apache.log4j.Category;

/**
 * Per-transaction registry of instance meta-objects, kept until completion; before and after
 * completion callbacks walk ids grouped by component name, in the TreeMap's sorted name order.
 */
class TxSynchronization implements Synchronization
{
    private static final Category log = Category.getInstance(TxSynchronization.class.getName());
    /**
     * Read once at class load; any value other than a case-insensitive "true" leaves batch updates
     * off.
     */
    private static boolean BATCH_UPDATE_ENABLED = System.getProperty("com.obnefen.cmp.batch_update_enabled",
            "false").equalsIgnoreCase(
            "true");

    private boolean beforeCompletionExecuted = false;
    private TreeMap idsByType = new TreeMap();
    private Map ejbid2metaobject = new HashMap();
    private Transaction transaction;
    private a controller;
    private Map pk2localStub = new HashMap();
    private com.obnefen.eas.ejb.api.a cmpCache;
    private com.obnefen.eas.cmp.tablehandler.d batchManager;

    protected TxSynchronization(a controller, Transaction tx)
    {
        this.transaction = tx;
        this.controller = controller;
    }

    void addSortedId(b id)
    {
        Object array = null;
        String type = id.getComponentName();
        // ids are grouped by component name
        ArrayList table = (ArrayList) idsByType.get(type);
        // The first id of a component creates its list; ids of one component keep their
        // registration order.
        if (table == null) {
            // No entries of this component before - insert new list
            table = new ArrayList();
            idsByType.put(type, table);
        }
        table.add(id);
    }

    void removeSortedId(b id)
    {
        String type = id.getComponentName();
        ArrayList table = (ArrayList) idsByType.get(type);
        // locate and remove id
        if (table != null) {
            // Removes only the first equal entry; a duplicate added twice would leave one behind.
            table.remove(id);
        }
    }

    /**
     * Returns a new list, so callbacks that register or unregister meta-objects while it is walked
     * do not disturb the iteration.
     */
    ArrayList sortIDs()
    {
        // Create and init list to hold all ID's
        ArrayList retval = new ArrayList(ejbid2metaobject.size());
        // Copy all entries in main table, to target list
        for (Iterator asIterator = idsByType.values().iterator(); asIterator.hasNext();) {
            ArrayList tableArray = (ArrayList) asIterator.next();
            retval.addAll(tableArray);
        }

        return retval;
    }

    public void registerLocalStub(b id, Object stub)
    {
        this.pk2localStub.put(id, stub);
    }

    public Object lookupLocalStub(b id)
    {
        return pk2localStub.get(id);
    }

    public com.obnefen.eas.ejb.api.a getCMPCache()
    {
        if (cmpCache == null) {
            cmpCache = new com.obnefen.eas.ejb.cmp.b(transaction);
        }
        return cmpCache;
    }

    /**
     * Returns null when batching is off, the status cannot be read, or the transaction is no
     * longer active; callers must handle null.
     */
    public BatchUpdateManager getBatchUpdateManager()
    {
        // if batch update is not enabled
        if (!BATCH_UPDATE_ENABLED) return null;

        try {
            // if the transaction is not active - no batch updates
            if (transaction.getStatus() != Status.STATUS_ACTIVE) return null;
        }
        catch (SystemException e) {
            log.warn("unable to get transaction status", e);
            // no batch updates
            return null;
        }

        // if the batch manager does not exist create it
        if (batchManager == null) {
            batchManager = new com.obnefen.eas.cmp.tablehandler.d();
        }

        return batchManager;
    }

    protected void registerMetaObject(b id, f instanceMetaObject)
    {
        addSortedId(id);
        this.ejbid2metaobject.put(id, instanceMetaObject);
    }

    protected void unregisterMetaObject(b id)
    {
        // Remove meta-object from administration
        removeSortedId(id);
        this.ejbid2metaobject.remove(id);

        if (log.isDebugEnabled()) log.debug("unregisterMetaObject: " + id);
    }

    protected boolean isMetaObjectRegistered(b id)
    {
        return this.ejbid2metaobject.containsKey(id);
    }

    protected void dispose()
    {
    }

    /**
     * Registers an instance meta-object at most once per transaction, and calls afterBegin only on
     * first registration and only for business or remove operations.
     */
    protected void ensure(c invocation)
    {
        b id = invocation.getEjbID();
        d metaObj = invocation.getMetaObject();

        // Only instance-level meta-objects should be involved in a TX
        if (!metaObj.isInstanceMetaObject()) {
            // It is not -> get out
            return;
        }

        // Get the instance meta-object
        f imo = (f) metaObj;

        // Check if the meta object has been registred previously
        if (isMetaObjectRegistered(id) == false) {

            // The meta-object has not alredy been registered for callback
            registerMetaObject(id, imo);

            // Get operation to check its kind
            com.obnefen.eas.ejb.metamodel.MetaOperation operation = invocation.getEjbOperation();

            if (operation.isBusinessOperation() || operation.isRemoveOperation()) {
                // Notify the life cycle that the transaction has begun
                imo.getLifeCycleFacet().afterBegin(invocation);
            }
        }
    }

    public void beforeContainerManagedCompletion()
    {
        executeBeforeCompletion();
    }

    public void beforeCompletion()
    {
        executeBeforeCompletion();
    }

    /**
     * Both beforeCompletion entry points share this method; the flag makes the body run only once
     * per synchronization even if both are called.
     */
    protected void executeBeforeCompletion()
    {
        // Always prevent repeated calls
        if (beforeCompletionExecuted) return;

        // It was first execution of the method
        beforeCompletionExecuted = true;

        if (log.isDebugEnabled()) log.debug("executeBeforeCompletion begin");

        boolean txFailed = false;
        Iterator i = sortIDs().iterator();

        while (i.hasNext()) {
            // Once the transaction is seen as marked for rollback or rolling back, no further user
            // code runs and batched updates are not flushed.
            if (!txFailed) {
                try {
                    // If it is marked as rollback or rolling back, no more calling to user code
                    int status = this.transaction.getStatus();
                    if (status == Status.STATUS_MARKED_ROLLBACK || status == Status.STATUS_ROLLING_BACK) {
                        txFailed = true;
                    }
                }
                catch (Exception e) {
                    // Failure to read the status is ignored
                }
            }

            if (txFailed) {
                // Exit
                return;
            }

            // Get the next ID
            b id = (b) i.next();

            // Get the meta object corresponding to the id
            final f metaObj = lookupInstanceMetaObject(id);

            if (metaObj == null) {
                log.warn("beforeCompletion - failed to find meta-object for id=" + id + ", tx=" + this.transaction);
                continue;
            }

            // Notify the life cycle of the base level instance about completion
            try {

                if (metaObj.getBaselevelInstance() == null) {
                    if (log.isDebugEnabled()) log.debug("Skipping beforeCompletion since base level instance is null");
                    continue;
                }
                metaObj.getLifeCycleFacet().beforeCompletion(id, metaObj, metaObj.getBaselevelInstance(),
                        txFailed);

            }
            catch (Throwable t) {
                // Runtime exceptions pass through as they are; checked throwables are wrapped in
                // an EJBException with the cause kept.
                if (t instanceof RuntimeException) {
                    throw (RuntimeException) t;
                }

                EJBException ex = new EJBException("failure in beforeCompletion");
                ex.initCause(t);
                throw ex;
            }

        }

        // Batched SQL is flushed after all beforeCompletion callbacks, so their updates are
        // included.
        if (batchManager != null && !txFailed) {
            try {
                batchManager.executeAndClose();
            }
            catch (SQLException e) {
                throw new EJBException(e.getMessage(), e);
            }
        }

        if (log.isDebugEnabled()) log.debug("beforeCompletion end");
    }

    /**
     * Failures of single callbacks are logged and skipped so the rest are still notified; the
     * finally block always removes this synchronization from the controller.
     */
    public void afterCompletion(int status)
    {
        if (log.isDebugEnabled()) log.debug("afterCompletion begin");
        try
        {
            // Notify all remaining active meta-objects about completion
            for (Iterator i = sortIDs().iterator(); i.hasNext();) {
                b id = (b) i.next();
                // Lookup corresponding meta objects
                f imo = lookupInstanceMetaObject(id);

                try {
                    // Notify the instance object if it exists
                    if (imo.getBaselevelInstance() == null) {
                        if (log.isDebugEnabled()) log.debug("Skipping afterCompletion since base level instance is null");
                        continue;
                    }
                    imo.getLifeCycleFacet().afterCompletion(id, imo, imo.getBaselevelInstance(), status);

                } catch (Throwable t) {
                    log.error("TxSync.afterCompletion failed", t);
                }
            }
        }
        finally
        {
            // Unregister this synchronization from the controller
            controller.remove(this.transaction);
        }

        if (log.isDebugEnabled()) log.debug("executeAfterCompletion end");
    }

    public f lookupEntityInstanceMetaObject(b entityID)
    {
        return lookupInstanceMetaObject(entityID);
    }

    /**
     * Looks up and returns the {@link f} registered for the specified id.
     * If none is registered, the session instance meta-object is looked up through the MOP.
     *
     * @param entityID the id to lookup in the registry
     * @return the found {@link f}, or null if there is none.
     */
    protected f lookupInstanceMetaObject(b entityID)
    {
        f imo = (f) ejbid2metaobject.get(entityID);
        if (imo == null) {
            // Ids not registered in this transaction fall back to the MOP's session lookup, which
            // may return null.
            imo = this.controller.getMOP().lookupSessionInstanceMetaObject(entityID);
        }
        return imo;
    }
}
