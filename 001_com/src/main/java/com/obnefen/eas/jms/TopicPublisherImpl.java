/*
 * Topic producer that is either bound to one topic or unbound when constructed with null.
 * Publishes without a topic use the bound one through getTopic, which fails when closed or
 * unbound. Publishes naming a topic must match the binding, and every publish overload ends in
 * produce.
 */
package com.obnefen.eas.jms;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

import org.apache.log4j.Category;

public class TopicPublisherImpl extends AbstractProducer implements TopicPublisher
{
    TopicPublisherImpl(JmsSession sess, Topic topic)
    {
        super(sess);
        this.topic = topic;
    }

    public Topic getTopic() throws JMSException
    {
        checkIsClosed();
        // An unbound publisher has no topic to report, so this throws an unchecked exception
        // rather than returning null.
        if (topic == null)
        {
            throw new UnsupportedOperationException();
        }
        return topic;
    }

    public void publish(Topic topic, Message msg, int deliveryMode, int priority, long timeToLive)
            throws JMSException
    {
        log.debug("publish");
        log.debug("publish " + msg);
        // A mismatch with the bound topic is a checked InvalidDestinationException here, whereas
        // checkExplicitDestination raises an unchecked one.
        if (this.topic != null)
        {

            if (!topic.equals(this.topic))
            {
                throw new InvalidDestinationException("wrong topic");
            }
        }
        produce(topic, msg, deliveryMode, priority, timeToLive);
    }

    public void publish(Message msg) throws JMSException
    {
        // getTopic runs first, so a closed or unbound publisher fails before anything is produced.
        publish(getTopic(), msg, getDeliveryMode(), getPriority(), getTimeToLive());
    }

    public void publish(Message msg, int deliveryMode, int priority, long timeToLive)
            throws JMSException
    {
        publish(getTopic(), msg, deliveryMode, priority, timeToLive);
    }

    public void publish(Topic topic, Message msg) throws JMSException
    {
        // The four-argument publish repeats this check, but doing it here makes a mismatch fail
        // before the default delivery settings are read.
        if (this.topic != null)
        {
            if (!topic.equals(this.topic))
            {
                throw new InvalidDestinationException("wrong topic");
            }
        }

        publish(topic, msg, getDeliveryMode(), getPriority(), getTimeToLive());
    }

    public Destination getDestination() throws JMSException
    {
        return getTopic();
    }

    void checkExplicitDestination(Destination d) throws UnsupportedOperationException,
            JMSException
    {
        if (topic != null)
        {
            if (!topic.equals(d))
            {
                throw new UnsupportedOperationException("TopicPublisher can only send to "
                        + topic.getTopicName() + " attempt to deliver explicitly to " + d);
            }
        }
    }

    Topic topic;
    private static Category log = Category.getInstance(TopicPublisherImpl.class.getName());
}
