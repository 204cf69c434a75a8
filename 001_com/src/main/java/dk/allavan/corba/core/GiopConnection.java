/*
 * Serves one accepted transport on the server side. receive() reads each GIOP message as a 12-byte
 * header followed by a body sized from that header, then dispatches it by type. A Request becomes
 * a ServerRequest from the acceptor's adapter, with this connection as terminator when a reply is
 * wanted; LocateRequests are answered inline; Reply and LocateReply get MessageError and
 * CloseConnection. Replies are built with 12 bytes reserved, and the header is back-patched once
 * the body size is known. The read loop and the reply path share the invocations count and
 * conn_state, so closing waits for running requests.
 */
package dk.allavan.corba.core;

import org.apache.log4j.Category;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.SystemException;
import org.omg.GIOP.LocateStatusType_1_2;
import org.omg.GIOP.MsgType_1_1;
import org.omg.GIOP.ReplyStatusType_1_2;
import org.omg.GIOP.TargetAddressHolder;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHelper;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.ServiceContextListHolder;
import org.omg.SendingContext.CodeBase;

class GiopConnection extends BaseConnection implements com.obnefen.util.h {
	
	/* the logger for this class */
	Category log = Category.getInstance(GiopConnection.class.getName());
	
	/**
	 * Values of conn_state: receive() only loops while ACTIVE, CLOSING marks a half-close waiting
	 * for running invocations, and close() sets CLOSED.
	 */
	static final int STATE_HOLDING = 0;
	static final int STATE_ACTIVE  = 1;
	static final int STATE_CLOSING = 2;
	static final int STATE_ERROR   = 3;
	static final int STATE_CLOSED  = 4;
	
	private AbstractAcceptor acceptor;
	h transport;
	ORB orb;
	V reader; /* for reading */
	CharConverter converter = null;
	int conn_state;
	/**
	 * Number of requests being invoked from this connection; changed only inside
	 * synchronized(this) and checked before any close.
	 */
	int invocations = 0;
	/**
	 * Highest GIOP minor version seen in an incoming header, or -1 before the first; it decides
	 * whether MessageError and CloseConnection are sent.
	 */
	int giop_minor = -1;
	String name;
	CodeBase sendingContextRuntime;
	/**
	 * True until the first request is invoked; while true, getCharConverter and
	 * getSendingContextRuntime recompute their cached values, afterwards they return the cache.
	 */
	boolean firstMessage = true;
	private int receive_timeout;
	
	GiopConnection (AbstractAcceptor acceptor, h acceptSocket) {
		
		orb = acceptor.getORB();
		
		this.acceptor = acceptor;
		this.transport = acceptSocket;
		this.reader = new V(orb);
		this.conn_state = STATE_ACTIVE;
		this.name = "GIOPConnection[SYNC] " + this.transport.toString();
		// Read from the ORB property "server.timeout", 120000 when unset, and passed to every
		// transport read.
		receive_timeout = orb.__getIntProperty("server.timeout",120000);
		
		acceptor.registerConnection(this);
	}
	
	/**
	 * Idempotent: a second call finds STATE_CLOSED and returns without unregistering or closing
	 * the transport again.
	 */
	void close ()
	{
		if (conn_state == STATE_CLOSED)
			return;
		conn_state = STATE_CLOSED;
		
		acceptor.unregisterConnection (this);
		transport.close ();
	}
	
	int getAcceptorState ()
	{
		return acceptor.getState ();
	}
	
	/**
	 * Runs receive() with the connection name as thread name and restores the old name after;
	 * ThreadDeath is rethrown, any other throwable is only logged.
	 */
	public void run ()
	{
		String oldName = Thread.currentThread().getName ();
		Thread.currentThread().setName(name);
		try {
			receive ();
		} catch (ThreadDeath d) {
			/* let ThreadDeath propagate */
			throw d;
		} catch (Throwable t) {
			log.error ("unhandled", t);
		} finally {
			Thread.currentThread().setName(oldName);
		}
	}
	
	/**
	 * Loops until it closes the connection or invokes one Request; LocateRequests, dropped
	 * Requests and unreadable request headers go round again.
	 */
	public void receive ()
	{
		while (true) {
			if (conn_state != STATE_ACTIVE) {
				log.error ("receive() while state is not active");
				return;
			}
			
			/* phase 1: read the complete message */
			boolean done = false;
			
			while (!done) {
				
				// Each message starts with a fresh 12-byte buffer holding just the GIOP header.
				e data = new e (new byte[12], 0, 12);
				try {
					transport.receive_timeout(data, receive_timeout);
				} catch (COMM_FAILURE e) {
					sendCloseConnection ();
					return;
				}
				// If the buffer still reports remaining space after the header read, the
				// connection is closed instead of decoding the header.
				if (data.hasRemaining ()) {
					sendCloseConnection ();
					return;
				}
				data.absolutePosition (0);
				
				/* decode the header */
				try {
					
					reader.extractHeader (data);
					
					if (data.pos != 12)
						orb.__fatal ("position must be 12");
					// Decoding must leave the position at 12; the buffer then grows by the body
					// size from the header, so the next read fills the body.
					data.grow (reader.size ());
				} catch (SystemException e) {
					log.error ("receive", e);
					sendMessageError ();
					sendCloseConnection ();
					return;
				}
				if (data.pos != 12)
					orb.__fatal ("position must be 12");
				
				/* read the contents of the GIOP message */
				if (reader.size () != 0 ) {
					transport.receive_timeout(data, receive_timeout);
					data.off = data.pos = 12;
				}
				
		   /* wait while the acceptor is holding */
		    switch (getAcceptorState ()) {
		      // Acceptor state 0 holds incoming work: the thread blocks in waitWhileState(0)
		      // before the message is consumed.
		      case 0:
						if (log.isDebugEnabled()) {
			      		log.debug ("HOLDING BACK REQUEST");
				  	}
		    			acceptor.waitWhileState (0);
		    			break;
		    }

				try {
					// A false result repeats the inner loop, reading another header and body
					// before any dispatch.
					done = reader.consumeBuffer (data);
				} catch (SystemException e){
					sendMessageError ();
					sendCloseConnection ();
					return;
				}
				
			}
			
			// Checked only after a complete message is read; acceptor state 4 ends the connection.
			if (getAcceptorState () == 4) {
				/* acceptor no longer takes data, close the connection */
				sendCloseConnection ();
				return;
			}

			
			/* load the request */
			if (reader.giop_minor > this.giop_minor) {
				this.giop_minor = reader.giop_minor;
			}
			
			ServerRequest request = null;
			
			
  		/* dispatch request according to message type */
			switch (reader.type.value ()) {

				/* 18.4.1: inbound messages */
				case  MsgType_1_1._Request:
					// Requests are built only while the acceptor is in state 1; otherwise request
					// stays null and the message is dropped.
					switch (getAcceptorState()) {
						case 1:
							request = constructServerInvocation (reader);
							break;
						default:
							if (log.isDebugEnabled()) {
						 		log.debug ("IGNORING REQUEST");
						  }
					}
					break;
				case MsgType_1_1._LocateRequest:
					switch (getAcceptorState()) {
						case 1:
							executeLocateRequest (reader);
							break;
					}
					// Unlike a Request, a LocateRequest never ends the call; the loop reads the
					// next message.
					continue;
				case MsgType_1_1._CloseConnection:
				case MsgType_1_1._MessageError:
				{
					if (log.isDebugEnabled()) {
						log.debug ("server received CloseConnection message");
					}
					
					/* check if we were creating an invocation */
					if (invocations != 0) {
						if (log.isDebugEnabled()) {
				      log.debug ("message invocation still active -- performing half-close");
	          }
						conn_state = STATE_CLOSING;
						
						try {
							transport.shutdownInput ();
						} catch (Exception e) {
							log.debug ("error during shutdownInput", e);
						}
					} else {
						try {
							if (log.isDebugEnabled()) {
					      log.debug ("closing socket");
		          }
							close ();
						} catch (Exception e) {
							log.debug ("ignoring exception", e);
						} finally {
							conn_state = STATE_CLOSED;
						}
					}
					return;
				}
				
				
				/* 18.4.2: outbound messages */
				case MsgType_1_1._Reply: /* shouldn't happen */
					sendMessageError ();
					sendCloseConnection ();
					return;
				case MsgType_1_1._LocateReply: /* shouldn't happen */
					sendMessageError ();
					sendCloseConnection ();
					return;
				case MsgType_1_1._Fragment: /* shouldn't happen */
					// Escapes receive() as INTERNAL; run() logs it.
					throw new INTERNAL ();
				default:
					/* null branch */
			}
			
			/* complete request */
			if (request != null) {
		    // invOK records that the counter was raised, so the finally block decrements only what
		    // was incremented, for example when incrementActiveInvocations itself throws.
		    boolean invOK = false;
		    
		    /* count the outstanding invocation */
		    try {
		      acceptor.incrementActiveInvocations();
		      synchronized (this) {
		      	this.invocations++;
		      	invOK = true;
		      }
		      orb.__run(this);
		      // Cleared before invoke so the converter and sending context fixed by the first
		      // request stay cached for all later ones.
		      firstMessage = false;
		      request.invoke();
		    } finally {
		      
		      if (invOK) {
						acceptor.decrementActiveInvocations();
						synchronized (this) {
				    	this.invocations--;
				    }
		      }
		      // Completes a half-close begun while this invocation ran: the last one to finish
		      // sends CloseConnection and closes.
		      if (this.invocations == 0 && this.conn_state == STATE_CLOSING) {
		      	/* finish half-close */
		      	if (log.isDebugEnabled ()) {
		      		log.debug ("FINAL HALF-CLOSE");
		      	}
						sendCloseConnection ();
		      }
		    }
		    
				// After one request has been invoked, receive() returns rather than reading more.
				return;
				
			}
		/* receive next message */
		}
	}
	
	/**
	 * Answers a key-address LocateRequest with OBJECT_HERE; other target kinds raise NO_IMPLEMENT,
	 * which is logged and rethrown.
	 */
	void executeLocateRequest (V reader)
	{
		if (getAcceptorState () != 1) throw new INTERNAL ();
		
		int request_id;
		TargetAddressHolder requestTarget = new TargetAddressHolder ();
		
		try {
			request_id = reader.readLocateRequest (requestTarget);
			if (requestTarget.value.discriminator() != 0)
				throw new NO_IMPLEMENT ("Cannot handle non-keyaddr targets");
			
		} catch (SystemException e) {
			log.error ("localteRequest", e);
			throw e;
		}

		if (log.isDebugEnabled()) {
	      log.debug ("terminator::locateReply");
		}

		/* send the response  */
		ProfileInfo header = new ProfileInfo ();
		header.minor = reader.giop_minor;
		header.major = reader.giop_major;
		
		byte[] buffer = new byte[128];
		// Writing starts at 12 in the 128-byte buffer, leaving room for the header written last.
		e data = new e(buffer, 12, 0);
		
		CdrOutputStream out = new CdrOutputStream (data, orb, getCharConverter (null, header.major, header.minor));
		
		U writer = new U (orb, out, header);
		writer.writeLocateReply (request_id, LocateStatusType_1_2.OBJECT_HERE);
		
		// The body's end position becomes its size, then the buffer moves back 12 bytes so
		// writeMessageHeader fills the reserved gap.
		int size = data.position () ;
		data.offset (-12);
		data.pos = data.off;
		
		try {
			writer.writeMessageHeader (MsgType_1_1.LocateReply, false, size);
		} catch (SystemException e) {
			log.error ("cannot write message header", e);
			return;
		}
		
		data.pos = 0;
		
		transport.send (data, true);
		
	}
	
	/**
	 * Returns null, which receive() treats as nothing to invoke, when the request header cannot be
	 * read or names a non-key target.
	 */
	ServerRequest constructServerInvocation (V reader)
	{
		if (getAcceptorState () != 1) throw new INTERNAL ();
		
		int request_id;
		BooleanHolder responseExpected = new BooleanHolder ();
		StringHolder operation = new StringHolder ();
		ServiceContextListHolder requestSCL = new ServiceContextListHolder ();
		TargetAddressHolder requestTarget = new TargetAddressHolder ();
		
		try {
			request_id = reader.readRequestHeader (responseExpected, requestTarget, operation, requestSCL);
			if (requestTarget.value.discriminator() != 0)
				throw new INTERNAL ("Cannot handle non-keyaddr targets");
			
		} catch (SystemException e) {
			log.error ("constructServerInvocation", e);
			return null;
		}
		
		/* Allocate the profile struct according to request */
		ProfileInfo profile = new ProfileInfo ();
		profile.major = reader.giop_major;
		profile.minor = reader.giop_minor;
		profile.key = requestTarget.value.object_key();

		/* Construct an Input object from data of reader */
		CdrInputStream in = reader.input ();
		in.__setCharConverter (getCharConverter (requestSCL.value, profile.major, profile.minor));
		in.__setSendingContextRuntime (getSendingContextRuntime (requestSCL.value));

		// When the client expects no response the terminator is null, so the ServerRequest sends
		// no reply.
		ServerRequest invocation = acceptor.getAdapter ().createServerInvocation (responseExpected.value ? this : null, profile, request_id, operation.value, in, requestSCL.value);

		/* return ServerRequest */
		return invocation;
	}
	
	CodeBase getSendingContextRuntime (ServiceContext[] scl) {
		if (firstMessage) {
			sendingContextRuntime = A.getSendingContextRuntime (scl, orb);
		}
		return sendingContextRuntime;
	}
	
	CharConverter getCharConverter (ServiceContext[] scl, int major, int minor) {
		if (firstMessage) {
			converter = CharConverter.getConverter (scl, major, minor);
		}
		return converter;
	}
	
	private void sendMessageError () {
		if (log.isDebugEnabled()) {
      log.debug ("terminator::sendMessageError");
		}
		/* MessageError is only sent for GIOP 1.2 and later */
		if (this.giop_minor >= 2) {
			byte[] buffer = new byte[12];
			e data = new e(buffer, 0, 0);
			CdrOutputStream out = new CdrOutputStream (data, orb, null);
			ProfileInfo header = new ProfileInfo ();
			header.major = 1;
			header.minor = giop_minor;
			U writer = new U (orb, out, header);
			writer.writeMessageHeader (MsgType_1_1.MessageError, false, 0);
			
			data.off = data.pos = 0;
			transport.send (data, true);
		}
	}
	
	private void sendCloseConnection () {
		if (log.isDebugEnabled()) {
	    log.debug ("terminator::sendCloseConnection");
		}
		// While invocations are active nothing is sent or closed; input is half-closed and the
		// last ending invocation in receive() finishes.
		if (invocations != 0) {
			log.debug ("cannot close while invocations are active");
			conn_state = STATE_CLOSING;
			
			try {
				transport.shutdownInput ();
			} catch (Exception e) {
				log.debug ("error during shutdownInput", e);
			}

			return;
		}
		
		/* CloseConnection is skipped for known GIOP versions below 1.2 */
		if (giop_minor >= 2 || giop_minor == -1) {
			log.debug ("sending CloseConnection message");
			
			try {
				byte[] buffer = new byte[12];
				e data = new e(buffer, 0, 0);
				CdrOutputStream out = new CdrOutputStream (data, orb, null);
				ProfileInfo header = new ProfileInfo ();
				header.major = 1;
				header.minor = giop_minor;
				U writer = new U (orb, out, header);
				writer.writeMessageHeader (MsgType_1_1.CloseConnection, false, 0);
				
				data.off = data.pos = 0;
				transport.send (data, true);
				
			} catch (Exception e) {
				if (log.isDebugEnabled ()) {
			  	log.debug ("failed to send CloseConnection messagge", e);
				}
			}
			
		} else {
			log.debug ("GIOP 1." + giop_minor + " -- skip CloseConnection message");
		}
		
		close ();
	}
	
	/**
	 * Shared by the reply paths: creates the request's output with 12 bytes reserved for the
	 * header and writes the reply header with the given status; a failure goes to orb.__fatal.
	 */
	private void prepareReply (ServerRequest request, ServiceContext[] scl, ReplyStatusType_1_2 type) {
		if (log.isDebugEnabled()) {
      log.debug ("terminator::prepareReply");
		}
		/* Allocate the output buffer */
		CdrOutputStream out = request.createOutput (12);
		
		U writer = new U (orb, out, request.selectedProfile);
		
		/* Write reply headers */
		try {
			writer.writeReplyHeader (request.request_id, type, scl);
		} catch (SystemException e) {
			orb.__fatal (e);
		}
		
	}
	
	public void prepareReply (ServerRequest request, ServiceContext[] scl){
		prepareReply (request, scl, ReplyStatusType_1_2.NO_EXCEPTION);
		return;
	}
	

	/**
	 * Needs request.out from a prepare step; back-patches the header with the body size and sends
	 * the whole buffer, or logs and sends nothing if the header cannot be written.
	 */
	public void sendReply (ServerRequest request)
	{
		if (log.isDebugEnabled()) {
	    log.debug ("terminator::sendReply");
		}
		
		/* load the output */
		CdrOutputStream out = request.out;
		U writer = new U (orb, out, request.selectedProfile);
		
		/* move back to the space reserved for the message header */
		e data = out.buf;
		int size = data.position ();
		data.offset (-12);
		data.pos = data.off;
		
		/* write header */
		try {
			writer.writeMessageHeader (MsgType_1_1.Reply, false, size);
		} catch (SystemException e) {
			log.error ("cannot write message header", e);
			return;
		}
		
		/* send it out over the transport */
		data.pos = 0;
		
		transport.send (data, true);
		
	}
	
	public void prepareUserException (ServerRequest request, ServiceContext[] scl)
	{
		if (log.isDebugEnabled()) {
	    log.debug ("terminator::prepareUserException");
		}
		prepareReply (request, scl, ReplyStatusType_1_2.USER_EXCEPTION);
	}
	
	/**
	 * Sends whatever exception body the caller marshalled after prepareUserException wrote the
	 * header.
	 */
	public void sendUserException (ServerRequest request)
	{
		if (log.isDebugEnabled()) {
	    log.debug ("terminator::sendUserException");
		}
		sendReply (request);
	}
	
	/**
	 * Prepares a SYSTEM_EXCEPTION reply, marshals exc after its header, and sends it in one call.
	 */
	public void systemException (ServerRequest request, SystemException exc, ServiceContext[] scl)
	{
		if (log.isDebugEnabled()) {
	    log.debug ("terminator::systemException", exc);
		}
		prepareReply (request, scl, ReplyStatusType_1_2.SYSTEM_EXCEPTION);
		/* marshal the exception in the output buffer */
		try {
			A.marshalSystemException (request.out, exc);
		} catch (SystemException e) {
			orb.__fatal (e);
		}
		
		sendReply (request);
	}
	
	/**
	 * Same prepare, write, send order, with the forwarding IOR as body and LOCATION_FORWARD_PERM
	 * when perm is true.
	 */
	public void forward (ServerRequest request, IOR ior, boolean perm, ServiceContext[] scl)
	{
		if (log.isDebugEnabled()) {
	    log.debug ("terminator::forward");
		}
		prepareReply (request, scl, perm ? ReplyStatusType_1_2.LOCATION_FORWARD_PERM : ReplyStatusType_1_2.LOCATION_FORWARD);

		IORHelper.write (request.out, ior);
		
		sendReply (request);
	}
	
	
}
