/*
 * Base producer that keeps per-producer send defaults, validates them, stamps message headers and
 * hands each message to the owning session. Every public send overload funnels into produce, which
 * logs and rethrows failures, and then into produce0. produce0 checks state and arguments before
 * touching the message, fills destination, delivery mode, priority, expiration, timestamp and
 * message ID, and passes the result to the session. The session reference doubles as the open
 * flag: close clears it, after which each getter, setter and send throws IllegalStateException.
 * Subclasses supply checkExplicitDestination and the default destination used by the overloads
 * that take none.
 */
package com.obnefen.eas.jms;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

import org.apache.log4j.Category;

public abstract class AbstractProducer implements MessageProducer
{
    /**
     * Send defaults start at the JMS header defaults and are used by the send overloads that take
     * no explicit mode, priority or time to live.
     */
    private int     _delivery_mode    = Message.DEFAULT_DELIVERY_MODE;
    private int     _priority         = Message.DEFAULT_PRIORITY;
    private long    _time_to_live     = Message.DEFAULT_TIME_TO_LIVE;
    private boolean _disable_message_id  = false;
    private boolean _disable_timestamp   = false;

    private static Category log = Category.getInstance(AbstractProducer.class);

    /**
     * Non-null while the producer is open; close sets it to null and isClosed tests exactly that,
     * so there is no separate closed flag.
     */
    protected JmsSession session;

    /**
     * Get the {@link JmsSession Session} that the producer was created
     * on.
     */
    public JmsSession getSession()
    {
        return session;
    }

    protected AbstractProducer(JmsSession session)
    {
        this.session = session;
    }

    public synchronized void close() throws JMSException
    {
        if(isClosed())
            return;
        // The session is told before the reference is dropped, because after the next line the
        // producer can no longer reach it; a second close returns at the isClosed check.
        session.messageProducerClosing(this);
        session=null;
    }

    boolean isClosed()
    {
        return session == null;
    }

    protected void checkIsClosed() throws JMSException
    {
        if(isClosed())
            throw new javax.jms.IllegalStateException("producer is closed");
    }

    public int getDeliveryMode() throws JMSException
    {
        checkIsClosed();
        return _delivery_mode;
    }

    public void setDeliveryMode(int delivery_mode) throws JMSException
    {
        checkIsClosed();
        checkDeliveryMode(delivery_mode);
        _delivery_mode = delivery_mode;
    }

    protected void checkDeliveryMode(int delivery_mode) throws JMSException
    {
        // Only the two JMS constants are accepted; any other int, such as 0, raises a plain
        // JMSException rather than IllegalStateException.
        if(delivery_mode!=DeliveryMode.PERSISTENT &&
            delivery_mode!=DeliveryMode.NON_PERSISTENT)
            throw new JMSException("illegal delivery mode");
    }

    public int getPriority() throws JMSException
    {
        checkIsClosed();
        return _priority;
    }

    public void setPriority(int priority) throws JMSException
    {
        checkIsClosed();
        checkPriority(priority);
        _priority = priority;
    }

    protected void checkPriority(int priority) throws JMSException
    {
        // Bounds are inclusive, so 0 and 9 pass while -1 or 10 are rejected.
        if(priority<0 || priority>9)
            throw new JMSException("priority "+priority+" is out of range [0..9]");
    }

    public long getTimeToLive() throws JMSException
    {
        checkIsClosed();
        return _time_to_live;
    }

    public void setTimeToLive(long time_to_live) throws JMSException
    {
        checkIsClosed();
        // Zero is allowed and means the message never expires (see produce0); only negative values
        // are refused.
        if(time_to_live<0)
            throw new JMSException("time to live value is out of range (negative)");
        _time_to_live = time_to_live;
    }

    public boolean getDisableMessageID() throws JMSException
    {
        checkIsClosed();
        return _disable_message_id;
    }

    public void setDisableMessageID(boolean value) throws JMSException
    {
        checkIsClosed();
        _disable_message_id = value;
    }

    public boolean getDisableMessageTimestamp() throws JMSException
    {
        checkIsClosed();
        return _disable_timestamp;
    }

    public void setDisableMessageTimestamp(boolean value) throws JMSException
    {
        checkIsClosed();
        _disable_timestamp = value;
    }

    protected void checkDestination(Destination destination) throws JMSException
    {
        JmsDestination my_destination;
        try
        {
            // A destination from another provider fails the cast and is reported as
            // IllegalStateException; a JmsDestination must also pass isValidForProduction for this
            // session's connection.
            my_destination = (JmsDestination) destination;
        }
        catch(ClassCastException e)
        {
            throw new javax.jms.IllegalStateException("foreign destination not allowed");
        }
        if(!my_destination.isValidForProduction(getSession().getConnection()))
            throw new javax.jms.IllegalStateException("destination is not valid");
    }

    protected void produce(Destination         destination,
      Message      message,
      int          delivery_mode,
      int          priority,
      long         time_to_live)
    throws JMSException
    {
        if(log.isDebugEnabled())
            log.debug("produce "+message);
        // JMSException is logged at debug level and RuntimeException at error level; both are
        // rethrown unchanged, so callers see the original exception.
        try
        {
            produce0(destination,message,delivery_mode,priority,time_to_live);
        }
        catch(JMSException e)
        {
            log.debug("cannot send",e);
            throw e;
        }
        catch(RuntimeException e)
        {
            log.error("cannot send",e);
            throw e;
        }
        if(log.isDebugEnabled())
            log.debug("produce finished");
    }


    protected void produce0(Destination        destination,
      Message      message,
      int          delivery_mode,
      int          priority,
      long         time_to_live)
    throws JMSException
    {
        // All checks run before any header is written, so a rejected send leaves the caller's
        // message untouched.
        checkIsClosed();
        checkDestination(destination);
        checkDeliveryMode(delivery_mode);
        checkPriority(priority);

        // This cast cannot fail, because checkDestination has already rejected any destination
        // that is not a JmsDestination.
        message.setJMSDestination((JmsDestination) destination);
        message.setJMSDeliveryMode(delivery_mode);
        message.setJMSPriority(priority);
        // now stays 0 until the clock is read, letting the timestamp reuse the same reading as the
        // expiration; with time_to_live 5000 read at clock 1000, expiration is 6000 and the
        // timestamp is 1000.
        long now=0;
        // A time to live of 0 gives expiration 0, the JMS value for no expiry, without reading the
        // clock.
        if(time_to_live==0)
            message.setJMSExpiration(0);
        else
        {
            now = System.currentTimeMillis();
            message.setJMSExpiration(now + time_to_live);
        }
        if(!getDisableMessageTimestamp())
        {
            if(now==0)
                now = System.currentTimeMillis();
            message.setJMSTimestamp(now);
        }
        // With IDs disabled the message keeps whatever ID it already carried, because nothing is
        // written here.
        if(!getDisableMessageID())
        {
            message.setJMSMessageID(getSession().createUniqueMessageID());
        }

        // The stamped message is passed through d.forMessage, and that result, not the caller's
        // object, is what the session receives.
        d OMessage = d.forMessage(message);

        if(log.isDebugEnabled())
            log.debug("OUT:: produce ID="+message.getJMSMessageID());
        getSession().messageFromProducer(OMessage);
    }

    /**
     * Closing on garbage collection tells the session this producer is gone; close returns at once
     * if it was already closed.
     */
    protected void finalize() throws Throwable
    {
        super.finalize();
        close();
    }

    /**
     * Overloads with an explicit destination first let the subclass accept or refuse it, then send
     * with either this producer's defaults or the given values; the default getters throw if the
     * producer is closed.
     */
    public void send(Destination destination,
      Message      message) throws JMSException
    {
        checkExplicitDestination(destination);
        produce(
          destination,
          message,
          getDeliveryMode(),
          getPriority(),
          getTimeToLive());
    }

    public void send(Destination destination,
      Message      message,
      int          delivery_mode,
      int          priority,
      long         time_to_live) throws JMSException
    {
        checkExplicitDestination(destination);
        produce(
          destination,
          message,
          delivery_mode,
          priority,
          time_to_live);
    }

    abstract void checkExplicitDestination(Destination dest)
        throws JMSException, UnsupportedOperationException;

    /**
     * Overloads without a destination send to getDestination, which this class leaves to
     * subclasses, and skip checkExplicitDestination.
     */
    public void send(Message message) throws JMSException
    {
        produce(
          getDestination(),
          message,
          getDeliveryMode(),
          getPriority(),
          getTimeToLive());
    }

    public void send(Message message,
      int          delivery_mode,
      int          priority,
      long         time_to_live) throws JMSException
    {
        produce(
          getDestination(),
          message,
          delivery_mode,
          priority,
          time_to_live);
    }


}
