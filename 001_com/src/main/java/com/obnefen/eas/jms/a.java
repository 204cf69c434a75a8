package com.obnefen.eas.jms;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;

/**
 * Decides for a session when consumed messages are acknowledged and when produced messages reach
 * the provider. One control per session, chosen by the transacted flag and acknowledge mode.
 */
abstract class a
{
    JmsSession sess;

    a(JmsSession sess)
    {
        this.sess = sess;
    }

    abstract boolean getTransacted();

    abstract int getAcknowledgeMode() throws JMSException;

    /**
     * The controls here complete their work through the provider session themselves; none takes
     * part in an XA transaction.
     */
    boolean isXAAware()
    {
        return false;
    }

    abstract void beforeConsumption(e consumedMessage) throws JMSException;

    abstract void afterConsumption(e consumedMessage) throws JMSException;

    abstract void acknowledge(e consumedMessage) throws JMSException;

    abstract void messageFromProducer(d m) throws JMSException;

    abstract void commit() throws JMSException;

    abstract void rollback() throws JMSException;

    abstract void recover() throws JMSException;

    protected abstract void sessionClosed() throws JMSException;

    /**
     * Sends the messages and the acknowledgements (ack IDs as Longs) to the provider in one call.
     */
    void perform(d[] messages, ArrayList queueTransactionIDs, ArrayList topicTransactionIDs)
            throws JMSException
    {
        A pt = sess.getConnection().getJMSProviderSession();
        if (pt == null)
        {
            throw new JMSException("cannot connect to JMS provider");
        }
        try
        {
            pt.perform(messages, queueTransactionIDs, topicTransactionIDs);
        }
        catch (RemoteException ex)
        {
            JMSException je = new JMSException("cannot reach JMS provider");
            je.setLinkedException(ex);
            throw je;
        }
    }

    /**
     * Acknowledges the given consumed messages, split into queue and topic ack IDs.
     */
    void acknowledgeMessages(List consumed) throws JMSException
    {
        ArrayList queueIDs = new ArrayList();
        ArrayList topicIDs = new ArrayList();
        for (int i = 0; i < consumed.size(); i++)
        {
            d m = ((e) consumed.get(i)).getJMSWireMessage();
            if (m == null)
            {
                continue;
            }
            if (m.isTopicMessage())
            {
                topicIDs.add(new Long(m.getAckID()));
            }
            else
            {
                queueIDs.add(new Long(m.getAckID()));
            }
        }
        if (queueIDs.size() != 0 || topicIDs.size() != 0)
        {
            perform(new d[0], queueIDs, topicIDs);
        }
    }
}
