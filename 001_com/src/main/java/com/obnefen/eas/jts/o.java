/*
 * Terminator whose commit and rollback run directly on the servant field in this process, with no
 * request sent, while _ids reports the servant's _all_interfaces. A delegate is attached only on
 * demand, borrowed from the servant's exported object.
 */
package com.obnefen.eas.jts;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA_2_3.portable.ObjectImpl;
import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.Terminator;

// Terminator stub that forwards calls to the servant
final class o
    extends ObjectImpl
    implements Terminator
{
    d servant;
    
    o( d servant )
    {
	this.servant = servant;
    }
    
    public void commit( boolean report_heuristics )
	throws HeuristicMixed, HeuristicHazard
    {
	servant.commit( report_heuristics );
    }

    public void rollback()
    {
	servant.rollback();
    }

    public String[] _ids()
    {
	return servant._all_interfaces( null, null );
    }

    /**
     * With no delegate set yet, super throws BAD_OPERATION; the stub then takes the delegate of
     * servant.get_exported() and keeps it for later calls.
     */
    public Delegate _get_delegate()
    {
	try {
	    return super._get_delegate();
	} catch ( BAD_OPERATION e ) {
	    org.omg.CORBA.portable.ObjectImpl impl = servant.get_exported();
	    _set_delegate( impl._get_delegate() );
	    return impl._get_delegate();
	}
    }
}
