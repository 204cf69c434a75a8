package dk.allavan.corba.core;

import java.util.ArrayList;

import org.apache.log4j.Category;
import org.omg.CORBA.Any;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UnknownUserException;
import org.omg.CORBA.portable.UnknownException;
import org.omg.IOP.IOR;
import org.omg.IOP.ServiceContext;
import org.omg.PortableServer.Servant;

public abstract class ServerRequest {
	static final Category log =
		Category.getInstance (ServerRequest.class.getName());
	
	/**
	 * Reference the ORB
	 */
	dk.allavan.corba.core.ORB orb;
	
	/**
	 * Sends the reply; null when no response is expected.
	 */
	dk.allavan.corba.core.ReplyTerminator terminator;
	
	/**
	 * The profile that was selected for the current
	 * ServerRequest.
	 */
	ProfileInfo selectedProfile;
	
	/**
	 * The Request id as sent by the client.
	 */
	int request_id;
	
	/**
	 * The operation to be invoked
	 */
	String operation;
	
	/**
	 * Set once the reply has been handed to the terminator.
	 */
	boolean reply_sent = false;
	
	/**
	 * The Output stream, where parameters may be written.
	 */
	CdrOutputStream out;
	
	/**
	 * The Input stream, where parameters may be read from.
	 */
	
	CdrInputStream in;

	/*
	 * The request service context list for this server invocation
	 */
	ServiceContext[] requestSCL;

	/*
	 * The reply service context list for this server invocation
	 */
	ArrayList replySCL;

	/**
	 * The servant of the object.
	 */
	Servant servant;

	/**
	 * The corresponding POA
	 */
	dk.allavan.corba.core.POAImpl poa;

	boolean didCallPostinvoke;
		
	/**
	 * Flag set when an IDL-defined user exception happened.
	 */
	boolean userExceptionHappened;
	
	/**
	 * Interceptors
	 */
	dk.allavan.corba.b.a iManager;
	dk.allavan.corba.b.d sri;
	
	public ServerRequest (dk.allavan.corba.core.ORB orb, ReplyTerminator terminator,
												ProfileInfo selectedProfile, int request_id,
												String  operation, CdrInputStream in, ServiceContext[] requestSCL)
	{
		this.orb = orb;
		this.terminator = terminator;
		this.selectedProfile = selectedProfile;
		this.request_id = request_id;
		this.operation = operation;
		this.in = in;
		this.requestSCL = requestSCL;
		this.replySCL = new ArrayList ();
		
		in.__setORB (orb);
		iManager = orb.__getInterceptorManager ();
	}
	
	void receiveRequestServiceContexts (PolicyList policies, byte[] adapterTemplateID, byte[] objectID) throws y {
		if (iManager.haveServerInterceptors ()){
			this.sri = 
				iManager.serverCreateReceiveRequest (this,
																						 requestSCL,
																						 replySCL,
																						 policies,
																						 adapterTemplateID,
																						 objectID);
			iManager.serverReceiveRequestServiceContexts (sri);
		}		
	}


	public boolean responseExpected ()
	{
		if (terminator != null)
			return true;
		else
			return false;
	}
	
	public CdrOutputStream getOutput ()
	{
		/* may return null before the output has been created */
		return out;
	}
	
	/*
		Allocates the output stream, reserving the given number of bytes
		at the start of the buffer.
	*/
	CdrOutputStream createOutput (int reservation)
	{
		byte[] buffer = new byte[128];
		e data = new e(buffer, reservation, 0);
		out = new dk.allavan.corba.core.CdrOutputStream (data, orb, in.__getCharConverter ());
		return out;
	}
	
	/**
	 * Called by the generated skeleton code before any parameters are unmarshalled.
	 */
	public CdrInputStream preUnmarshal ()
	{
		return in;
	}
	
	public void unmarshalEx (org.omg.CORBA.SystemException e) throws y
	{throw e;}
	
	/**
	 * Called by the generated skeleton code after all parameters have been read.
	 */
	public void postUnmarshal () throws y
	{
		if (log.isDebugEnabled()) {
			log.debug ("postUnmarshal");
		}
		if (sri != null) iManager.serverReceiveRequest (sri); 
		else if (log.isDebugEnabled()) {
			log.debug ("no server request interceptor");
		}
	}
	
	/**
		Called by the skeletons to prepare the output object, that will be used
		for marshalling of the return values.
	*/
	public CdrOutputStream preMarshal () throws y
	{
		return preMarshal0();
	}
	
	public CdrOutputStream preMarshal0 () throws y
	{

		if (sri != null) iManager.serverSendReply (sri);
		
		if (servant != null) {
			servant = null;
			didCallPostinvoke = true;
			poa.__postinvoke ();
		}
		
		/* if a terminator is given, call prepareReply() there */
		if (terminator != null) {
			terminator.prepareReply (this, getReplySCL ());
		} else {
			/* used when the client didn't set responseExpected */
			createOutput (0);
		}
		
		return out;
	}
	
	void setServantAndPOA (Servant servant, dk.allavan.corba.core.POAImpl poa){
		if (sri != null) iManager.serverSetupServant (sri, servant, poa);
		this.servant = servant;
		this.poa = poa;
	}
	
	/**
	 * Returns the reply service context list as an array.
	 */
	public ServiceContext[] getReplySCL ()
	{
		ServiceContext[] replySCL = new ServiceContext[this.replySCL.size ()];
		this.replySCL.toArray (replySCL);
		return replySCL;
	}
	
	
	public void marshalEx (org.omg.CORBA.SystemException e) throws y
	{
		
		throw e;
	}
	
	public void postMarshal () throws y
	{
		try {
			if (terminator == null)
				return;
			
			terminator.sendReply (this);
		} finally {
			reply_sent = true;
		}
	}
	
	
	public void setUserException (Any exception)
	{
		try {
			if (sri != null){
				UnknownUserException uue = new UnknownUserException (exception);
				iManager.serverSendException (sri, false, uue);
			}
		} catch (SystemException sys_ex) {
			setSystemException (sys_ex);
			return;
		} catch (y forw_ex) {
			setLocationForward (forw_ex.getIor (), forw_ex.isPermanent ());
			return;
		}
		
		if (terminator == null)
			return;
		
		terminator.prepareUserException (this, getReplySCL ());
		
		try {
			exception.write_value (out);
		} catch (org.omg.CORBA.SystemException e) {
			try {
				marshalEx (e);
			} catch (y f) {
				throw new INTERNAL ();
				// Should not happen!
			}
		}
		
		userExceptionHappened = true;
	}
	
	
	
	public CdrOutputStream beginUserException ()
	{
		try {
			if (sri != null) iManager.serverSendException (sri, false, null);
		} catch (SystemException sys_ex) {
			setSystemException (sys_ex);
			return null;
		} catch (y forw_ex) {
			setLocationForward (forw_ex.getIor (), forw_ex.isPermanent ());
			return null;
		}
		
		if (terminator == null)
			return null;
		
		terminator.prepareUserException (this, getReplySCL ());
		
		userExceptionHappened = true;
		
		return out;
	}
	
	
	public boolean userExceptionHappened ()
	{
		return userExceptionHappened;
	}
	
	
	public void endUserException () 
	{
		if (terminator == null)
			return;
		
		if (!userExceptionHappened) {
			throw new INTERNAL ();
		}
		
		try {
			terminator.sendUserException (this);
		} finally {
			reply_sent = true;
		}
	}
	
	
	public void setSystemException (org.omg.CORBA.SystemException exception)
	{
		
		try {
			if (sri != null) iManager.serverSendException (sri, true, exception);
		} catch (SystemException sys_ex) {
			if (log.isDebugEnabled()) {
				log.debug ("exception in InterceptorManager", sys_ex);
			}
			return;
		} catch (y forw_ex) {
			if (log.isDebugEnabled()) {
				log.debug ("exception in IManager", forw_ex);
			}
			setLocationForward (forw_ex.getIor (), forw_ex.isPermanent ());
			return;
		}
		
		if (terminator == null) {
			return;
		}
		
		userExceptionHappened = false;
		if(!(terminator instanceof ob)) {
			
			if (this.replySCL == null)
				this.replySCL = new ArrayList();
			
			if (exception instanceof UnknownException) {
				this.replySCL.add
					( A.getServiceContextForUnknownException
						(((UnknownException)exception).originalEx, orb));
			} else {
				this.replySCL.add
					( A.getServiceContextForUnknownException (exception, orb));
			}
		}
		
		try{
			terminator.systemException (this, exception, getReplySCL ());
		} finally {
			reply_sent = true;
		}
	}
	
	
	public void setLocationForward (IOR ior, boolean permanent)
	{
		try {
			if (sri != null) iManager.serverSendLocationForward (sri, ior);
		} catch (org.omg.CORBA.SystemException sys_ex) {
			setSystemException (sys_ex);
			return;
		} catch (y forw_ex) {
			setLocationForward (forw_ex.getIor (), forw_ex.isPermanent ());
			return;
		}
		
		if (terminator == null)
			return;
		
		userExceptionHappened = false;
		try{
			terminator.forward (this, ior, permanent, getReplySCL ());
		} finally {
			reply_sent = true;
		}
	}
	
	
	public abstract void invoke ();
	
	public String getOperation ()
	{
    return operation;
	}
	
	
	public int getRequestID()
	{
    return this.request_id;
	}
	
	public boolean didCallPostinvoke ()
	{
		return didCallPostinvoke;
	}
  
}
