/*
 * CORBA Control object that forwards terminator and coordinator requests to its servant of type b
 * and reports the servant's repository ids. It acquires its ORB delegate lazily from the servant's
 * exported object the first time the delegate is needed.
 */
package com.obnefen.eas.jts;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CosTransactions.Control;
import org.omg.CosTransactions.Coordinator;
import org.omg.CosTransactions.Terminator;
import org.omg.CosTransactions.Unavailable;

/**
 * this is where you get terminators and coordinators from
 */
final class ControlDelegate extends ObjectImpl implements Control {
    b servant;

    ControlDelegate(b server) {
        super();
        this.servant = server;
    }

    public Terminator get_terminator() throws Unavailable {
        return servant.get_terminator();
    }

    public Coordinator get_coordinator() throws Unavailable {
        return servant.get_coordinator();
    }

    public String[] _ids() {
        // Passes a null POA and object id to the servant's interface lookup.
        return servant._all_interfaces(null, null);
    }

    /**
     * ObjectImpl throws BAD_OPERATION while no delegate is set; the borrowed delegate is stored,
     * so later calls return it from the first branch.
     */
    public Delegate _get_delegate() {
        try {
            return super._get_delegate();
        } catch (BAD_OPERATION bo) {
            // no delegate yet: borrow it from the exported servant object
            ObjectImpl servant_obj = servant.get_exported();
            _set_delegate(servant_obj._get_delegate());
            return servant_obj._get_delegate();
        }
    }
}
