/*
 * Topic consumer that records its topic and the no-local and durable flags given at creation.
 */
package com.obnefen.eas.jms;

import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public class TopicSubscriberImpl extends ob implements TopicSubscriber
{
    JmsTopic topic;
    boolean noLocal;
    boolean durable;

    /**
     * Internal access without the closed check that getTopic applies.
     */
    JmsDestination getDestination()
    {
        return topic;
    }

    public Topic getTopic() throws javax.jms.IllegalStateException
    {
        checkIsClosed();
        return topic;
    }

    public boolean getNoLocal() throws javax.jms.IllegalStateException
    {
        // As with getTopic, a closed subscriber answers with IllegalStateException, here built
        // directly with a message.
        if (isClosed())
        {
            throw new javax.jms.IllegalStateException("consumer is closed");
        }
        return noLocal;
    }

    public boolean getDurable() throws javax.jms.IllegalStateException
    {
        if (isClosed())
        {
            throw new javax.jms.IllegalStateException("consumer is closed");
        }
        return durable;
    }

    /**
     * The URI and selector go to the base consumer; the topic and flags are kept here.
     */
    TopicSubscriberImpl(JmsTopic aTopic, String aUri, String aMessageSelector, boolean aNoLocal,
            boolean aDurable)
    {
        super(aUri, aMessageSelector);
        topic = aTopic;
        noLocal = aNoLocal;
        durable = aDurable;
    }

}
