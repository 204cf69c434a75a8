package com.obnefen.eas.ejb.a.a;

import com.obnefen.eas.ejb.api.MOP;
import com.obnefen.eas.ejb.api.b;
import com.obnefen.eas.ejb.api.c;
import com.obnefen.eas.ejb.api.f;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import org.apache.log4j.Category;

/**
 * Transaction controller of an EJB container. It holds one strategy per transaction attribute and
 * one {@link TxSynchronization} per transaction that container components take part in.
 */
public class a
{
    private static final Category log = Category.getInstance(a.class.getName());

    private final MOP mop;

    /**
     * Transaction to TxSynchronization; an entry lives until the transaction completes.
     */
    private final Map synchronizations = new HashMap();

    private final com.obnefen.eas.ejb.api.l beanManagedTxStrategy;
    private final com.obnefen.eas.ejb.api.l notSupportedTxStrategy;
    private final com.obnefen.eas.ejb.api.l supportsTxStrategy;
    private final com.obnefen.eas.ejb.api.l requiredTxStrategy;
    private final com.obnefen.eas.ejb.api.l requiresNewTxStrategy;
    private final com.obnefen.eas.ejb.api.l mandatoryTxStrategy;
    private final com.obnefen.eas.ejb.api.l neverTxStrategy;
    private final com.obnefen.eas.ejb.api.l unspecifiedTxStrategy;

    public a(MOP mop)
    {
        this.mop = mop;

        beanManagedTxStrategy = new BeanManagedTxStrategy(this);
        notSupportedTxStrategy = new NotSupportedTxStrategy(this);
        supportsTxStrategy = new SupportsTxStrategy(this);
        requiredTxStrategy = new RequiredTxStrategy(this);
        requiresNewTxStrategy = new RequiresNewTxStrategy(this);
        mandatoryTxStrategy = new MandatoryTxStrategy(this);
        neverTxStrategy = new j(this);
        unspecifiedTxStrategy = new k(this);
    }

    public MOP getMOP()
    {
        return mop;
    }

    public com.obnefen.eas.ejb.api.l getBeanManagedTxStrategy()
    {
        return beanManagedTxStrategy;
    }

    public com.obnefen.eas.ejb.api.l getNotSupportedTxStrategy()
    {
        return notSupportedTxStrategy;
    }

    public com.obnefen.eas.ejb.api.l getSupportsTxStrategy()
    {
        return supportsTxStrategy;
    }

    public com.obnefen.eas.ejb.api.l getRequiredTxStrategy()
    {
        return requiredTxStrategy;
    }

    public com.obnefen.eas.ejb.api.l getRequiresNewTxStrategy()
    {
        return requiresNewTxStrategy;
    }

    public com.obnefen.eas.ejb.api.l getMandatoryTxStrategy()
    {
        return mandatoryTxStrategy;
    }

    public com.obnefen.eas.ejb.api.l getNeverTxStrategy()
    {
        return neverTxStrategy;
    }

    public com.obnefen.eas.ejb.api.l getUnspecifiedTxStrategy()
    {
        return unspecifiedTxStrategy;
    }

    /**
     * The synchronization of tx, or null when no component of this container takes part in it.
     */
    public synchronized TxSynchronization getSynchronization(Transaction tx)
    {
        return tx == null ? null : (TxSynchronization) synchronizations.get(tx);
    }

    /**
     * Makes sure the invocation's transaction has this container's synchronization registered,
     * and that the invocation's meta-object is known to it. Invocations without a transaction are
     * left alone.
     */
    public void ensureSync(c invocation)
    {
        Transaction tx = invocation.getTransaction();

        if (tx == null) {
            return;
        }

        TxSynchronization sync;

        synchronized (this) {
            sync = (TxSynchronization) synchronizations.get(tx);
            if (sync == null) {
                sync = new TxSynchronization(this, tx);
                try {
                    tx.registerSynchronization(sync);
                } catch (RollbackException e) {
                    // A transaction already marked for rollback still gets the registry, so the
                    // meta-objects it sees are known, but no completion callbacks will come.
                    if (log.isDebugEnabled()) log.debug("transaction marked for rollback: " + tx, e);
                } catch (SystemException e) {
                    log.error("Unable to register synchronization with " + tx, e);
                }
                synchronizations.put(tx, sync);
            }
        }
        sync.ensure(invocation);
    }

    /**
     * Runs the before-completion work of tx's synchronization ahead of a commit or rollback that
     * the container itself performs.
     */
    public void beforeCommitOrRollback(Transaction tx)
    {
        TxSynchronization sync = getSynchronization(tx);

        if (sync != null) {
            sync.beforeContainerManagedCompletion();
        }
    }

    /**
     * Forgets the synchronization of a completed transaction.
     */
    public synchronized void remove(Transaction tx)
    {
        synchronizations.remove(tx);
    }

    /**
     * The meta-object registered for an entity id in tx, or null.
     */
    public f lookupEntityInstanceMetaObject(b id, Transaction tx)
    {
        TxSynchronization sync = getSynchronization(tx);

        return sync == null ? null : sync.lookupEntityInstanceMetaObject(id);
    }

    /**
     * The CMP cache of tx, or null when there is no transaction.
     */
    public com.obnefen.eas.ejb.api.a getCMPCache(Transaction tx)
    {
        TxSynchronization sync = getSynchronization(tx);

        return sync == null ? null : sync.getCMPCache();
    }

    /**
     * The batch update manager of tx, or null when batching does not apply.
     */
    public com.obnefen.eas.api.cmp.BatchUpdateManager getBatchUpdateManager(Transaction tx)
    {
        TxSynchronization sync = getSynchronization(tx);

        return sync == null ? null : sync.getBatchUpdateManager();
    }
}
