/*
 * Queue producer that is either bound to one queue or unbound when given a null queue. Sends
 * without an explicit queue use the bound one and fail when there is none. Sends naming a queue
 * are checked against the binding, and every send overload ends in the inherited produce call.
 */
package com.obnefen.eas.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;

import org.apache.log4j.Category;

public class JmsQueueSender extends AbstractProducer implements QueueSender
{
    protected JmsQueueSender(JmsSession qs, Queue queue)
    {
        super(qs);
        this.queue = queue;
    }

    void checkExplicitDestination(Destination d) throws UnsupportedOperationException,
            JMSException
    {
        // An unbound sender accepts any destination; a bound one rejects every other, with an
        // unchecked exception naming both.
        if (queue != null)
        {
            if (!queue.equals(d))
            {
                throw new UnsupportedOperationException("QueueSender can only send to "
                        + queue.getQueueName() + " attempt to deliver explicitly to " + d);
            }
        }
    }

    public javax.jms.Queue getQueue() throws JMSException
    {
        checkIsClosed();

        // The closed check comes first, so a closed sender reports that state rather than being
        // unbound.
        if (queue == null)
        {
            throw new UnsupportedOperationException();
        }

        return queue;
    }

    public void send(Queue queue, Message msg, int deliveryMode, int priority, long timeToLive)
            throws JMSException
    {
        log.debug("send");
        log.debug("send " + msg);
        produce(queue, msg, deliveryMode, priority, timeToLive);
    }

    public void send(Message msg) throws JMSException
    {
        send(getQueue(), msg, getDeliveryMode(), getPriority(), getTimeToLive());
    }

    public void send(Message msg, int deliveryMode, int priority, long timeToLive)
            throws JMSException
    {
        send(getQueue(), msg, deliveryMode, priority, timeToLive);
    }

    public void send(javax.jms.Queue queue, Message msg) throws JMSException
    {

        // Same binding rule as checkExplicitDestination, but the exception carries no message.
        if (this.queue != null)
        {
            if (!this.queue.equals(queue))
            {
                throw new UnsupportedOperationException();
            }
        }

        send(queue, msg, getDeliveryMode(), getPriority(), getTimeToLive());
    }

    public Destination getDestination() throws JMSException
    {
        return getQueue();
    }

    Queue queue;
    private static Category log = Category
            .getInstance(JmsQueueSender.class.getName());
}
