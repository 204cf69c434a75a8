/*
 * CORBA servant that ends a transaction. commit and rollback are forwarded to the transaction
 * object c, and getObject creates one o wrapper and caches it. get_exported asks the transaction's
 * factory to export this servant and throws INVALID_TRANSACTION when the transaction or its
 * factory is missing.
 */
package com.obnefen.eas.jts;

import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.Terminator;
import org.omg.CosTransactions.TerminatorPOA;

class TerminatorServant extends TerminatorPOA {

    final c _trans;
    /**
     * Wrapper created on the first getObject and returned on every later call.
     */
    private o self;

    public Terminator getObject() {
        if (self == null)
            self = new o(this);
        return self;
    }

    TerminatorServant(c trans) {
        this._trans = trans;
    }

    // from Terminator
    public void commit(boolean flag) throws HeuristicMixed, HeuristicHazard {
        // The flag is the CosTransactions report-heuristics choice; it is passed to the
        // transaction unchanged.
        _trans.commit(flag);
    }

    public void rollback() {
        _trans.rollback();
    }

    byte[] getByteArrayKey() {
        return _trans.getByteArrayKey();
    }

    ObjectImpl get_exported() {
        if (_trans != null && _trans.getFactory() != null) {
            return _trans.getFactory().export_terminator(this);
        } else {
            throw new INVALID_TRANSACTION("transaction is nonexistent");
        }
    }
}
