package com.obnefen.eas.jms;

import javax.jms.JMSException;

/**
 * The subscription of the one receiver a queue may have at a time.
 */
class QueueSubscription extends Subscription
{
    QueueSubscription(String clientID, String name, JmsQueue queue, String selector)
            throws JMSException
    {
        setClientID(clientID);
        setName(name);
        setDestination(queue);
        setSelector(selector);
    }

    JmsQueue getQueue()
    {
        return (JmsQueue) getDestination();
    }
}
