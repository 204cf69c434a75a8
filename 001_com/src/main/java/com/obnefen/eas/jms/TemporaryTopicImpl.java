/*
 * Temporary topic linked to its creating connection; consumption is allowed only on that
 * connection and production only while it is connected.
 */
package com.obnefen.eas.jms;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.TemporaryTopic;

/**
 * @see javax.jms.TemporaryTopic
 */

public class TemporaryTopicImpl extends JmsTopic implements TemporaryTopic, Eb
{
    private static final long serialVersionUID = 7005L;

    public TemporaryTopicImpl(c connection) throws JMSException
    {
        super(connection.createUniqueTopicName(), true);
        this.connection = connection;
    }

    TemporaryTopicImpl(String uri)
    {
        super(uri, true);
        // Built from a name alone, the topic has no connection, so both validity checks return
        // false.
        this.connection = null;
    }

    public void delete() throws javax.jms.IllegalStateException
    {
        if (hasConsumers())
        {
            throw new javax.jms.IllegalStateException(
                    "temporary destination has active consumers");
        }

        connection = null;
    }

    public boolean isValidForConsumption(Connection c)
    {
        return ((connection != null) && (connection == c));
    }

    public boolean isValidForProduction(Connection c)
    {
        // The argument is ignored; the answer comes from the topic's own connection, which is null
        // after delete.
        return ((connection != null) && (connection.isConnected()));
    }

    private transient c connection;

}
