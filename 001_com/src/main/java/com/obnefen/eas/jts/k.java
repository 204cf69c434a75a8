/*
 * Portable interceptor that carries CosTransactions propagation contexts over calls and tags
 * exported object references with transaction policy components. On the client, send_request gets
 * the thread's context from the registered Sender and, depending on the target's OTS policy,
 * attaches it as a request service context, omits it, or rejects the call; receive_reply and its
 * variants decode the reply context and give it back to the Sender. On the server, receive_request
 * decodes the incoming context for the Receiver and send_reply encodes the Receiver's context into
 * the reply. The Sender and Receiver arrive through identify_sender and identify_receiver, and a
 * per-thread IsLocalStack pairs each two-way request with its reply so same-process calls skip
 * context handling.
 */
package com.obnefen.eas.jts;

import org.apache.log4j.Category;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.TRANSACTION_REQUIRED;
import org.omg.CORBA.TSIdentification;
import org.omg.CORBA.WrongTransaction;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CosTSInteroperation.OTSPolicyComponent;
import org.omg.CosTSInteroperation.OTSPolicyComponentHelper;
import org.omg.CosTSInteroperation.TransactionPolicyComponent;
import org.omg.CosTSInteroperation.TransactionPolicyComponentHelper;
import org.omg.CosTSPortability.Receiver;
import org.omg.CosTSPortability.Sender;
import org.omg.CosTransactions.OTSPolicy;
import org.omg.CosTransactions.OTSPolicyHelper;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.PropagationContextHelper;
import org.omg.CosTransactions.PropagationContextHolder;
import org.omg.CosTransactions.TransIdentity;
import org.omg.CosTransactions.TransactionPolicy;
import org.omg.CosTransactions.TransactionPolicyHelper;
import org.omg.CosTransactions.otid_t;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

//         TSInterceptor
public class k
    extends LocalObject
    implements TSIdentification, 
               ClientRequestInterceptor, 
               ServerRequestInterceptor,
               IORInterceptor
{
    static final Category log = Category.getInstance( k.class );

    /**
     * Set by identify_sender; while null, no context is fetched for requests, replies are ignored
     * and IsLocalStack is never pushed.
     */
    Sender sender;
    /**
     * Set by identify_receiver; while null, server-side requests and replies are left untouched.
     */
    Receiver receiver;
    ORB orb;

    /**
     * Context meaning no transaction: zero timeout, null coordinator and terminator, empty otid
     * and no parents; isNullContext recognizes it.
     */
    PropagationContext nullContext;

    // OTS policy values
    static final int ADAPTS = 3;
    /**
     * Values returned by get_transaction_policy and dispatched on in send_request's switches.
     */
    static final int FORBIDS = 2;
    static final int REQUIRES = 1;
    static final int IGNORES = 0;

    /**
     * Builds nullContext once; the Any holding false fills the implementation-specific field so
     * the context can be written out.
     */
    k( ORB orb )
    {
	this.orb = orb;
	Any any = this.orb.create_any( );
	any.insert_boolean( false );
	TransIdentity[] nc = new TransIdentity[ 0 ];
	nullContext = new PropagationContext
	    (
		0,						// timeout
		new TransIdentity( null, null, 
		    new otid_t( 0, 0, new byte[ 0 ]  ) ),	// current
		nc,						// parents
		any						// implementation-specific
	    );								
    }

    public void destroy() {
    }

    /**
     * Adds up to two tagged components to each new IOR: the value of policy type 36 under tag 26
     * and the value of policy type 56 under tag 31, each written by its helper into an
     * encapsulation. A missing first policy is skipped; a missing second policy ends the method.
     */
    public void establish_components( IORInfo info )
    {
	Policy it;

	// First the Transaction Policy ...
	try {
	    it = info.get_effective_policy( 36 );
	} catch ( INV_POLICY inv_policy ) {
	    it = null;
	}

	if ( it != null ) {
	    TransactionPolicy tp = TransactionPolicyHelper.narrow( it );
	    TransactionPolicyComponent tpc = new TransactionPolicyComponent( tp.value() );
	    
	    OutputStream os = com.obnefen.util.corba.a.create_encapsulated_output_stream();
	    TransactionPolicyComponentHelper.write( os, tpc );
	    byte[] eos = com.obnefen.util.corba.a.extract_data( os );
	    
	    info.add_ior_component
		(
		    new TaggedComponent
			(
			    26, eos
			)
		    );
	}

	// next the OTS Policy ..
	try {
	    it = info.get_effective_policy( 56 );
	} catch ( INV_POLICY inv_policy ) {
	    return;
	}

	OTSPolicy ots_pol =
	    OTSPolicyHelper.narrow( it );
	
	OTSPolicyComponent ots_comp =
	    new OTSPolicyComponent( ots_pol.value() );
	    
	OutputStream os = com.obnefen.util.corba.a.create_encapsulated_output_stream();
	OTSPolicyComponentHelper.write( os, ots_comp );
	byte[] eos = com.obnefen.util.corba.a.extract_data( os );
	    
	info.add_ior_component
	    (
		new TaggedComponent
		    (
			31, eos
		    )
		);
    }
    
    public void identify_sender( Sender s ) {
	sender = s;
    }
    
    public void identify_receiver( Receiver r ) {
	receiver = r;
    }
    
    public String name() {
	return "TransactionService support";
    }

    /**
     * Local targets are treated as ADAPTS. For remote targets the value comes from the target's
     * tag 31 component; without that component the target counts as REQUIRES if it is a
     * TransactionalObject and IGNORES otherwise.
     */
    private short get_transaction_policy( ClientRequestInfo ri, boolean isLocal )
    {
	// just treat local invocations like adapts should
	if (isLocal) {
	  return ADAPTS;
	}

	// otherwise, for remote invocations, we have to look at the policy,
	// based on what the object exported as the policy...
        TaggedComponent otsPolicyTag = null;
	try {
            otsPolicyTag = ri.get_effective_component( 31 );
	    if ( log.isDebugEnabled() )
		log.debug( "target has OTSPolicy component" );
	} catch ( BAD_PARAM bp ) {
	    // This _is_a call passes through the interceptors as well; send_request returns early for
	    // "_is_a" operations, so it carries no context.
	    if ( ri.effective_target()._is_a( "IDL:omg.org/CosTransactions/TransactionalObject:1.0" ) )
		return REQUIRES;
	    else
		return IGNORES;
	}
	
	// read the policy value from the exported component
	byte[] encap  = (byte[])otsPolicyTag.component_data;
	// The component data is an encapsulation read from offset 0 over its full length.
	InputStream ins = com.obnefen.util.corba.a.open_encapsulated_input_stream( encap, 0, encap.length, orb );
	OTSPolicyComponent otsPolicy = 
	    OTSPolicyComponentHelper.read( ins );
	return otsPolicy.opv;
    }
    
    /**
     * With no context or the null context, REQUIRES throws TRANSACTION_REQUIRED and FORBIDS,
     * ADAPTS and IGNORES send nothing; with a real context, FORBIDS throws INVALID_TRANSACTION,
     * IGNORES sends nothing, and REQUIRES or ADAPTS fall through to attach it. Example: a remote
     * target whose component says ADAPTS, called inside a transaction, receives the encoded
     * context.
     */
    public void send_request( ClientRequestInfo ri )
	throws ForwardRequest
    {
        PropagationContext outgoing = null;

	org.omg.CORBA.Object target = ri.effective_target();
	boolean isLocal = false;
	// Only ObjectImpl targets can report locality; any other target counts as remote.
	if (target instanceof ObjectImpl) {
 	    isLocal = ((ObjectImpl)target)._is_local();
	}

	// this bit only applies if the interceptor is talking to a tm
	if ( sender != null ) {
	    
	    // are we issuing a two-way operation
	    // (i.e., is this something we should remember to set a stack bit for ...)
	    if ( ri.response_expected() ) {
		// Pushed before the local early return so that receive_reply, which pops on each reply,
		// stays matched with every two-way request, local ones included.
		IsLocalStack.pushIsLocal(isLocal);
	    }

	    // for calls to objects in the same process, we don't have to
	    // do anything
             if (isLocal) {
		    return;
	    }     
	    
	    // get the transaction context ...
            PropagationContextHolder ph = new PropagationContextHolder();
	    sender.sending_request( ri.request_id(), ph );
	    outgoing = ph.value;
            // A null from the Sender becomes nullContext, so the policy check below sees a
            // non-null value.
            if ( outgoing == null )
		outgoing = nullContext;
        }
	if ( "_is_a".equals( ri.operation() ) ) {
	    // don't send a transaction for this pseudo operation.
	    if ( log.isDebugEnabled() )
		log.debug( "omitting txcontext for _is_a" );
	    return;
	}
	
	short tp = get_transaction_policy( ri, isLocal );
	if ( log.isDebugEnabled() )
	    log.debug( "OTSPolicyValue = " + tp ); 
	
	if ( outgoing == null || isNullContext( outgoing ) ) {
	    switch ( tp ) {
	    case REQUIRES:
		throw new TRANSACTION_REQUIRED(); 
		
	    case FORBIDS:
	    case ADAPTS:
	    case IGNORES:
		return;
	    };
	} else {
	    switch ( tp ) {
	    case FORBIDS:
		throw new INVALID_TRANSACTION();
		
	    case IGNORES:
		return;
	    };
	}
	    
	if ( log.isDebugEnabled() )
	    log.debug( "adding propagation context" );
	
	// true replaces any context already set on this request.
	ri.add_request_service_context( encodePropagationContext( outgoing ), true );
    }

    public void send_poll( ClientRequestInfo ri )
    {
    }
  
    
    /**
     * Pops the flag pushed by send_request first, keeping the stack balanced, then ignores local
     * calls. A missing reply context (BAD_PARAM) leaves the Sender untouched; otherwise the
     * decoded context goes to the Sender, and WrongTransaction is rethrown as INTERNAL because
     * this method declares no checked exceptions.
     */
    public void receive_reply( ClientRequestInfo ri )
    {
	if ( sender == null )
	    return;     // don't do anything if no transaction service...
	
        if (IsLocalStack.popIsLocal())
            return;
	
	ServiceContext sc;
	
	try {
	    // Id 0 is the same service context id that encodePropagationContext0 writes.
	    sc = ri.get_reply_service_context(0);
	    if ( log.isDebugEnabled() )
		log.debug( "response has tx context = " + sc );
	} catch ( BAD_PARAM bp ) {
	    if ( log.isDebugEnabled() )
		log.debug( "response has no context" );
	    return;
	}
	
	PropagationContext ctx = null;      // a NoPropagationContext
	if ( sc != null ) {
	    ctx = decodePropagationContext( sc );
	}
	try {
	    sender.received_reply( ri.request_id(), ctx, null );
	} catch ( WrongTransaction wt ) {
	    throw new INTERNAL( "WrongTransaction " + wt );
	}
    }
    
    /**
     * Exceptional replies are handled like normal ones so the stack pop and context hand-back
     * still happen.
     */
    public void receive_exception( ClientRequestInfo ri )
	throws ForwardRequest
    {
	receive_reply( ri );
    }
    
    public void receive_other( ClientRequestInfo ri )
	throws ForwardRequest
    {
	// Other reply outcomes likewise reuse receive_reply.
	receive_reply( ri );
    }
    
    public void receive_request_service_contexts( ServerRequestInfo ri )
	throws ForwardRequest
    {
    }

    public void receive_request( ServerRequestInfo ri )
	throws ForwardRequest
    {
	receive_request0( ri );
    }

    /**
     * The local flag is the one most recently pushed on this thread by send_request; an empty
     * stack, or no Sender, counts as remote. A request without a context gives the Receiver
     * nullContext, so the serving thread is reset to no transaction.
     */
    public void receive_request0( ServerRequestInfo ri )
	throws ForwardRequest
    {
	if ( log.isDebugEnabled() )
	    log.debug( "receive_request" );
	
	if ( receiver == null )
	    return;     // don't do anything if no transaction service...
	
	boolean isLocal = false; // default if no tm
	if ( sender != null )
	    isLocal = IsLocalStack.peekIsLocal();
	
	if ( isLocal ) {
	    return;
	}
	
        ServiceContext sc;
	
	try {
	    sc = ri.get_request_service_context( 0 );
	} catch ( BAD_PARAM bp ) {
	    if ( log.isDebugEnabled() )
		log.debug( "no transaction context" );

	    receiver.received_request( ri.request_id(), nullContext );
	    return;
	}
	
	PropagationContext ctx = null;
	if ( sc != null )
	    ctx  = decodePropagationContext( sc );
	
	if ( log.isDebugEnabled() )
	    log.debug( "receive_request id=" + ri.request_id() + "; ctx=" + ctx );
	
	receiver.received_request( ri.request_id(), ctx );
    }
    
    /**
     * Both coordinator and terminator must be null; nullContext meets this.
     */
    public static boolean isNullContext( PropagationContext ctx ) {
	return ( ctx.current.coord == null && ctx.current.term == null );
    }

    public void send_reply( ServerRequestInfo ri )
    {
	send_reply0( ri );
    }

    /**
     * When a Receiver is set, each non-local reply gets a context: the Receiver's if it is real,
     * otherwise the cached null encoding, so the reply never lacks one from this side.
     */
    public void send_reply0( ServerRequestInfo ri )
    {
	if ( receiver == null )
	    return;     // don't do anything if no transaction service...
	
	boolean isLocal = false; // default if no tm
	if ( sender != null )
	    isLocal = IsLocalStack.peekIsLocal();
	
	if ( isLocal )
            return;
	
        PropagationContextHolder  ph = new PropagationContextHolder();
	receiver.sending_reply( ri.request_id(), ph );
	
	if ( ph.value != null && ! isNullContext( ph.value ) ) {
	    ri.add_reply_service_context( encodePropagationContext( ph.value ), true );
	} else {
	    ri.add_reply_service_context( getNullContextEncoded(), true );
	}
    }

    /**
     * Exceptional replies reuse send_reply so the context is still returned.
     */
    public void send_exception( ServerRequestInfo ri )
	throws ForwardRequest
    {
	send_reply( ri );
    }
    
    public void send_other( ServerRequestInfo ri )
	throws ForwardRequest
    {
	// Other reply outcomes also go through send_reply.
	send_reply( ri );
    }
    
    // ----
    
    ServiceContext nullContextEncoded = null;
    
    /**
     * Encodes nullContext on first use and reuses that ServiceContext for all later replies.
     */
    ServiceContext getNullContextEncoded()
    {
	if ( nullContextEncoded == null )
	    nullContextEncoded = encodePropagationContext( nullContext );
	return nullContextEncoded;
    }
    
    /**
     * An INVALID_TRANSACTION raised while writing the context is logged and replaced by the null
     * encoding, so the request or reply still goes out.
     */
    ServiceContext encodePropagationContext( PropagationContext ctx )
    {
	try {
	    return encodePropagationContext0( ctx );
	} catch ( INVALID_TRANSACTION it ) {
	    log.warn( "encoding non-existent transaction as null" );
	    return getNullContextEncoded();
	}
    }
    
    /**
     * Writes the context into an encapsulation and wraps the bytes as service context 0.
     */
    ServiceContext encodePropagationContext0( PropagationContext ctx )
    {
	OutputStream os = com.obnefen.util.corba.a.create_encapsulated_output_stream();
	PropagationContextHelper.write( os, ctx );
	byte[] eos = com.obnefen.util.corba.a.extract_data( os );
	ServiceContext sc = new ServiceContext( 0, eos );
	return sc;
    }
    
    /**
     * Reads the whole context_data array as one encapsulation using this ORB.
     */
    PropagationContext decodePropagationContext( ServiceContext ctx )
    {
	InputStream is =
	    com.obnefen.util.corba.a.open_encapsulated_input_stream( ctx.context_data, 0, ctx.context_data.length, orb );
	return PropagationContextHelper.read( is );
    }

    // Per-thread stack of is-local flags, one entry per outstanding
    // two-way request
    static class IsLocalStack
    {
	boolean isLocal;
	IsLocalStack prev;
	
	IsLocalStack( boolean isLocal, IsLocalStack prev ) {
	    this.isLocal = isLocal;
	    this.prev  = prev;
	}
	
	/**
	 * Head of this thread's linked stack; null when the stack is empty.
	 */
	static ThreadLocal status = new ThreadLocal();
	
	static void pushIsLocal( boolean isLocal ) {
	    IsLocalStack prev = (IsLocalStack)status.get();
	    IsLocalStack curr = new IsLocalStack( isLocal, prev );
	    status.set( curr );
	}

	/**
	 * An empty stack reads as false, meaning remote.
	 */
	static boolean peekIsLocal() {
	    IsLocalStack curr = (IsLocalStack)status.get();
	    if ( curr == null )
		return false;
	    return curr.isLocal;
	}
	
	/**
	 * Returns false on an empty stack instead of failing, and otherwise unlinks the head.
	 */
	static boolean popIsLocal() {
	    IsLocalStack curr = (IsLocalStack)status.get();
	    if ( curr == null )
		return false;		  // sending was skipped
	    status.set( curr.prev );
	    return curr.isLocal;
	}
    }
}
