/*
 * Buffers the wire messages delivered for one consumer and hands them out in arrival order, either
 * synchronously through receive or to a MessageListener. enqueueMessage appends and wakes waiters.
 * nextMessage, the only place messages leave the queue, waits on this object's monitor until the
 * consumer is started and has a message, and skips expired ones. With a listener set,
 * setMessageListener, startConsumption and finishedMessageBatch register this consumer as pending
 * with the connection, and consumeMessages drains the queue to the listener. Each handed-out
 * message gets an acknowledge target that passes acknowledge to the session and refuses once the
 * consumer is closed.
 */
package com.obnefen.eas.jms;

import java.util.LinkedList;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

import org.apache.log4j.Category;

/**
 * Shared part of queue receivers and topic subscribers: a local queue of delivered wire messages
 * that is drained either by receive or, when a listener is set, by the connection's consumer
 * thread.
 */
public abstract class ob extends g implements MessageConsumer
{
    private static Category log = Category.getInstance(ob.class.getName());

    /**
     * Starts as the URI given to the constructor; setName may replace it.
     */
    String name;
    String messageSelector;
    JmsSession session;
    /**
     * consumeMessages reads it once per message, so clearing it stops dispatch before the next
     * message.
     */
    MessageListener listener;

    /**
     * Guarded by this object's monitor: every add, remove and emptiness check happens while
     * holding it.
     */
    LinkedList incoming = new LinkedList();
    boolean closed = false;
    /**
     * While false, messages are held but handed neither to receive nor to a listener;
     * startConsumption and stopConsumption toggle it.
     */
    boolean started = false;

    ob(String uri, String messageSelector)
    {
        this.name = uri;
        this.messageSelector = messageSelector;
    }

    abstract JmsDestination getDestination();

    void setSession(JmsSession session)
    {
        this.session = session;
    }

    String getName()
    {
        return name;
    }

    void setName(String name)
    {
        this.name = name;
    }

    boolean isClosed()
    {
        return closed;
    }

    void checkIsClosed() throws javax.jms.IllegalStateException
    {
        if (closed)
        {
            throw new javax.jms.IllegalStateException("consumer is closed");
        }
    }

    public String getMessageSelector() throws JMSException
    {
        checkIsClosed();
        return messageSelector;
    }

    public MessageListener getMessageListener() throws JMSException
    {
        checkIsClosed();
        return listener;
    }

    /**
     * A listener puts the session into listening mode; messages that are already waiting are
     * handed to it at once when the connection runs.
     */
    public void setMessageListener(MessageListener listener) throws JMSException
    {
        checkIsClosed();
        // Sets session mode 2 while a listener is set and 0 when it is cleared. receive0 switches
        // to 1 only for the length of one call and then restores whatever was set here.
        session.setConsumptionMode(listener == null ? 0 : 2);
        this.listener = listener;
        if (listener != null)
        {
            boolean waiting;
            synchronized (this)
            {
                // Only the emptiness check holds the lock; the connection is called outside it. If
                // the consumer is not started yet, startConsumption schedules the waiting messages
                // later.
                waiting = !incoming.isEmpty();
            }
            if (waiting && started)
            {
                session.getConnection().addPendingConsumer(this);
            }
        }
    }

    //
    // Delivery from the connection
    //

    synchronized void enqueueMessage(d message)
    {
        // notifyAll wakes any receive blocked in nextMessage. Listener delivery is not scheduled
        // here; finishedMessageBatch does that once per batch.
        incoming.addLast(message);
        notifyAll();
    }

    void finishedMessageBatch(c connection) throws JMSException
    {
        if (listener != null && started)
        {
            connection.addPendingConsumer(this);
        }
    }

    synchronized void startConsumption()
    {
        // notifyAll lets blocked receivers recheck now that started is true. A scheduling failure
        // is only logged, since this method declares no exception.
        started = true;
        notifyAll();
        if (listener != null && !incoming.isEmpty())
        {
            try
            {
                session.getConnection().addPendingConsumer(this);
            }
            catch (JMSException ex)
            {
                log.warn("cannot schedule waiting messages", ex);
            }
        }
    }

    synchronized void stopConsumption()
    {
        // Waiters are not woken: a blocked receive keeps waiting and keeps the queue intact until
        // the consumer is started again.
        started = false;
    }

    /**
     * Takes the next message, waiting at most timeout milliseconds (0 waits for ever, a negative
     * value does not wait). Expired messages are skipped. Returns null on timeout or close.
     */
    synchronized d nextMessage(long timeout)
    {
        // end is used only for a positive timeout, and the remaining time is recomputed after
        // every wakeup. With timeout 500 started at time T, the call returns by about T+500
        // however often it is woken.
        long end = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
        while (true)
        {
            if (closed)
            {
                return null;
            }
            // A stopped consumer keeps its messages, so even with messages queued a receive waits,
            // or returns null at once for a negative timeout.
            if (started && !incoming.isEmpty())
            {
                d m = (d) incoming.removeFirst();
                // An expired message is removed and dropped without being returned, and the loop
                // retries at once against the same deadline.
                if (m.isExpired(System.currentTimeMillis()))
                {
                    log.debug("dropping expired " + m);
                    continue;
                }
                return m;
            }
            if (timeout < 0)
            {
                return null;
            }
            try
            {
                if (timeout == 0)
                {
                    // Woken by enqueueMessage, startConsumption or close, which all call
                    // notifyAll.
                    wait();
                }
                else
                {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0)
                    {
                        return null;
                    }
                    wait(left);
                }
            }
            catch (InterruptedException ex)
            {
                // The caller sees the same null as for a timeout; catching InterruptedException
                // clears the thread's interrupt flag.
                return null;
            }
        }
    }

    f createAcknowledgeTarget()
    {
        return new f() {
            // closed is checked when acknowledge is called, not when the message was received, so
            // a message received before close cannot be acknowledged after it.
            public void acknowledge(e m) throws JMSException
            {
                if (closed)
                {
                    throw new javax.jms.IllegalStateException("consumer is closed");
                }
                session.acknowledge(m);
            }

            public g getConsumer()
            {
                return ob.this;
            }
        };
    }

    /**
     * A synchronous receive is consumed as it is handed over. The session may not have listeners
     * at the same time.
     */
    Message receive0(long timeout) throws JMSException
    {
        checkIsClosed();
        if (listener != null)
        {
            throw new javax.jms.IllegalStateException("consumer has a message listener");
        }
        // The previous mode is saved and restored in finally, so a timeout, a null result or an
        // exception still puts the session back.
        int mode = session.getConsumptionMode();
        session.setConsumptionMode(1);
        try
        {
            d wire = nextMessage(timeout);
            if (wire == null)
            {
                return null;
            }
            e m = wire.toMessage();
            m.setAcknowledgeTarget(createAcknowledgeTarget());
            // Reached only for a message that is actually returned; a null result skips
            // onConsumption.
            session.onConsumption(m);
            return m;
        }
        finally
        {
            session.setConsumptionMode(mode);
        }
    }

    public Message receive() throws JMSException
    {
        return receive0(0);
    }

    /**
     * A negative timeout goes through unchanged and so behaves like receiveNoWait.
     */
    public Message receive(long timeout) throws JMSException
    {
        // a timeout of zero means wait for ever, as for receive()
        return receive0(timeout);
    }

    public Message receiveNoWait() throws JMSException
    {
        // -1 makes nextMessage return at once instead of waiting.
        return receive0(-1);
    }

    /**
     * Hands every waiting message to the listener, one at a time under the session lock, since a
     * session is single-threaded.
     */
    void consumeMessages() throws JMSException
    {
        while (true)
        {
            // The field is read once into l, so a concurrent setMessageListener(null) cannot null
            // it during a dispatch; a message already taken still goes to l.
            MessageListener l = listener;
            if (l == null || closed)
            {
                return;
            }
            // Does not wait: the loop ends as soon as the queue is empty, the consumer is stopped
            // or it is closed.
            d wire = nextMessage(-1);
            if (wire == null)
            {
                return;
            }
            e m;
            try
            {
                m = wire.toMessage();
            }
            catch (JMSException ex)
            {
                log.error("unpacking JMSWireMessage - discarded", ex);
                // A message that cannot be unpacked is lost; the loop moves on to the next one.
                continue;
            }
            m.setAcknowledgeTarget(createAcknowledgeTarget());
            synchronized (session)
            {
                session.beforeConsumption(m);
                try
                {
                    // A RuntimeException from the listener is logged and afterConsumption still
                    // runs. A JMSException from beforeConsumption or afterConsumption ends the
                    // loop and propagates.
                    l.onMessage(m);
                }
                catch (RuntimeException ex)
                {
                    log.error("exception during message dispatch", ex);
                }
                session.afterConsumption(m);
            }
        }
    }

    public void close() throws JMSException
    {
        synchronized (this)
        {
            // Only the first close goes on. notifyAll makes any blocked receive see closed and
            // return null.
            if (closed)
            {
                return;
            }
            closed = true;
            notifyAll();
        }
        listener = null;
        // The session is told only after closed is set, so by then nextMessage hands out no
        // further messages from this consumer.
        session.messageConsumerClosing(this);
    }
}
