/*
 * Adapts a JTA TransactionManager to the CORBA CosTransactions Current interface as a
 * locality-constrained local object. Each transaction operation delegates to the manager injected
 * through setTransactionManager, so injection must happen before any other call. JTA exceptions
 * are translated into CosTransactions or CORBA system exceptions, or are printed and the call
 * returns normally. Status, name, coordinator and server-info queries read the PropagationContext
 * of the thread's current TransactionImpl. Suspend, resume and get_control pass transactions
 * around wrapped in the private ControlImpl, and the remote-object operations inherited from CORBA
 * Object are refused.
 */
package com.obnefen.eas.jta;

import com.obnefen.eas.api.b.ClusteredServerInfoAdapter;
import com.obnefen.eas.api.b.t;
import com.obnefen.eas.api.b.x;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.DomainManager;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Policy;
import org.omg.CORBA.Request;
import org.omg.CORBA.SetOverrideType;
import org.omg.CORBA.UNKNOWN;
import org.omg.CosTransactions.Control;
import org.omg.CosTransactions.Coordinator;
import org.omg.CosTransactions.Current;
import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.InvalidControl;
import org.omg.CosTransactions.NoTransaction;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.Status;
import org.omg.CosTransactions.SubtransactionsUnavailable;
import org.omg.CosTransactions.Terminator;

class JtaCurrent extends LocalObject implements Current, x
{
    /**
     * Starts null and is set only by setTransactionManager; no method here checks it, so any
     * operation before injection fails with NullPointerException.
     */
    TransactionManager tm;

    void setTransactionManager(TransactionManager _tm)
    {
        tm = _tm;
    }

    private TransactionManager getTransactionManager()
    {
        return tm;
    }

    /**
     * Maps a refused begin (NotSupportedException, which JTA raises when the thread already has a
     * transaction) to SubtransactionsUnavailable, the CosTransactions way of saying nesting is not
     * offered.
     */
    public void begin() throws SubtransactionsUnavailable
    {
        try
        {
            getTransactionManager().begin();
        }
        catch (NotSupportedException e)
        {
            throw new SubtransactionsUnavailable();
        }
        catch (SystemException e)
        {
            throw new UNKNOWN();
        }
    }

    /**
     * The reportHeuristics flag is not read. IllegalStateException (no transaction on the thread)
     * becomes NoTransaction, a mixed heuristic outcome becomes HeuristicMixed, and the remaining
     * failures end the call without an exception.
     */
    public void commit(boolean reportHeuristics) throws NoTransaction, HeuristicMixed, HeuristicHazard
    {
        try
        {
            getTransactionManager().commit();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            throw new NoTransaction();
        }
        catch (RollbackException e)
        {
            e.printStackTrace();
        }
        catch (HeuristicMixedException e)
        {
            throw new HeuristicMixed();
        }
        catch (HeuristicRollbackException e)
        {
        }
        catch (SystemException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only the no-transaction case reaches the caller, as NoTransaction; security and system
     * failures are printed and the method returns as if the rollback succeeded.
     */
    public void rollback() throws NoTransaction
    {
        try
        {
            getTransactionManager().rollback();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            throw new NoTransaction();
        }
        catch (SystemException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null in two cases, no transaction on the thread or a TransactionImpl without a
     * context, and every caller treats both as no transaction.
     */
    PropagationContext getContext()
    {
        TransactionImpl transaction;
        try
        {
            // Assumes the manager only hands out TransactionImpl instances. Any other Transaction
            // type raises ClassCastException here.
            transaction = (TransactionImpl)getTransactionManager()
                    .getTransaction();
        }
        catch (SystemException e)
        {
            throw new UNKNOWN();
        }
        if (transaction == null)
        {
            return null;
        }
        return transaction.getPropagationContextOrNull();
    }

    /**
     * Marks the thread's transaction so that it can only roll back; without a transaction the
     * manager's IllegalStateException surfaces as NoTransaction.
     */
    public void rollback_only() throws NoTransaction
    {
        try
        {
            getTransactionManager().setRollbackOnly();
        }
        catch (IllegalStateException e)
        {
            throw new NoTransaction();
        }
        catch (SystemException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks the transaction's coordinator for the status instead of the JTA manager, so the answer
     * is the CosTransactions Status value; with no context the result is StatusNoTransaction.
     */
    public Status get_status()
    {
        PropagationContext context = getContext();
        if (context == null) return Status.StatusNoTransaction;
        return context.current.coord.get_status();
    }

    public String get_transaction_name()
    {
        PropagationContext context = getContext();
        // An empty name, not null, stands for no transaction.
        if (context == null) return "";
        return context.current.coord.get_transaction_name();
    }

    /**
     * Rejects negatives before the manager is touched, e.g. -1 raises BAD_PARAM; zero passes and,
     * under JTA, restores the manager's default timeout.
     */
    public void set_timeout(int timeout)
    {
        if (timeout < 0) throw new BAD_PARAM("negative timeout");
        try
        {
            getTransactionManager().setTransactionTimeout(timeout);
        }
        catch (SystemException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The timeout the calling thread's next transaction gets; the manager is always the
     * JTATransactionManager that JTAKernlet sets.
     */
    public int get_timeout()
    {
        // The JTA TransactionManager interface has a setter for the timeout but no getter, so the
        // value is read from the concrete manager.
        return ((JTATransactionManager)getTransactionManager()).getTimeout();
    }

    /**
     * Does not suspend anything: the Control wraps the transaction that stays associated with the
     * thread, and null means the thread has none.
     */
    public Control get_control()
    {
        Transaction transaction;
        try
        {
            transaction = getTransactionManager().getTransaction();
        }
        catch (SystemException e)
        {
            throw new UNKNOWN();
        }
        if (transaction == null)
        {
            return null;
        }
        return new ControlImpl(transaction);
    }

    // Local Control backed by a JTA transaction.
    private static class ControlImpl extends LocalObject implements Control
    {
        /**
         * The constructor casts, so a non-TransactionImpl fails when the Control is created, not
         * when it is first used.
         */
        private TransactionImpl tx;

        ControlImpl(Transaction _tx)
        {
            tx = (TransactionImpl)_tx;
        }

        /**
         * Both accessors read the transaction's propagation context each time they are called, so
         * they return null whenever the transaction currently has no context.
         */
        public Terminator get_terminator()
        {
            PropagationContext propagationContextOrNull = tx
                    .getPropagationContextOrNull();
            if (propagationContextOrNull == null)
            {
                return null;
            }
            return propagationContextOrNull.current.term;
        }

        public Coordinator get_coordinator()
        {
            PropagationContext propagationContextOrNull = tx
                    .getPropagationContextOrNull();
            if (propagationContextOrNull == null)
            {
                return null;
            }
            return propagationContextOrNull.current.coord;
        }
    }

    /**
     * Dissociates the transaction from the thread; the returned Control is the only kind resume
     * accepts. A SystemException also yields null, so a caller cannot tell it from having no
     * transaction.
     */
    public Control suspend()
    {
        TransactionImpl suspended;
        try
        {
            suspended = (TransactionImpl)getTransactionManager().suspend();
        }
        catch (SystemException e)
        {
            e.printStackTrace();
            return null;
        }
        if (suspended == null)
        {
            return null;
        }
        return new ControlImpl(suspended);
    }

    /**
     * Only Controls made by this class carry a transaction to resume; any other Control, and null
     * because instanceof is false for null, raises InvalidControl.
     */
    public void resume(Control which) throws InvalidControl
    {
        if (which instanceof ControlImpl)
        {
            ControlImpl ctrl = (ControlImpl)which;
            try
            {
                // JTA rejects an invalid transaction, or a thread that already has one, and both
                // cases become InvalidControl; a SystemException is only printed.
                getTransactionManager().resume(ctrl.tx);
            }
            catch (InvalidTransactionException e)
            {
                throw new InvalidControl();
            }
            catch (IllegalStateException e)
            {
                throw new InvalidControl();
            }
            catch (SystemException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            throw new InvalidControl();
        }
    }

    /**
     * Decodes the server information that travels in the context's implementation_specific_data
     * Any through the helper and wraps it in the adapter; null when there is no context.
     */
    public t getServerInfo()
    {
        PropagationContext context = getContext();
        if (context == null) return null;
        Any implementation_specific_data = context.implementation_specific_data;
        return new ClusteredServerInfoAdapter(
                com.obnefen.eas.api.b.ClusteredServerInfoHelper.extract(implementation_specific_data));
    }

    /**
     * This and the following CORBA Object operations have no meaning for an object that exists
     * only in this process, so they throw BAD_OPERATION instead of contacting an ORB.
     */
    @Override
    public boolean _is_a(String id)
    {
        throw new BAD_OPERATION(
                "Invalid operation for locality-constrained object");
    }

    @Override
    public boolean _is_equivalent(org.omg.CORBA.Object other)
    {
        throw new BAD_OPERATION(
                "Invalid operation for locality-constrained object");
    }

    /**
     * Answers false without any lookup: a local object that can still be called has not been
     * destroyed.
     */
    @Override
    public boolean _non_existent()
    {
        return false;
    }

    @Override
    public int _hash(int maximum)
    {
        throw new BAD_OPERATION(
                "Invalid operation for locality-constrained object");
    }

    public org.omg.CORBA.Object _duplicate()
    {
        throw new BAD_OPERATION(
                "Invalid operation for locality-constrained object");
    }

    /**
     * Reference counting does not apply to this in-process object, so release is refused like
     * duplicate.
     */
    @Override
    public void _release()
    {
        throw new BAD_OPERATION(
                "Invalid operation for locality-constrained object");
    }

    @Override
    public org.omg.CORBA.Object _get_interface_def()
    {
        throw new BAD_OPERATION(
                "Invalid operation for locality-constrained object");
    }

    /**
     * Dynamic invocation requests are refused because this object has no remote interface to call
     * through.
     */
    @Override
    public Request _request(String operation)
    {
        throw new BAD_OPERATION(
                "Invalid operation for locality-constrained object");
    }

    @Override
    public Request _create_request(Context ctx, String operation, NVList arg_list, NamedValue result)
    {
        throw new BAD_OPERATION(
                "Invalid operation for locality-constrained object");
    }

    @Override
    public Request _create_request(Context ctx, String operation, NVList arg_list, NamedValue result, ExceptionList exceptions,
            ContextList contexts)
    {
        throw new BAD_OPERATION(
                "Invalid operation for locality-constrained object");
    }

    /**
     * Policy queries and overrides are refused too, so this object never takes part in ORB policy
     * handling.
     */
    @Override
    public Policy _get_policy(int policy_type)
    {
        throw new BAD_OPERATION(
                "Invalid operation for locality-constrained object");
    }

    @Override
    public DomainManager[] _get_domain_managers()
    {
        throw new BAD_OPERATION(
                "Invalid operation for locality-constrained object");
    }

    @Override
    public org.omg.CORBA.Object _set_policy_override(Policy[] policies, SetOverrideType set_add)
    {
        throw new BAD_OPERATION(
                "Invalid operation for locality-constrained object");
    }
}
