/*
 * Handles each call made on one stateful session instance, wrapping the bean call in security,
 * transaction and JDBC-connection bookkeeping. Every call schedules an idle timeout keyed by the
 * session id. If the timeout fires while no call is active, the instance is dropped and the
 * meta-object is unregistered, and later calls fail with a no-such-object exception. Non-API
 * operations are also refused while another one is running on the same instance. For bean-managed
 * transactions, the transaction that is open at the end of one call is kept and handed to the next
 * call for as long as it stays active.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.api.metamodel.EjbStatefulSessionComponent;
import com.obnefen.eas.ejb.api.MOP;
import com.obnefen.eas.ejb.api.b;
import com.obnefen.eas.ejb.api.c;
import com.obnefen.eas.ejb.metamodel.MOPEjbComponent;
import com.obnefen.eas.jdbcpool.JdbcPoolKernlet;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBException;
import javax.ejb.EnterpriseBean;
import javax.ejb.NoSuchObjectLocalException;
import javax.transaction.Status;
import javax.transaction.Transaction;

import org.apache.log4j.Category;

public class StatefulSessionMetaObject extends BaseInstanceMetaObject
{
    private final static Category log = Category.getInstance(StatefulSessionMetaObject.class.getName());

    /**
     * Holds the non-API call now running on this instance, or null. It is read and written under
     * this meta-object's monitor.
     */
    protected c  activeInvocationBlock;

    /**
     * True when the component's transaction type is container-managed; it decides whether
     * userTransaction is tracked.
     */
    protected boolean                   isContainerManagedTx = false;
    /**
     * Only the timeout task sets this flag, and once it is set every call is rejected.
     */
    protected boolean                   isTimedOut           = false;
    /**
     * True while handleInvocation runs between its timed-out check and its finally block; a
     * timeout that fires while it is set leaves the session in place.
     */
    protected boolean                   isActive             = false;

    // if the bean manages the TX itself, the same UserTransaction
    // is reused across all invocations
    protected Transaction               userTransaction;

    /**
     * The idle period comes from the component. The debug log adds it to System.currentTimeMillis,
     * so it is treated as milliseconds there.
     */
    protected long                      idleTime;


    /**
     * Constructs a StatefulSessionMetaObject.
     */
    public StatefulSessionMetaObject (MOPEjbComponent ejbComponent)
    {
        super(ejbComponent);

        if (((EjbSessionComponent) ejbComponent).getTransactionType() == EjbSessionComponent.TX_TYPE_CONTAINER)
            isContainerManagedTx = true;
        else
            isContainerManagedTx = false; // BEAN managed TX

        // The cast requires the component to be an EjbStatefulSessionComponent.
        idleTime = ((EjbStatefulSessionComponent) this.ejbComponent).getIdleTime();
    }


    public void unsetBaselevelInstance ()
    {
        // Drops the reference to the bean so the timed-out instance can no longer be reached
        // through this meta-object.
        this.baselevelInstance = null;
    }


    public void handleInvocation (final c      invocationBlock)
    {
        boolean             removeMetaObject;


        if (log.isDebugEnabled())
            log.debug("handleInvocation: " + invocationBlock.getEjbID() + "; activeInvocationBlock=" + this.activeInvocationBlock);

        final MOP       mop = invocationBlock.getMOP();
        final b   ejbId = invocationBlock.getEjbID();


        // Schedule a timeout

        if (log.isDebugEnabled())
            log.debug("Scheduling timeout at " + new Date(System.currentTimeMillis() + idleTime) + " for ejb id " + ejbId);

        // Timer task run after idleTime; it evicts the session only if isActive is false when it
        // fires.
        final class SessionTimeout implements com.obnefen.util.h
        {
            SessionTimeout()
            {

            }


            public void execute()
            {
                try
                {
                    synchronized (this)
                    {
                        if (StatefulSessionMetaObject.this.isActive)
                        {
                            if (log.isDebugEnabled())
                                log.debug("Cancelling time out for ejb id " + ejbId + " because of active invocation");
                        }
                        else
                        {
                            if (log.isDebugEnabled())
                                log.debug("Session timed out, ejb id: " + ejbId);

                            isTimedOut = true;

                            unsetBaselevelInstance();

                            mop.unregisterSessionInstanceMetaObject(ejbId);
                        }
                    }
                }
                catch (Exception e)
                {
                    log.error("Exception handling session timeout", e);
                }
            }
        }

        // A timeout is scheduled on every call, keyed by ejbId, before the timed-out check below.
        mop.getTimer().schedule(idleTime, ejbId, new SessionTimeout());


        synchronized (this)
        {
            // A session already evicted by its timeout reports NoSuchObjectException to remote
            // callers and NoSuchObjectLocalException to local ones.
            if (isTimedOut)
            {
                if (invocationBlock.isRemoteInvocation())
                    invocationBlock.setSystemException(new NoSuchObjectException(ejbId.toString()));
                else
                    invocationBlock.setSystemException(new NoSuchObjectLocalException(ejbId.toString()));

                return;
            }

            isActive = true;
        }


        // Reentrancy check, not performed for API operations

        if (!invocationBlock.getEjbOperation().isAPIOperation())
        {
            synchronized (this)
            {
                // A second non-API call that arrives while one is running is rejected, not queued.
                // API operations skip this check and never set activeInvocationBlock.
                if (this.activeInvocationBlock != null)
                {
                    String      tmp;


                    tmp = "Stateful Session EJB not allowed to make concurrent calls: <ejb-name=" + ejbComponent.getName() +
                          ", impl-class: " + ejbComponent.getImplementationClass().getName() + ", id=" + ejbId + ">";
                    if (invocationBlock.isRemoteInvocation())
                        invocationBlock.setSystemException(new RemoteException(tmp));
                    else
                        invocationBlock.setSystemException(new EJBException(tmp));

                    return;
                }

                this.activeInvocationBlock = invocationBlock;
            }
        }

        removeMetaObject = false;
        try
        {
            invocationBlock.setInstance((EnterpriseBean) baselevelInstance);

            securityFacet.beforeInvocation(invocationBlock);

            if (!invocationBlock.failed())
            {
                JdbcPoolKernlet.pushInvocation();

                if (!isContainerManagedTx)
                {
                    // Drop the stored transaction if it is no longer active
                    if (userTransaction != null)
                    {
                        // If getStatus throws, status stays STATUS_UNKNOWN, which is not
                        // STATUS_ACTIVE, so the stored transaction is dropped.
                        int status = Status.STATUS_UNKNOWN;
                        try
                        {
                            status = userTransaction.getStatus();
                        }
                        catch (Exception e)
                        {
                            // ignore exception
                        }
                        if (status != Status.STATUS_ACTIVE)
                            userTransaction = null;
                    }
                    // The value may be null, which means no transaction is carried over into this
                    // call.
                    invocationBlock.setTransaction(userTransaction);
                }

                transactionFacet.beforeInvocation(invocationBlock);

                if (!invocationBlock.failed())
                {
                     invoke(invocationBlock.getEjbOperation(), invocationBlock);

                    // Remember the bean's current transaction for the next invocation
                    if (!isContainerManagedTx)
                    {
                        try
                        {
                            // Captures whatever transaction is current after the bean method, so
                            // that the next call can resume it.
                            userTransaction = mop.getComponentTransactionManager().getTransaction();
                        }
                        catch (Exception e)
                        {
                            userTransaction = null;

                            log.error("Failed to get active transaction on bean-managed-tx ejb <name=" + ejbComponent.getName() +
                                      ", impl-class=" + ejbComponent.getImplementationClass().getName(), e);
                        }
                    }
                }

                if (invocationBlock.failed())
                    removeMetaObject = handleException(invocationBlock);

                // Pops the JDBC tracking pushed above and passes the connections still open to
                // handleOpenJdbcConnections.
                this.handleOpenJdbcConnections(JdbcPoolKernlet.popInvocation());

                transactionFacet.afterInvocation(invocationBlock);
            }

            securityFacet.afterInvocation(invocationBlock);
        }
        finally
        {
            synchronized (this)
            {
                // Only non-API operations set activeInvocationBlock, so only they clear it.
                if (!invocationBlock.getEjbOperation().isAPIOperation())
                    this.activeInvocationBlock = null;

                isActive = false;
            }

            // When the session is discarded, its pending timeout is cancelled before the
            // meta-object is unregistered from the MOP.
            if (removeMetaObject)
            {
                // Stop scheduled eviction timer
                mop.getTimer().cancel(ejbId);


                mop.unregisterSessionInstanceMetaObject(ejbId);
            }
        }
    }


    /**
     * Returns true; this is an instance meta-object.
     */
    public boolean isInstanceMetaObject ()
    {
        return true;
    }


    /**
     * Returns false; this is not a home meta-object.
     */
    public boolean isHomeMetaObject ()
    {
        return false;
    }


    /**
     * Open connections are only handled for container-managed transactions.
     */
    protected void handleOpenJdbcConnections (Collection openConections)
    {
        // For bean-managed transactions the collection is ignored, because their transaction may
        // be carried into the next call.
        if (((EjbSessionComponent) ejbComponent).getTransactionType() == EjbSessionComponent.TX_TYPE_CONTAINER)
        {
            super.handleOpenJdbcConnections(openConections);
        }
    }
}
