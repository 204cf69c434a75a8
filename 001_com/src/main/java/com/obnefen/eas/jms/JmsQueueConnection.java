/*
 * Connection that hands out queue sessions directly, and topic sessions through the generic
 * createSession path; both kinds are JmsSession objects.
 */
package com.obnefen.eas.jms;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.TopicSession;

import org.apache.log4j.Category;

public class JmsQueueConnection extends c implements QueueConnection
{
    JmsQueueConnection() throws JMSException
    {
        super(false);
    }

    public QueueSession createQueueSession(boolean transacted, int acknowledgeMode)
            throws JMSException
    {
        // The session is built here and then set up by initSession with the requested transaction
        // and acknowledgement mode.
        JmsSession qs = new JmsSession();
        initSession(qs, transacted, acknowledgeMode);
        return qs;
    }

    public TopicSession createTopicSession(boolean transacted, int acknowledgeMode)
            throws JMSException
    {
        return (JmsSession) createSession(transacted, acknowledgeMode);
    }

    private static Category log = Category.getInstance(JmsQueueConnection.class.getName());
}
