/*
 * Connection that creates topic sessions by delegating to the generic createSession and casting
 * the result to JmsSession.
 */
package com.obnefen.eas.jms;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

public class TopicConnectionImpl extends c implements TopicConnection
{
    
    TopicConnectionImpl() throws JMSException
    {
        super(true);
    }

    public TopicSession createTopicSession(boolean transacted,
                                           int acknowledgeMode) throws JMSException {
        return (JmsSession) createSession(transacted, acknowledgeMode);
    }

}
