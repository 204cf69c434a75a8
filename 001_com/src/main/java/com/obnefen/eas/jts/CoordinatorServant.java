package com.obnefen.eas.jts;

import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CosTransactions.Control;
import org.omg.CosTransactions.Coordinator;
import org.omg.CosTransactions.CoordinatorPOA;
import org.omg.CosTransactions.Inactive;
import org.omg.CosTransactions.NotSubtransaction;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.Status;
import org.omg.CosTransactions.SubtransactionAwareResource;
import org.omg.CosTransactions.SubtransactionsUnavailable;
import org.omg.CosTransactions.Synchronization;
import org.omg.PortableServer.POA;

final class CoordinatorServant extends CoordinatorPOA {

    c _trans;
    private g self;

    public String toString() {
        return "Coor::" + _trans.toString();
    }

    public Coordinator getObject() {
        if (self == null)
            self = new g(this);
        return self;
    }

    public POA getPOA() {
        return _trans.getPOA();
    }

    CoordinatorServant(c trans) {
        this._trans = trans;
    }

    /**
     * obtains the current  <code>Status</code> of the transaction that
     * the invoking  <code>Coordinator</code> is associated with.
     */
    public Status get_status() {
        return _trans.getStatus();

    }

    /**
     * obtains the current  <code>Status</code> of the parent transaction.
     * Subtransactions are not supported, so the  <code>Status</code>
     * (from the get_status operation) is returned.
     */
    public Status get_parent_status() {
        return get_status();
    }

    /**
     * obtains the current  <code>Status</code> of the root transaction.
     * Subtransactions are not supported, so the  <code>Status</code>
     * (from the get_status operation) is returned.
     */
    public Status get_top_level_status() {
        return get_status();
    }

    /**
     * determines whether the target coordinator and the parameter
     * coordinator are associated with the same transaction.
     *
     * @param  tc The target coordinator is compared to this parameter 
     *              coordinator
     *
     */
    public boolean is_same_transaction(Coordinator tc) {
        return this._this()._is_equivalent(tc);
    }

    /**
     * tests whether the target coordinator and the parameter 
     * coordinator are associated with related transactions.
     * Without subtransactions this is the same as is_same_transaction.
     *
     * @param  tc The target coordinator is compared to this parameter 
     *              coordinator
     *
     */
    public boolean is_related_transaction(Coordinator tc) {
        return is_same_transaction(tc);
    }

    /** 
     * tests whether the target coordinator is an ancestor of the
     * parameter transaction.  Without subtransactions this is the
     * same as is_same_transaction.
     *
     * @param  tc The parameter coordinator for the request
     *
     */
    public boolean is_ancestor_transaction(Coordinator tc) {
        return is_same_transaction(tc);
    }

    /** 
     * tests whether the target coordinator is a descendant of the
     * parameter transaction.  Without subtransactions this is the
     * same as is_same_transaction.
     *
     * @param  tc The parameter coordinator for the request
     *
     */
    public boolean is_descendant_transaction(Coordinator tc) {
        return is_same_transaction(tc);
    }

    /**
     * tests whether the transaction of the invoking coordinator is
     * a top level transaction; always true.
     */
    public boolean is_top_level_transaction() {
        return true;
    }

    /**
     * returns the hash code of the transaction associated with the 
     * target coordinator.
     */
    public int hash_transaction() {
        return _trans.hashCode();
    }

    /**
     * generates a hash code for the root transaction of the target
     * coordinator.
     */
    public int hash_top_level_tran() {
        return hash_transaction();
    }

    /**
     * registers the resource  <code> res </code> with the transaction
     * which this coordinator belongs to.  A  <code>
     * RecoveryCoordinator </code> is returned.
     *
     * @param  res  the resource to register
     *
     */
    public RecoveryCoordinator register_resource(Resource res)
            throws Inactive {

        return _trans.registerResource(res);
    }

    /**
     * registers the <code> synchronization </code> with the 
     * transaction which this coordinator belongs to.
     *
     * @param synch The object to be notified through the 
     *         before_completion and after_completion operations
     *
     */
    public void register_synchronization(Synchronization synch) throws Inactive {
        _trans.registerSynchronization(synch);
    }

    public void register_subtran_aware(SubtransactionAwareResource res) throws NotSubtransaction {
        // subtransaction currently not supported
        throw new NotSubtransaction();
    }

    public void rollback_only() throws Inactive {
        _trans.setRollbackOnly();
    }

    public String get_transaction_name() {
        return _trans.getTransactionName();

    }

    public Control create_subtransaction() throws SubtransactionsUnavailable {
        // nested transactions not supported
        throw new SubtransactionsUnavailable();
    }

    public PropagationContext get_txcontext() {
        return _trans.getContext();
    }

    byte[] getByteArrayKey() {
        return _trans.getByteArrayKey();
    }

    ObjectImpl get_exported() {
        if (_trans != null && _trans.getFactory() != null) {
            return _trans.getFactory().export_coordinator(this);
        } else {
            throw new INVALID_TRANSACTION("transaction is nonexistent");
        }
    }
}
