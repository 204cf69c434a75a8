/*
 * Wraps one connected TCP socket, providing chunked send, blocking, non-blocking and timed
 * receive, input half-close and state queries. The streams and channel are captured at
 * construction. close nulls the socket, which toString and the isClosed, isInputClosed and
 * isOutputClosed methods read as closed; checkOpen reports the stack recorded by close when a
 * receive finds the socket gone. Receives fill the caller's buffer from its current position, and
 * the socket timeout cached in timeout stands in for blocking or non-blocking mode on the stream
 * path.
 */
package dk.allavan.corba.a;

import dk.allavan.corba.core.A;
import dk.allavan.corba.core.e;
import dk.allavan.corba.core.h;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Category;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.TRANSIENT;

public class IiopConnection extends h {
    private static final Category log = Category.getInstance(IiopConnection.class.getName());
    /**
     * Last SO_TIMEOUT applied. It starts at 0, matching a new socket's default of no timeout, so
     * the first setSoTimeout(0) makes no socket call.
     */
    int timeout;
    private Socket socket;
    InputStream  in;
    OutputStream out;
    String toString;
    /**
     * Stack captured by close and logged by checkOpen to show where the socket was closed.
     */
    Throwable    closeTrace;
    /**
     * Null when the socket was not created from a channel; receive then always takes the stream
     * path.
     */
    SelectableChannel channel;
    String name;
    
    public String protocol() {
        return "IIOP";
    }

    protected IiopConnection(Socket s) {
        if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
            log.debug("establish " + protocol() +" Socket: " + A.socketName(s));
        socket = s;
        
        try {
            in = s.getInputStream();
            out = s.getOutputStream();
            channel = s.getChannel();
        } catch(IOException x) {
            log.error("<init>", x);
            throw A.systemException(new COMM_FAILURE());
        }
        
        toString = A.socketName(s);
    }
    
    /**
     * Only touches the socket when the value changes. After close the socket is null, and the
     * resulting NullPointerException is raised as COMM_FAILURE.
     */
    public void setSoTimeout(int tmo) {
        if(timeout != tmo) {
            timeout = tmo;
            try {
                socket.setSoTimeout(tmo);
            } catch(SocketException s) {
                throw A.systemException(new COMM_FAILURE());
            } catch (NullPointerException ne){
                throw A.systemException(new COMM_FAILURE());
            }
        }
    }
    
    /**
     * Non-blocking is emulated by a 1 ms read timeout; blocking is timeout 0.
     */
    protected void setBlock(boolean block) {
        if(block)
            setSoTimeout(0);
        else
            setSoTimeout(1);
    }
    
    public void close() {
        // Recorded even when the socket is already closed, so a repeated close overwrites the
        // earlier trace.
        closeTrace = new Exception("CLOSE TRACE");

        if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
            log.debug("closing Socket: " + toString);
        if(socket == null)
            return;
        try {
           socket.close();
            in = null;
        } catch(IOException x) {
        } finally {
            socket = null;
            in = null;
        }
    }

    /**
     * Does nothing when already closed; a failed half-close is raised as COMM_FAILURE.
     */
    public void shutdownInput() {
        if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
            log.debug("closing input of " + toString());
        try {
            if(socket != null)
                socket.shutdownInput();
        } catch(IOException x) {
            log.warn("error in half-close", x);
            throw new COMM_FAILURE("cannot shut down input");
        }
    }
    
    public SelectableChannel getChannel() {
        return channel;
    }

    /**
     * Non-blocking with a channel: each read of at most 1024 bytes runs with the channel in
     * non-blocking mode and returns as soon as a read yields 0, leaving the buffer partly filled.
     * Otherwise the stream is read under the mode's timeout. On both paths end of stream is raised
     * as COMM_FAILURE. Example: 3000 bytes remaining, all available, are read as 1024, 1024 and
     * 952.
     */
    public void receive(e buf, boolean block) {
        if(!block && getChannel() != null) {
            // NIO read
            while(buf.hasRemaining()) {
                SocketChannel chan=(SocketChannel)getChannel();
                int start = buf.absolutePosition();
                long avail_bytes = buf.remaining();
                if(avail_bytes>1024)
                    avail_bytes=1024;
                // Wraps the buffer's own array at its current position, so the channel writes
                // straight into it and advance then moves the position past the new bytes.
                ByteBuffer B = ByteBuffer.wrap( buf.array(), start, (int)avail_bytes);
                try {
                    chan.configureBlocking(false);
                    int n = chan.read( B);
                    if(n<0) {
                        log.debug("error in receive "+this+" (received end of file)");
                        throw new COMM_FAILURE("end-of-file", 1162826497,
                                               CompletionStatus.COMPLETED_MAYBE);
                    }

                    if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
                        log.debug(new StringBuffer().append(protocol()).append(" RECEIVE/ALL ").append(n).append("/").append(buf.remaining()).append(": ").append(toString()).append(" \n").append(dk.allavan.corba.core.a.printArray(buf.array(), start, n)).toString());
                    // nothing available right now
                    if(n==0)
                        return;
                    buf.advance(n);
                } catch(InterruptedIOException x) {
                    // thrown when a socket-read times out or is interrupted
                    if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
                        log.debug("read timeout/interrupt", x);
                    if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
                        log.debug(new StringBuffer().append(protocol()).append(" RECEIVE/TO ").append(toString()).append(" \n").append(dk.allavan.corba.core.a.printArray(buf.array(), start, x.bytesTransferred)).toString());
                    // The partial count is kept and the loop reads again.
                    buf.advance(x.bytesTransferred);
                } catch(IOException x) {
                    if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
                        log.debug(new StringBuffer().append("read error on ").append(A.socketName(socket)).append("[block=").append(block).append("; pos=").append(buf.absolutePosition()).append("; bytes_after_pos=").append(buf.remaining()).append("]").toString(), x);
                    throw new COMM_FAILURE(1162826497, CompletionStatus.COMPLETED_MAYBE);
                } finally {
                    try {
                        // Blocking mode is restored after every read because the stream path and
                        // send use the socket's streams, which Java refuses to use while the
                        // channel is non-blocking.
                        chan.configureBlocking(true);
                    } catch(IOException x) {
                        log.error("failed to configure to blocking-mode");
                    }
                }
            }
            // buffer filled
            return;
        } else {
            // No NIO - so use conventional methods.
            setBlock(block);
            while(buf.hasRemaining()) {
                try {
                    int avail_bytes = buf.remaining();
                    if(avail_bytes>1024)
                        avail_bytes=1024;
                    int start = buf.absolutePosition();
                    // read returns -1 at end of stream; any result of 0 or below is treated as a
                    // failure.
                    int n = in.read(buf.array(), start, avail_bytes);
                    if(n <= 0) {
                        if(log.isDebugEnabled()) {
                            log.debug("error in receive "+this+" (bytes returned="+n+")");
                            log.debug("block "+block+" pos="+buf.absolutePosition()+" bytes_after_pos="+buf.remaining());
                        }
                        throw A.systemException(new COMM_FAILURE(1162826497, CompletionStatus.COMPLETED_MAYBE));
                    }
                    if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
                        log.debug(new StringBuffer().append(protocol()).append(" RECEIVE ").append(toString()).append(" \n").append(dk.allavan.corba.core.a.printArray(buf.array(), start, n)).toString());
                    
                    buf.advance(n);
                } catch(InterruptedIOException x) {
                    // thrown when a socket-read times out or is interrupted;
                    // a non-blocking read stops here
                    if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
                        log.debug("read timeout/interrupt", x);
                    buf.advance(x.bytesTransferred);
                    // In blocking mode the loop keeps reading after counting the partial bytes.
                    if(!block) {
                        return;
                    }
                } catch(IOException x) {
                    if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
                        log.debug(new StringBuffer().append("read error on ").append(A.socketName(socket)).append("[block=").append(block).append("; pos=").append(buf.absolutePosition()).append("; bytes_after_pos=").append(buf.remaining()).append("]").toString(), x);
                    COMM_FAILURE e = new COMM_FAILURE(1162826497, CompletionStatus.COMPLETED_MAYBE);
                    e.initCause(x);
                    throw e;
                } finally {
                    // Runs after every read attempt, so a close from another thread is logged,
                    // though the loop is not stopped.
                    checkOpen();
                }
            }
            return;
        }
    }
    
    /**
     * A timeout in milliseconds; 0 means a blocking receive and negative values are rejected. Each
     * read asks for all remaining bytes, and the first timeout returns with the buffer possibly
     * unfilled, so callers must check what remains. The timeout stays set until a later setBlock
     * or setSoTimeout changes it.
     */
    public void receive_timeout(e buf, int tmo) {
        if(tmo<0)
            throw new INTERNAL();
        if(tmo==0) {
            receive(buf, true);
            return;
        }
        
        setSoTimeout(tmo);
        
        while(buf.hasRemaining()) {
            try {
                int start, n = in.read(buf.array(), start=buf.absolutePosition(), buf.remaining());
                if(n <= 0) {
                    if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
                        log.debug(new StringBuffer().append("read error on ").append(A.socketName(socket)).append(" premature end ").toString(), new Exception("trace"));
                    throw A.systemException(new COMM_FAILURE());
                }
                
                if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
                    log.debug(new StringBuffer().append(protocol()).append(" RECEIVE ").append(toString()).append(" \n").append(dk.allavan.corba.core.a.printArray(buf.array(), start, n)).toString());
                
                buf.advance(n);
            } catch(InterruptedIOException x) {
                if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
                    log.debug("read timeout/interrupt", x);
                buf.advance(x.bytesTransferred);
                return;
            } catch(IOException x) {
                if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
                    log.debug(new StringBuffer().append("read error on ").append(A.socketName(socket)).append("[block=").append(false).append("; pos=").append(buf.absolutePosition()).append("; bytes_after_pos=").append(buf.remaining()).append("]").toString(), x);
                throw A.systemException(new COMM_FAILURE());
            } finally {
                checkOpen();
            }
        }
    }
    
    /**
     * Synchronized so concurrent senders' chunks do not interleave. Writes at most 4096 bytes per
     * call and flushes after each, e.g. 10000 bytes go as 4096, 4096 and 1808. Sending on a closed
     * connection, or an IOException while writing, is raised as a failure reported as not
     * completed.
     */
    public synchronized void send(e buf, boolean block) {
        if(socket == null)
            throw new COMM_FAILURE("connection closed: " + toString(), 0, CompletionStatus.COMPLETED_NO);
        setBlock(block);
        while(buf.remaining() > 0) {
            byte[] data = buf.array();
            int start = buf.absolutePosition();
            int avail_bytes = buf.remaining();
            if(avail_bytes > 4096)
                avail_bytes = 4096;
            if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
                log.debug(new StringBuffer().append(protocol()).append(" SEND ").append(toString()).append("\n").append(dk.allavan.corba.core.a.printArray(data, start, avail_bytes)).toString());
            try {
                out.write(data, start, avail_bytes);
                buf.advance(avail_bytes);
            } catch(InterruptedIOException x) {
                // thrown when the socket operation times out or is interrupted
                buf.advance(x.bytesTransferred);
            } catch(IOException x) {
                log.debug("failure in send -- peer closed connection?");
                throw new TRANSIENT("cannot send - peer closed connection", 0, CompletionStatus.COMPLETED_NO);
            } catch(NullPointerException n) {
                log.error("receive", n);
                throw A.systemException(new COMM_FAILURE());
            } finally {
                if(out != null) {
                    try {
                        out.flush();
                    } catch(IOException io) {}
                }
            }
        }
    }

    /**
     * Combines the socket name captured at construction with the current open or closed state.
     */
    public String toString() {
        return toString + (socket == null ? "(closed)" : "(open)");
    }
    
    /**
     * Only logs when the socket has been closed; it never throws.
     */
    void checkOpen() {
        if(socket == null) {
            log.error(
"\n**********************\n"+
"* SEND THIS TO maintainer@vendor.example \n"+
"**********************\n"+
"* SOCKET IS CLOSED",
                new Throwable("USE TRACE"));
            if(closeTrace != null)
                log.error("CLOSED AT", closeTrace);
            else
                log.error("dont know where it was closed");
        }
    }
    
    /**
     * Counts as closed when close() nulled the socket or when the socket itself reports closed.
     */
    public boolean isClosed() {
        return socket == null || socket.isClosed();
    }
    
    public boolean isInputClosed() {
        return socket == null || socket.isInputShutdown();
    }
   
    public boolean isOutputClosed() {
        return socket == null || socket.isOutputShutdown();
    }
}
