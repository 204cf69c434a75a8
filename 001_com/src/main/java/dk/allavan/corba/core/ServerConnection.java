package dk.allavan.corba.core;

import java.util.Iterator;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_RESPONSE;
import org.omg.CORBA.SystemException;

public class ServerConnection extends R {

    public ServerConnection(ORB orb,
                            Q.ConnectionRef acceptorInfo,
                            h transport,
                            long connValidationInterval) {
        super(orb, acceptorInfo, transport, connValidationInterval);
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

            if (buffer.position() < 12) {
                sendCloseConnection();
                return;
            }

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

        e read_buffer = new e(new byte[12], 0, 12);

        E.get().read(transport, read_buffer, Long.MAX_VALUE, readHeader);
    }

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

    public synchronized boolean read_next_giop_message(boolean blocking) {
        throw new INTERNAL("should not happen");
    }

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
}
