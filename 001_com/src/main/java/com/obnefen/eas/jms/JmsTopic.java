/*
 * Publish-and-subscribe destination. Unlike a queue, a topic's name is not checked when it is
 * built.
 */
package com.obnefen.eas.jms;

import javax.jms.Topic;

/**
 * @see javax.jms.Topic
 */
public class JmsTopic extends JmsDestination implements Topic
{
    private static final long serialVersionUID = 7004L;

    public JmsTopic(String name)
    {
        this(name, false);
    }

    JmsTopic(String name, boolean temporary)
    {
        super(name, temporary);
    }

    boolean isTopic()
    {
        return true;
    }

    public String getTopicName()
    {
        return name;
    }
}
