/*
 * Implements the CosTransactions Current for the process: each thread keeps its own timeout and
 * TransactionState (propagation context plus an optional Control) in ThreadLocals. begin looks up
 * a TransactionFactory lazily, creates a transaction and stores its context; commit, rollback,
 * rollback_only, get_status and get_transaction_name then act through the terminator or
 * coordinator held in that context. The four interceptor hooks copy the thread's context into
 * outgoing requests and replies and replace it from incoming ones, so the context follows calls
 * across processes. The LocalObject section makes the object locality-constrained: most
 * remote-object operations throw BAD_OPERATION.
 */
package com.obnefen.eas.jts;

import java.util.Properties;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.DomainManager;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.Request;
import org.omg.CORBA.SetOverrideType;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.Delegate;
import org.omg.CosTransactions.Control;
import org.omg.CosTransactions.ControlPOA;
import org.omg.CosTransactions.Coordinator;
import org.omg.CosTransactions.Current;
import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.Inactive;
import org.omg.CosTransactions.InvalidControl;
import org.omg.CosTransactions.NoTransaction;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.PropagationContextHolder;
import org.omg.CosTransactions.Status;
import org.omg.CosTransactions.SubtransactionsUnavailable;
import org.omg.CosTransactions.Terminator;
import org.omg.CosTransactions.TransactionFactory;
import org.omg.CosTransactions.TransactionFactoryHelper;
import org.omg.CosTransactions.Unavailable;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInfo;

//         CurrentImpl
class h extends Current
{
    /**
     * Key looked up first in the constructor's Properties and then among system properties to
     * choose the factory's object reference string.
     */
    public static String TRANSACTION_FACTORY_NAME = "obnefen.jts.TransactionFactory";
    /**
     * Used only when neither the Properties nor the system properties name a factory; _get_factory
     * resolves it with string_to_object.
     */
    public static String DEFAULT_TRANSACTION_FACTORY_URL = "corbaname:rir:#com/obnefen/TransactionFactory";
    
    ORB orb;
    String factory_name;
    
    /**
     * Resolution order is the props value, then the system property, then the default; a null
     * props skips the first step. Example: with no props and no system property set, factory_name
     * becomes DEFAULT_TRANSACTION_FACTORY_URL.
     */
    h( ORB orb, Properties props )
    {
	if ( props != null )
	    factory_name = (String)props.getProperty( TRANSACTION_FACTORY_NAME );
	
	if ( factory_name == null )
	    factory_name = System.getProperty( TRANSACTION_FACTORY_NAME, DEFAULT_TRANSACTION_FACTORY_URL );
	
	this.orb = orb;
    }
    
    /**
     * Cached after the first successful lookup, so later begin calls reuse it.
     */
    TransactionFactory factory;
    
    /**
     * Tries factory_name through string_to_object, treating BAD_PARAM as not found, then falls
     * back to the ORB's initial reference "TransactionFactory"; if both give null it throws
     * INITIALIZE. The lookup runs only while factory is still null.
     */
    private TransactionFactory _get_factory()
    {
	if ( factory == null ) {
	    org.omg.CORBA.Object o = null;
	    
	    if ( factory_name != null ) {
		try {
		    o = orb.string_to_object( factory_name );
		} catch ( BAD_PARAM bp ) {
		    o = null;
		}
	    }
		
	    if ( o == null ) {
		try {
		    o = orb.resolve_initial_references( "TransactionFactory" );
		} catch ( InvalidName in ) {
		    o = null;
		}
		
		if ( o == null )
		    throw new INITIALIZE( "Cannot locate TransactionFactory" );
	    }
	    // narrow turns the generic reference into a TransactionFactory before it is cached.
	    factory = TransactionFactoryHelper.narrow( o );
	}
	return factory;
    }
    
    /**
     * Per-thread record; context is null when the thread has no transaction, and control is built
     * from context only when get_control asks for it.
     */
    private static class TransactionState {
	PropagationContext context;
	Control control; // filled in lazily
    }

    /**
     * Per-thread timeout in seconds; an unset value reads as 0 in _get_timeout.
     */
    private ThreadLocal timeout = new ThreadLocal();     // Integer
    private ThreadLocal state = new ThreadLocal();       // TransactionState
    
    /**
     * Refuses to start a second transaction while one is active on this thread, because nesting is
     * not offered. The new Control and its coordinator's context are stored together in the reused
     * or new TransactionState so later calls see the same transaction.
     */
    public void begin()
	throws SubtransactionsUnavailable
    {
	TransactionState ts = (TransactionState)state.get();
	if ( ts != null && ts.context != null )
	    throw new SubtransactionsUnavailable( );
	
	try {
	    // Uses this thread's timeout, which is 0 when set_timeout was never called.
	    Control ctrl = _get_factory().create( _get_timeout() );
	    Coordinator c = ctrl.get_coordinator();
	    PropagationContext pc = c.get_txcontext();

	    if ( ts == null ) {
		ts = new TransactionState( );
		state.set( ts );
	    }

	    ts.control = ctrl;
	    ts.context = pc;
	} catch ( Unavailable ua ) {
	    // Unavailable from get_txcontext surfaces as the system exception UNKNOWN, since begin
	    // declares only SubtransactionsUnavailable.
	    throw new UNKNOWN( "unable to create transaction" );
	}
    }

    /**
     * Throws NoTransaction when the thread has no context; otherwise passes report_heuristics to
     * the terminator held in the context.
     */
    public void commit( boolean report_heuristics )
	throws NoTransaction, HeuristicMixed, HeuristicHazard
    {
	PropagationContext ctx = _get_context();
	if ( ctx == null )
	    throw new NoTransaction( );
	
	try {
	    ctx.current.term.commit( report_heuristics );
	} finally {
	    _set_context( null );	// the transaction is over either way
	}
    }
    
    /**
     * Same pattern as commit, using the terminator's rollback.
     */
    public void rollback()
	throws NoTransaction
    {
	PropagationContext ctx = _get_context();
	if ( ctx == null )
	    throw new NoTransaction( );
	try {
	    ctx.current.term.rollback();
	} finally {
	    _set_context( null ); // the transaction is over either way
	}
    }

    /**
     * Marks the transaction through the coordinator but leaves the thread's context in place, so
     * commit or rollback is still needed; an Inactive coordinator becomes INVALID_TRANSACTION.
     */
    public void rollback_only()
	throws NoTransaction 
    {
	PropagationContext ctx = _get_context();
	if ( ctx == null )
	    throw new NoTransaction( );
	
	try {
	    ctx.current.coord.rollback_only();
	} catch ( Inactive in ) {
	    throw new INVALID_TRANSACTION( in.getMessage() );
	}
    }

    /**
     * Reports StatusNoTransaction without contacting any coordinator when the thread has no
     * context.
     */
    public Status get_status() {
	PropagationContext ctx = _get_context();
	
	if ( ctx == null ) {
	    return Status.StatusNoTransaction;
	} else {
	    return ctx.current.coord.get_status();
	}
    }

    /**
     * Returns an empty name instead of throwing when no transaction is active.
     */
    public String get_transaction_name() {
	PropagationContext ctx = _get_context();

	if ( ctx == null ) {
	    return "";
	} else {
	    return ctx.current.coord.get_transaction_name();
	}
    }

    private int _get_timeout() {
	Integer t = (Integer)timeout.get();
	
	return (t == null) ? 0 : t.intValue();
    }

    /**
     * Affects only transactions begun later on this same thread; 0 is accepted and equals the
     * unset value.
     */
    public void set_timeout( int seconds ) {
	if ( seconds < 0 )
	    throw new BAD_PARAM( "negative timeout" );
	
	timeout.set( new Integer( seconds ) );
    }

    /**
     * Returns null only when this thread has never had state; otherwise reuses the cached Control,
     * or activates a ControlImpl for the current context on the ORB and caches it until
     * _set_context replaces the context.
     */
    public Control get_control()
    {
	TransactionState ts = (TransactionState)state.get();
	
	if ( ts == null ) {
	    return null;
	} else {
	    Control c = ts.control;
	    if ( c == null ) {		// lazy
		c = new ControlImpl( ts.context )._this( orb );
		ts.control = c;
	    }
	    return c;
	}
    }
    
    /**
     * Servant that answers get_terminator and get_coordinator straight from a fixed propagation
     * context, with no lookup.
     */
    private static class ControlImpl extends ControlPOA
    {
	private PropagationContext ctx;
	
	ControlImpl( PropagationContext ctx ) {
	    this.ctx = ctx;
	}
	
	public Terminator get_terminator() {
	    return ctx.current.term;
	}
	
	public Coordinator get_coordinator() {
	    return ctx.current.coord;
	}
    }
    
    /**
     * Replaces the thread's context, creating the state record on first use.
     */
    private void _set_context( PropagationContext ctx ) {
	TransactionState ts = (TransactionState)state.get();
	if ( ts == null ) {
	    ts = new TransactionState( );
	    state.set( ts );
	} else {
	    // if context is unchanged, we don't need to clear the
	    // Control.
	    if ( i.equal( ts.context, ctx ) )
		return;
	}
	ts.context = ctx;
	// Dropping the cached Control makes get_control build one for the new context instead of
	// returning one tied to the previous transaction.
	ts.control = null;
    }
    
    /**
     * Returns a fresh Control for the current context, or null when the thread has none; the
     * thread's context itself is left unchanged here.
     */
    public Control suspend() {
	PropagationContext ctx = _get_context();
	if ( ctx == null )
	    return null;
	return new ControlImpl( ctx )._this( orb );
    }

    /**
     * Recovers the propagation context from the given Control's coordinator and makes it the
     * thread's context; Unavailable is reported as InvalidControl.
     */
    public void resume( Control which ) throws InvalidControl {
	try {
	    Coordinator coord = which.get_coordinator();
	    PropagationContext ctx = coord.get_txcontext();
	    _set_context( ctx );
	} catch ( Unavailable ua ) {
	    throw new InvalidControl( "cannot resume transaction: " + ua );
	}
    }
    
    /**
     * Null both when no state record exists and when the record holds no transaction.
     */
    private PropagationContext _get_context()
    {
	TransactionState ts = (TransactionState)state.get();
	return ts == null ? null : ts.context;
    }
    
    //------------------------------------
    // hooks for request interceptors
    //------------------------------------
    
    public void sending_request( ClientRequestInfo ri, PropagationContextHolder ctx_h )
    {
	// Hands this thread's context to the interceptor for the outgoing request; the value may be
	// null.
	ctx_h.value = _get_context();
    }
    
    public void received_reply( ClientRequestInfo ri, PropagationContext ctx )
    {
	// Adopts whatever context came back, which may replace or clear the thread's transaction.
	_set_context( ctx );
    }
    
    public void received_request( ServerRequestInfo ri, PropagationContext ctx )
    {
	// The server thread takes on the caller's context before the servant runs.
	_set_context( ctx );
    }
    
    public void sending_reply( ServerRequestInfo ri, PropagationContextHolder ctx_h )
    {
	// Returns the server thread's context, possibly changed by the servant, for the reply.
	ctx_h.value = _get_context();
    }

////////////////////////////////////////////////////////////////////////////////
//
//                   Methods for `org.omg.CORBA.LocalObject`
//
////////////////////////////////////////////////////////////////////////////////

    private void illegalLocalObjectOperation() {
	// Shared by the LocalObject overrides below that reject remote-object operations.
	throw new BAD_OPERATION( "Invalid operation for locality-constrained object" );
    }

    public final Delegate _get_delegate() {
	illegalLocalObjectOperation();
	return null;
    }

    public final void _set_delegate(Delegate delegate) {
        illegalLocalObjectOperation();
    }

    public String[] _ids() {
	illegalLocalObjectOperation();
	return null;
    }
    
    public final org.omg.CORBA.Object _get_interface() {
	illegalLocalObjectOperation();
	return null;
    } 

    public final org.omg.CORBA.Object _get_interface_def() {
	throw new NO_IMPLEMENT();
    }

    public final org.omg.CORBA.Object _duplicate() {
	// No reference count is kept, so duplicating returns this same object and _release does
	// nothing.
	return this;
    }

    public final void _release() { }

    public final boolean _is_a(String id) {
	illegalLocalObjectOperation();
	return false;
    } 
  
    public final boolean _is_equivalent(org.omg.CORBA.Object obj) {
	// Equivalence is object identity only.
	return (this == obj);
    }

    public final boolean _non_existent() {
	return false;
    }

    public final int _hash(int max) {
	// Example: hashCode 10 and max 3 give 10 % 4 = 2, which lies in 0..max for a non-negative
	// hashCode.
	return hashCode() % (max + 1);
    }

    public final Request _request(String operation) { 
	illegalLocalObjectOperation();
        return null;
    }

    public final Request _create_request(Context ctx,
	String operation, NVList arg_list, NamedValue result)
    {
	illegalLocalObjectOperation();
	return null;
    }
  
    public final Request _create_request(Context ctx,
	String operation, NVList arg_list, NamedValue result,
        ExceptionList exclist, ContextList ctxlist)
    {
	illegalLocalObjectOperation();
	return null;
    }
 
    public final Policy _get_policy(int policy_type) {
	illegalLocalObjectOperation();
	return null;
    }

    public final org.omg.CORBA.Object _set_policy_override(Policy[] policies, 
							   SetOverrideType set_add) {
	illegalLocalObjectOperation();
	return null;
    }

    public final DomainManager[] _get_domain_managers() {
	illegalLocalObjectOperation();
	return null;
    }
}
