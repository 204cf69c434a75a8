/*
 * Reads GIOP messages without a blocking reader thread: each message is read as a 12-byte header
 * and then a body whose length comes from that header, through two D handlers. After each message
 * is handled, the next 12-byte header read is scheduled. ServerConnection does this for a
 * connection built on R: it wakes the thread waiting in receive() on the request's receiveLock.
 * The nested Accepted class does the same for connections taken by a server acceptor. It checks
 * the acceptor's state, answers LocateRequests inline, runs Requests on the ORB pool, and handles
 * CloseConnection with a half-close while invocations are still running. The reply methods of
 * Accepted write the message body first and then fill in the 12 bytes reserved for the header in
 * front of it.
 */
package dk.allavan.corba.core;

import java.util.Iterator;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_RESPONSE;
import org.omg.CORBA.SystemException;
import javax.rmi.CORBA.Util;
import org.apache.log4j.Category;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.GIOP.LocateStatusType_1_2;
import org.omg.GIOP.MsgType_1_1;
import org.omg.GIOP.ReplyStatusType_1_2;
import org.omg.GIOP.TargetAddressHolder;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHelper;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.ServiceContextListHolder;
import org.omg.SendingContext.CodeBase;
import org.omg.SendingContext.RunTime;

public class ServerConnection extends R {

    public ServerConnection(ORB orb,
                            Q.ConnectionRef acceptorInfo,
                            h transport,
                            long connValidationInterval) {
        super(orb, acceptorInfo, transport, connValidationInterval);
        // The first header read is scheduled as soon as the connection is constructed.
        receiveNextMessage();
    }

    D readHeader = new HeaderReader();
    D readBody = new BodyReader();

    class HeaderReader implements D
    {
        public boolean connectionAvailable(h transport)
        {
            log.error("ReadMessageHeader.connectionAvailable should not happen");
            return false;
        }

        public void outputDone(h transport, e buffer) {
            // should not happen
            log.error("ReadMessageHeader.connectionAvailable should not happen");
        }

        public void inputAvailable(h transport, e buffer) {

            // Fewer than 12 bytes means no complete header arrived, so the connection is closed
            // rather than parsed.
            if (buffer.position() < 12) {
                sendCloseConnection();
                return;
            }

            // Rewinds to 0 so the header is parsed from its first byte. Parsing must leave the
            // position at exactly 12.
            buffer.absolutePosition(0);

            try {
                reader.extractHeader(buffer);
                if (buffer.pos != 12)
                    orb.__fatal("position must be 12");

                buffer.grow(reader.size());
            }
            catch (SystemException ex) {
                log.error("receive", ex);
                sendMessageError();
                sendCloseConnection();
                return;
            }

            if (buffer.pos != 12)
                orb.__fatal("position must be 12");

            // A header announcing a zero-length body skips the second read and goes straight to
            // body processing, so header-only messages are still handled.
            if (reader.size() != 0)
                E.get()
                .read(transport, buffer, Long.MAX_VALUE, readBody);
            else
                readBody.inputAvailable(transport, buffer);
        }

        public void connectionException(SystemException ex) {
            exception(2, ex);
        }
    }

    class BodyReader implements D
    {

        public boolean connectionAvailable(h transport)
        {
            log.error("ReadMessageBody.connectionAvailable should not happen");
            return false;
        }

        public void outputDone(h transport, e buffer) {
            // should not happen
            log.error("ReadMessageHeader.connectionAvailable should not happen");
        }

        public void inputAvailable(h transport, e buffer) {
            // Setting off and pos to 12 makes body parsing start just past the header bytes.
            buffer.off = buffer.pos = 12;
            try {
                if (reader.consumeBuffer(buffer))
                    processRequest();
                else
                    receiveNextMessage(); // continue reading
            }
            catch (SystemException ex) {
                log.error("error processing GIOP message", ex);
                sendMessageError();
                sendCloseConnection();
                return;
            }
        }

        public void connectionException(SystemException ex) {
            exception(2, ex);
        }
    }

    public void receiveNextMessage() {

        // Once closed, no further read is scheduled. Each pending request's lock is notified, so
        // its waiter in receive() wakes and re-checks the connection state.
        if (isClosed()) {
            // notify waiting threads
            for (Iterator it = pendingResponses.values().iterator(); it.hasNext(); ) {
                t request = (t) it.next();
                synchronized (request.receiveLock) {
                    request.receiveLock.notify();
                }
            }
            return;
        }

        // Each message gets a fresh 12-byte header buffer.
        e read_buffer = new e(new byte[12], 0, 12);

        E.get().read(transport, read_buffer, Long.MAX_VALUE, readHeader);
    }

    /**
     * Synchronized, so messages are processed one at a time. The next header read is scheduled
     * only after the current message is handled.
     */
    synchronized void processRequest() {
        t request = process_message();
        if (request != null)
            synchronized (request.receiveLock) {
                if (log.isDebugEnabled())
                    log.debug("notifying " + request.request_id);
                request.receiveLock.notify();
            }

        receiveNextMessage();
    }

    /**
     * Reading here is driven by readHeader and readBody, so this polling entry point is not
     * supported.
     */
    public synchronized boolean read_next_giop_message(boolean blocking) {
        throw new INTERNAL("should not happen");
    }

    /**
     * Blocking mode waits on receiveLock with no limit. Non-blocking mode waits against the
     * policy's request timeout, measured from entry. For example, with a 5000 ms timeout and 3000
     * ms elapsed it waits 2000 ms. Once nothing remains, it sets a NO_RESPONSE exception and loops
     * again. The method only returns true; failures surface as exceptions. Interrupts just restart
     * the loop.
     */
    public boolean receive(t request, boolean blocking) throws x {

        long timeout = 0;
        long begin = 0;

        if (!blocking) {
            timeout = request.policies.getRequestTimeout();
            begin = System.currentTimeMillis();
        }

        // wait until the message is ready
        synchronized (request.receiveLock) {

            for (; ;) {
                // check if something went wrong
                if (state != 0)
                    throw new x(exception, CompletionStatus.COMPLETED_MAYBE);

                // return once the request no longer expects a result
                if (!request.isExpectingResult())
                    return true;

                try {
                    // wait on request lock
                    if (blocking) {
                        if (log.isDebugEnabled())
                            log.debug("waiting(b) for " + request.request_id);
                        request.receiveLock.wait();
                    }
                    else {
                        if (log.isDebugEnabled())
                            log.debug("waiting(nb) for " + request.request_id);
                        long remaining = timeout - (System.currentTimeMillis() - begin);

                        if (remaining > 0)
                            request.receiveLock.wait(remaining);
                        else
                            request.setSystemException(new NO_RESPONSE("timeout while waiting for response", 0, CompletionStatus.COMPLETED_MAYBE));
                    }
                }
                catch (InterruptedException e) {
                }
                finally
                {
                    if (log.isDebugEnabled())
                        log.debug("woke up " + request.request_id);
                }
            }
        }


    }

    /**
     * A connection accepted by a server acceptor whose transport reads through the selector: each
     * message is read without a waiting thread, and requests are served on the ORB pool.
     */
    static class Accepted extends BaseConnection {

    	/**
    	 * These constants are compared both with the acceptor's state (through getAcceptorState)
    	 * and with this connection's own conn_state.
    	 */
    	static Category log = Category.getInstance(Accepted.class.getName());
    	static final int STATE_HOLDING = 0;
    	static final int STATE_ACTIVE = 1;
    	static final int STATE_CLOSING = 2;	
    	static final int STATE_ERROR = 3;
    	static final int STATE_CLOSED = 4;

    	AbstractAcceptor acceptor;
    	h transport;
    	ORB orb;
    	V reader;
    	CharConverter converter = null;
    	boolean clientDidSendRuntimeContext = false;

    	volatile int conn_state;
    	/**
    	 * Changed only under synchronized(Accepted.this) but read without the lock, as in
    	 * sendCloseConnection.
    	 */
    	volatile int invocations = 0; // # of active invocations
    	/**
    	 * Stays -1 until the first message is processed; sendCloseConnection treats -1 like GIOP
    	 * 1.2 and sends the message.
    	 */
    	int giop_minor = -1;
    	org.omg.SendingContext.CodeBase clientsSendingContextRuntime;
    	ServiceContext serverSendingContext;
    	/**
    	 * While true, getCharConverter picks a new converter from the request's service contexts.
    	 * It is cleared once the first request is invoked.
    	 */
    	boolean firstMessage = true;
    	private int receive_timeout;
    	String name;

    	Accepted(AbstractAcceptor acc, h transport) {
    		this.orb = acc.getORB();
    		acceptor = acc;
    		this.transport = transport;
    		reader = new V(orb);
    		conn_state = STATE_ACTIVE;
    		name = "GIOPConnection[NIO] " + this.transport.toString();
    		// Defaults to 2 * 60 * 1000 = 120000 ms and is passed to every header and body read.
    		receive_timeout = orb.__getIntProperty("server.timeout", 2 * 60 * 1000);
    		// Registering here lets the acceptor's closeConnections reach this connection; close()
    		// unregisters it.
    		acc.registerConnection(this);
    	}

    	int getAcceptorState() {
    		return acceptor.getState();
    	}

    	public void run() {
    		try {
    			receive();
    		} catch (ThreadDeath e) {
    			throw e;
    		} catch (Throwable ex) {
    			log.error("unhandled", ex);
    		}
    	}

    	/**
    	 * Closes the underlying transport and unregister from the acceptor.
    	 * 
    	 */
    	void close() {
    		// conn_state is set before unregistering and closing, so a second call returns at
    		// once.
    		if ((conn_state == STATE_CLOSED)) return;
    		conn_state = STATE_CLOSED;
    		acceptor.unregisterConnection(this);
    		transport.close();
    	}

	
    	D readHeader = new D() {

    		public boolean connectionAvailable(h transport) {
    			log.error("ReadMessageHeader.connectionAvailable should not happen");
    			return false;
    		}

    		public void outputDone(h transport, e buffer) {
    			log.error("ReadMessageHeader.connectionAvailable should not happen");
    		}
		
    		public void inputAvailable(h transport, e buffer) {
    			if (buffer.position() < 12) {
    				sendCloseConnection();
    				return;
    			}
    			// The parse must stop at byte 12, leaving the rest of the buffer for the body.
    			buffer.absolutePosition(0); //rewind the buffer
    			try {
    				reader.extractHeader(buffer);
    				if (buffer.pos != 12) orb.__fatal("position must be 12");
    				// the tail of the buffer contains data that belong to the body
    				buffer.grow(reader.size());
    			} 
    			catch (SystemException ex) {
    				log.error("receive", ex);
    				sendMessageError();
    				sendCloseConnection();
    				return;
    			}			
    			// read the body into the buffer starting at index 12
    			if (buffer.pos != 12) orb.__fatal("position must be 12");
    			if (reader.size() != 0) {
    				E.get().read(transport, buffer, receive_timeout, readBody);
    			} else {
    				readBody.inputAvailable(transport, buffer);
    			}
    		}
		
    		// A transport failure while waiting for a header closes without a MessageError, unlike
    		// the body handler.
    		public void connectionException(SystemException ex) {
    			sendCloseConnection();
    		}
    	};

    	D readBody = new D() {
		
    		public boolean connectionAvailable(h transport) {
    			log.error("ReadMessageBody.connectionAvailable should not happen");
    			return false;
    		}
		
    		public void outputDone(h transport, e buffer) {
    			log.error("ReadMessageHeader.connectionAvailable should not happen");			
    		}

    		public void inputAvailable(h transport, e buffer) {
    			buffer.off = 12;
    			buffer.pos = 12;
    			try {
    				if (reader.consumeBuffer(buffer)) {
    					processRequest();
    				} else {
    					// consumeBuffer returned false, so a fresh 12-byte header read is
    					// scheduled.
    					receive();
    				}
    			} catch (SystemException ex) {
    				sendMessageError();
    				sendCloseConnection();
    			}
    		}
		
    		public void connectionException(SystemException ex) {
    			sendMessageError();
    			sendCloseConnection();
    		}
    	};
	

    	@SuppressWarnings("fallthrough")
    	void processRequest() {
    		// Once the acceptor is closed, no message is dispatched and the connection is closed.
    		if (getAcceptorState() == STATE_CLOSED) {
    			sendCloseConnection();
    			return;
    		}

    		if (reader.giop_minor > giop_minor) {
    			// keep track of the highest GIOP minor version received from the
    			// client; replies are written with it
    			giop_minor = reader.giop_minor;
    		}
    		boolean start_thread = false;

    		// A Request goes to the pool only while the acceptor is active; otherwise it is
    		// dropped and reading continues. A Reply or LocateReply from a client is a protocol
    		// error. A LocateRequest is answered on this thread. A Fragment throws INTERNAL.
    		// Message types not listed just continue reading.
    		switch (reader.type.value()) {
    		case MsgType_1_1._Request:
    			if (getAcceptorState() == STATE_ACTIVE) {
    				start_thread = true;
    			} else {
    				if (log.isDebugEnabled())
    					log.debug("IGNORING REQUEST");

    			}
    			break;
    		case MsgType_1_1._Reply:
    		case MsgType_1_1._LocateReply:
    			sendMessageError();
    			sendCloseConnection();
    			return;
    		case MsgType_1_1._LocateRequest:
    			if (getAcceptorState() == STATE_ACTIVE) {
    				executeLocateRequest(reader);
    			}
    			break;
    		case MsgType_1_1._CloseConnection:
    		case MsgType_1_1._MessageError:
    			int current_minor = reader.giop_minor;
    			if (log.isDebugEnabled())
    				log.debug("server received CloseConnection message");

    			// Invocations are still in the orb - we have to wait before closing
    			// the socket.

    			if (invocations != 0) {
    				if (log.isDebugEnabled())
    					log.debug("message invocation still active -- performing half-close");
    				// Half-close: the pool thread whose invocation brings the count back to 0
    				// sends CloseConnection later, in its finally block.
    				conn_state = STATE_CLOSING;
    				transport.shutdownInput();				
    				return;
    			}

    			try {
    				if (log.isDebugEnabled())
    					log.debug("closing socket");
    				close();
    			} catch (Exception e) {
    				log.debug("ignoring exception", e);
    			} finally {
    				conn_state = STATE_CLOSED;
    			}
    			return;

    		case MsgType_1_1._Fragment:
    			throw new INTERNAL();
    		}
    		// For a Request the next read is scheduled by the pool task's finally block, not here.
    		// Requests on one connection are therefore invoked one after another.
    		if (start_thread) {

    			orb.__run(new Z() {

    				public void run() {
    					String name = Thread.currentThread().getName();
    					boolean activeInvocation = false;
    					try {
    						Thread.currentThread().setName(Accepted.this.name);
    						// If the acceptor is closed while holding, waitWhileState throws
    						// INTERNAL. Either way, the finally block still schedules the next
    						// read.
    						if (getAcceptorState() == STATE_HOLDING) {
    							if (log.isDebugEnabled()) {
    								log.debug("HOLDING BACK REQUEST");
    							}
    							acceptor.waitWhileState(STATE_HOLDING);							
    							if (getAcceptorState() != STATE_ACTIVE) {
    								return;
    							}	
    						}
    						ServerRequest request = constructServerInvocation(reader);						
    						// A malformed header yields null; nothing is counted, and the finally
    						// block resumes reading.
    						if (request == null) return;
    						acceptor.incrementActiveInvocations();
    						// The flag makes sure the decrements in finally only run after the
    						// increments have happened.
    						activeInvocation = true;
    						synchronized (Accepted.this) {
    							invocations++;
    						}
    						firstMessage = false;
    						request.invoke();
    					} finally {
    						if (activeInvocation) {
    							acceptor.decrementActiveInvocations();
    							synchronized (Accepted.this) {
    								invocations--;
    							}
    						}
    						try {
    							// The last finished invocation on a connection marked closing
    							// completes the half-close started earlier.
    							if (invocations == 0 && conn_state == STATE_CLOSING) {
    								log.debug("FINAL HALF-CLOSE");
    								sendCloseConnection();
    							}
    						} finally {
    							receive();
    							Thread.currentThread().setName(name);
    						}
    					}

    				}
    			});
    		} else {
    			receive();
    		}
    	}

    	/**
    	 * Schedules reading of the next message header.
    	 */
    	@SuppressWarnings("fallthrough")
    	public void receive() {
    		byte[] data = new byte[12]; 
    		e buffer = new e(data, 0, 12);
    		E.get().read(transport, buffer, receive_timeout, readHeader);
    	}

    	void executeLocateRequest(V reader) {
    		// Callers check the acceptor state before calling, so this only repeats that check.
    		int status = getAcceptorState();
    		if (status != STATE_ACTIVE) {
    			throw new INTERNAL();
    		}

    		TargetAddressHolder target = new TargetAddressHolder();

    		int request_id;
    		try {
    			request_id = reader.readLocateRequest(target);
    			// 0 is KeyAddr
    			if (target.value.discriminator() != 0) {
    				throw new NO_IMPLEMENT("Cannot handle non-keyaddr targets");
    			}
    		} catch (SystemException ex) {
    			log.error("localteRequest", ex);
    			throw ex;
    		}

    		if (log.isDebugEnabled())
    			log.debug("terminator::locateReply");

    		ProfileInfo info = new ProfileInfo();
    		info.minor = reader.giop_minor;
    		info.major = reader.giop_major;

    		// The reply body is written after 12 reserved bytes. Its size is taken, then the
    		// header is written into the reserved space in front, and the whole buffer is sent
    		// from position 0.
    		byte[] temp = new byte[128];
    		e buffer = new e(temp, 12, 0);
		
    		CdrOutputStream out = new CdrOutputStream(buffer, orb, 
    				getCharConverter(null, info.major, info.minor));
		
    		U writer = new U(orb, out, info);
		
    		// always answers OBJECT_HERE
    		writer.writeLocateReply(request_id, LocateStatusType_1_2.OBJECT_HERE);
    		int size = buffer.position();
    		buffer.offset(-12);
    		buffer.pos = buffer.off;
    		try {
    			writer.writeMessageHeader(MsgType_1_1.LocateReply, false, size);
    		} catch (SystemException ex) {
    			log.error("cannot write message header", ex);
    			return;
    		}				
    		buffer.pos = 0;
    		transport.send(buffer, true);
    	}

    	ServerRequest constructServerInvocation(V reader) {
    		int status = getAcceptorState();

    		if (status != STATE_ACTIVE) {
    			throw new INTERNAL();
    		}

    		BooleanHolder response_expected = new BooleanHolder();
    		StringHolder operation = new StringHolder();
    		ServiceContextListHolder service_context_list = new ServiceContextListHolder();
    		TargetAddressHolder target = new TargetAddressHolder();

    		// A header that cannot be read yields null instead of throwing. A non-KeyAddr target
    		// also yields null, because the INTERNAL thrown inside the try is caught.
    		int request_id;
    		try {
    			request_id = reader.readRequestHeader(response_expected, target, operation, service_context_list);
    			// 0 is KeyAddr
    			if (target.value.discriminator() != 0) {
    				throw new INTERNAL("Cannot handle non-keyaddr targets");
    			}
    		} catch (SystemException ex) {
    			log.error("constructServerInvocation", ex);
    			return null;
    		}		
    		ProfileInfo info = new ProfileInfo();
    		info.major = reader.giop_major;
    		info.minor = reader.giop_minor;
    		info.key = target.value.object_key();

    		CdrInputStream in = reader.input();

    		in.__setCharConverter(getCharConverter(service_context_list.value, info.major, info.minor));
    		in.__setSendingContextRuntime(getSendingContextRuntime(operation.value, service_context_list.value));

    		// When no response is expected, null replaces this connection as the reply target
    		// passed to createServerInvocation.
    		boolean response_required = response_expected.value;
    		return acceptor.getAdapter().createServerInvocation(response_required ? this : null, 
    				info, request_id, operation.value,
    				in, service_context_list.value);
    	}

    	CodeBase getSendingContextRuntime(String operation, ServiceContext[] list) {
    		// The lookup repeats on each request until the client supplies a runtime; after that
    		// the cached value is reused.
    		if (clientsSendingContextRuntime == null) {
    			clientsSendingContextRuntime = A.getSendingContextRuntime(list, orb);
    			clientDidSendRuntimeContext = clientsSendingContextRuntime != null;
    		}
    		return clientsSendingContextRuntime;
    	}

    	CharConverter getCharConverter(ServiceContext[] list, int major, int minor) {
    		if (firstMessage) {
    			converter = CharConverter.getConverter(list, major, minor);
    		}
    		return converter;
    	}

    	/**
    	 * Sends a header-only message with size 0. Nothing is sent before a message of GIOP 1.2 or
    	 * later has been seen, including while giop_minor is still -1.
    	 */
    	private void sendMessageError() {
    		if (log.isDebugEnabled())
    			log.debug("terminator::sendMessageError");
    		// MessageError messages should only be sent if the version in use
    		// supports it
    		if (giop_minor >= 2) {
    			byte[] temp = new byte[12];
    			e buffer = new e(temp, 0, 0);
    			CdrOutputStream out = new CdrOutputStream(buffer, orb, null);
    			ProfileInfo info = new ProfileInfo();
    			info.major = 1;
    			info.minor = giop_minor;
    			U writer = new U(orb, out, info);
    			writer.writeMessageHeader(MsgType_1_1.MessageError, false, 0);
    			buffer.off = 0;
    			buffer.pos = 0;
    			transport.send(buffer, true);			
    		}
    	}

    	final void sendCloseConnection() {
    		if (log.isDebugEnabled())
    			log.debug("terminator::sendCloseConnection");

    		// While replies are still pending only the read direction is closed.
    		// The variable 'invocations' keeps track of the active invocations.

    		if (invocations != 0) {
    			log.debug("cannot close while invocations are active");
    			// if there are active invocations, close input (read direction)
    			conn_state = STATE_CLOSING;
    			try {
    				transport.shutdownInput();
    			} catch (UnsupportedOperationException ex) {
    				log.error("cannot shut down input on " + transport);
    			}
    			return;
    		}

    		// no CloseConnection message for GIOP 1.0 and 1.1
    		if (giop_minor >= 2 || giop_minor == -1) {
    			log.debug("sending CloseConnection message");
    			try {
    				byte[] temp = new byte[12];
    				e buffer = new e(temp, 0, 0);
    				CdrOutputStream out = new CdrOutputStream(buffer, orb, null);
    				ProfileInfo info = new ProfileInfo();
    				info.major = 1;
    				info.minor = giop_minor;
    				U writer = new U(orb, out, info);
    				writer.writeMessageHeader(MsgType_1_1.CloseConnection, false, 0);
    				buffer.off = 0;
    				buffer.pos = 0;
    				transport.send(buffer, true);
    			} catch (Exception ex) {
    				if (log.isDebugEnabled()) {
    					log.debug("failed to send CloseConnection messagge", ex);
    				}
    			}
    		} else {
    			log.debug("GIOP 1." + giop_minor + " -- skip CloseConnection message");
    		}
    		close();
    	}

    	/**
    	 * The reply header goes into the output stream created with 12 bytes reserved. A failure
    	 * writing it is passed to orb.__fatal.
    	 */
    	private void prepareReply(ServerRequest request, ServiceContext[] ctx, ReplyStatusType_1_2 status) {
    		if (log.isDebugEnabled())
    			log.debug("terminator::prepareReply");
		
    		// reserve 12 bytes for the message header
    		CdrOutputStream out = request.createOutput(12);
		
    		U writer = new U(orb, out, request.selectedProfile);

    		try {
    			ctx = addRuntimeContext(ctx);
    			writer.writeReplyHeader(request.request_id, status, ctx);
    		} catch (SystemException ex) {
    			orb.__fatal(ex);
    		}
    	}

    	/**
    	 * Adds the server's SendingContext runtime at most once per client runtime received,
    	 * because the flag is cleared on first use. If an id-6 context is already present, the
    	 * list is left as is. For example, two contexts without id 6 become a new array of three,
    	 * with the server context last.
    	 */
    	private ServiceContext[] addRuntimeContext(ServiceContext[] list) {
    		if (!clientDidSendRuntimeContext) {
    			return list;
    		}

    		clientDidSendRuntimeContext = false;

    		if (list == null) {
    			list = new ServiceContext[0];
    		}

    		for (int i = 0; i < list.length; i++) {
    			// 6 is SendingContextRunTime
    			if (list[i].context_id == 6) {
    				// ctx is already provided
    				return list;
    			}
    		}

    		ServiceContext element = getServerCallingContextRuntime();

    		if (element == null) {
    			return list;
    		} else {
    			ServiceContext[] ret = new ServiceContext[list.length + 1];
    			System.arraycopy(list, 0, ret, 0, list.length);
    			ret[list.length] = element;
    			return ret;
    		}
    	}

    	/**
    	 * Built once and cached. It is null when there is no runtime code base, or when
    	 * _get_delegate throws BAD_OPERATION. The encoding is an endian marker followed by the
    	 * runtime object reference.
    	 */
    	protected ServiceContext getServerCallingContextRuntime() {
    		if (serverSendingContext != null) {
    			return serverSendingContext;
    		}
    		RunTime rt = Util.createValueHandler().getRunTimeCodeBase();
    		if (rt == null) {
    			return null;
    		}
    		try {
    			if (rt instanceof ObjectImpl) {
    				((ObjectImpl) rt)._get_delegate();
    			}
    		} catch (BAD_OPERATION ex) {
    			// Local object (which means that SendingContext runtime is not relevant
    			// for this sub-stream)
    			return null;
    		}
    		e buf = new e(128);
    		CdrOutputStream out = new CdrOutputStream(buf, orb, null);
    		out.__writeEndian();
    		out.write_Object(rt);
    		// 6 is SendingContextRunTime
    		serverSendingContext = new ServiceContext(6, out.__getByteArray());
    		return serverSendingContext;
    	}

    	public void prepareReply(ServerRequest request, ServiceContext[] ctx) {
    		prepareReply(request, ctx, ReplyStatusType_1_2.NO_EXCEPTION);
    	}

    	public void sendReply(ServerRequest request) {
    		if (log.isDebugEnabled())
    			log.debug("terminator::sendReply");
    		// Writes the header with the size of the body already in request.out, back-filling the
    		// reserved 12 bytes, and sends from position 0. It is shared by user exception, system
    		// exception and forward replies.
    		CdrOutputStream out = request.out;
    		U writer = new U(orb, out, request.selectedProfile);		
    		e buffer = out.buf;
    		int size = buffer.position();
    		buffer.offset(-12);
    		buffer.pos = buffer.off;
    		try {
    			writer.writeMessageHeader(MsgType_1_1.Reply, false, size);
    		} catch (SystemException ex) {
    			log.error("cannot write message header", ex);
    			return;
    		}
    		buffer.pos = 0;
    		transport.send(buffer, true);
    	}

    	public void prepareUserException(ServerRequest request, ServiceContext[] ctx) {
    		if (log.isDebugEnabled())
    			log.debug("terminator::prepareUserException");
    		prepareReply(request, ctx, ReplyStatusType_1_2.USER_EXCEPTION);
    	}

    	public void sendUserException(ServerRequest request) {
    		if (log.isDebugEnabled())
    			log.debug("terminator::sendUserException");
    		sendReply(request);
    	}

    	public void systemException(ServerRequest request, SystemException ex, ServiceContext[] ctx) {
    		if (log.isDebugEnabled())
    			log.debug("terminator::systemException", ex);
    		// The exception is marshalled after the SYSTEM_EXCEPTION header; a marshalling failure
    		// goes to orb.__fatal.
    		prepareReply(request, ctx, ReplyStatusType_1_2.SYSTEM_EXCEPTION);
    		try {
    			A.marshalSystemException(request.out, ex);
    		} catch (SystemException ex2) {
    			orb.__fatal(ex2);
    		}
    		sendReply(request);
    	}

    	public void forward(ServerRequest request, IOR ior, boolean permanent, ServiceContext[] ctx) {
    		if (log.isDebugEnabled())
    			log.debug("terminator::forward");
    		// permanent selects LOCATION_FORWARD_PERM; otherwise LOCATION_FORWARD is used, with
    		// the IOR as the reply body.
    		prepareReply(request, ctx, permanent ? ReplyStatusType_1_2.LOCATION_FORWARD_PERM : ReplyStatusType_1_2.LOCATION_FORWARD);
    		IORHelper.write(request.out, ior);
    		sendReply(request);
    	}

    	public String toString() {
    		return getClass().getName() + "::" + transport;
    	}
    }
}
