/*
 * Temporary queue tied to the connection that created it: only that connection may consume from
 * it, and delete removes the tie. Instances rebuilt from a bare name, or deserialized, hold no
 * connection.
 */
package com.obnefen.eas.jms;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.TemporaryQueue;

/**
 * @see javax.jms.TemporaryQueue
 */

class TemporaryQueueImpl extends JmsQueue
        implements TemporaryQueue, Eb
{
    private static final long serialVersionUID = 7003L;

    TemporaryQueueImpl(c connection) throws JMSException
    {
        super(connection.createUniqueQueueName(), true);
        this.connection = connection;
    }

    TemporaryQueueImpl(String uri) throws JMSException
    {
        super(uri, true);
    }

    public void delete() throws javax.jms.IllegalStateException
    {
        // Deletion is refused while consumers exist; once it succeeds, consumption checks fail for
        // every connection.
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
        if (c == null)
        {
            return false;
        }
        else
        {
            // Production depends on whether the given connection is connected; the cast throws if
            // it is some other Connection type.
            return ((c != null) && (((c) c).isConnected()));
        }
    }

    private transient c connection;

}
