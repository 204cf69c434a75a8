/*
 * TransactionFactory whose create and recreate run directly on the servant field in this process,
 * while the delegate given at construction backs the remaining ObjectImpl operations.
 */
package com.obnefen.eas.jts;

import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA_2_3.portable.ObjectImpl;
import org.omg.CosTransactions.Control;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.TransactionFactory;

// TransactionFactory stub that forwards calls to the servant
public final class p
    extends ObjectImpl
    implements TransactionFactory
{
    f servant;
    
    p( f servant, Delegate delegate )
    {
	// Bound at construction, unlike the Terminator stub, which binds its delegate on demand.
	super._set_delegate( delegate );
	this.servant = servant;
    }
    
    public Control create( int timeout ) {
	return servant.create( timeout );
    }
    
    public Control recreate( PropagationContext ctx ) {
	return servant.recreate( ctx );
    }
    
    /**
     * Repository ids come from the servant's _all_interfaces.
     */
    public String[] _ids()
    {
	return servant._all_interfaces( null, null );
    }
}
