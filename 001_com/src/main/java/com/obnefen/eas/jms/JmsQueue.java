/*
 * Point-to-point destination. A queue, permanent or temporary, must have a name, and this is
 * checked when it is built.
 */
package com.obnefen.eas.jms;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Queue;

/**
 * @see javax.jms.Queue
 */
public class JmsQueue extends JmsDestination implements Queue
{
    private static final long serialVersionUID = 7002L;

    public JmsQueue(String name) throws JMSException
    {
        this(name, false);
    }

    /**
     * A queue must be named, since queued messages are stored under the name.
     */
    JmsQueue(String name, boolean temporary) throws JMSException
    {
        super(name, temporary);
        // Checked after super because the superclass constructor must run first; a null or empty
        // name raises InvalidDestinationException.
        if (name == null || name.length() == 0)
        {
            throw new InvalidDestinationException("queue name missing");
        }
    }

    boolean isTopic()
    {
        return false;
    }

    public String getQueueName()
    {
        return name;
    }
}
