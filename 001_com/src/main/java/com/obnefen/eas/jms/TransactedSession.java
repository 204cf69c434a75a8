/*
 * Transacted-mode session behaviour: consumed and produced messages are buffered rather than
 * acknowledged or sent at once. commit hands the outgoing messages and the acknowledgement IDs of
 * persistent consumed messages to the inherited perform call in one step. rollback returns
 * consumed messages to the connection for redelivery and drops outgoing ones. Closing the session
 * rolls back, so uncommitted work is discarded.
 */
package com.obnefen.eas.jms;

import java.util.ArrayList;
import java.util.List;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TransactionRolledBackException;

import org.apache.log4j.Category;

final class TransactedSession extends a
{
    boolean getTransacted()
    {
        return true;
    }

    int getAcknowledgeMode()
    {
        return Session.SESSION_TRANSACTED;
    }

    /**
     * The buffers live until commit succeeds or rollback runs; all three are emptied together in
     * either case.
     */
    List nonpersistentConsumedMessageImpls = new ArrayList();
    List persistentConsumedMessageImpls = new ArrayList();
    List outgoingJMSWireMessages = new ArrayList();

    void recover() throws JMSException
    {
        // Transacted sessions undo work through rollback, so recover is rejected.
        throw new javax.jms.IllegalStateException("calling recover on a transacted session");
    }

    TransactedSession(JmsSession jmsSession)
    {
        super(jmsSession);

    }

    void beforeConsumption(e consumedMessage)
    {
        // ignore
    }

    void afterConsumption(e consumedMessage)
    {
        // Consumed messages are split by delivery mode because only persistent ones contribute
        // acknowledgement IDs to commit.
        if (consumedMessage.getJMSDeliveryMode() == DeliveryMode.PERSISTENT)
        {
            log.debug("TransactedSessionControl::afterConsumption PERSISTENT");
            persistentConsumedMessageImpls.add(consumedMessage);
        }
        else
        {
            log.debug("TransactedSessionControl::afterConsumption TRANSIENT");
            nonpersistentConsumedMessageImpls.add(consumedMessage);
        }
    }

    void acknowledge(e consumedMessage)
    {
        // acknowledgement happens on commit
    }

    void messageFromProducer(d m)
    {
        outgoingJMSWireMessages.add(m);
    }

    void commit() throws JMSException
    {
        try
        {
            // Example: three persistent consumed messages, two from topics and one from a queue,
            // give two topic IDs and one queue ID; non-persistent messages add none.
            int n = persistentConsumedMessageImpls.size();
            log.debug("commit " + n + " acks, " + outgoingJMSWireMessages.size() + " msgs");

            // extract the acks to delete from the session queue
            ArrayList queueTransactionIDs = new ArrayList();
            ArrayList topicTransactionIDs = new ArrayList();
            for (int i = 0; i < n; i++)
            {
                e cmi = (e) persistentConsumedMessageImpls.get(i);
                d m = cmi.getJMSWireMessage();
                if (m.isTopicMessage())
                {
                    topicTransactionIDs.add(new Long(m.getAckID()));
                }
                else
                {
                    queueTransactionIDs.add(new Long(m.getAckID()));
                }
            }

            d[] jmsWireMessages = new d[outgoingJMSWireMessages.size()];
            outgoingJMSWireMessages.toArray(jmsWireMessages);

            perform(jmsWireMessages, queueTransactionIDs, topicTransactionIDs);
        }
        catch (Exception e)
        {
            // Any exception, including one from perform, triggers rollback first, so the buffers
            // are already empty when the caller sees TransactionRolledBackException with the cause
            // linked.
            rollback();

            if (log.isDebugEnabled())
            {
                log.debug("transaction rolled back due other exception", e);

            }

            JMSException je = new TransactionRolledBackException("");
            je.setLinkedException(e);
            throw je;
        }

        // Reached only on success; clearing here ends the transaction and starts an empty one.
        outgoingJMSWireMessages.clear();
        persistentConsumedMessageImpls.clear();
        nonpersistentConsumedMessageImpls.clear();
    }

    void rollback()
    {

        // reconsume all buffered messages, both the persistent (from persistent
        // delivery messages) and the non-persistent (from transient delivery messages)
        sess.getConnection().reconsumeMessages(persistentConsumedMessageImpls);
        sess.getConnection().reconsumeMessages(nonpersistentConsumedMessageImpls);
        // Clearing must follow reconsumeMessages, since clearing first would pass empty lists and
        // lose the buffered messages.
        persistentConsumedMessageImpls.clear();
        nonpersistentConsumedMessageImpls.clear();

        // discard all the messages that have been sent in this transaction
        if (log.isDebugEnabled())
        {
            // This loop runs only for debug logging; the discard itself is the clear below.
            for (int i = 0; i < outgoingJMSWireMessages.size(); i++)
            {
                log.debug("DISCARDING " + outgoingJMSWireMessages.get(i));
            }
        }
        outgoingJMSWireMessages.clear();
    }

    protected void sessionClosed() throws JMSException
    {
        // in a transacted session, as part of closing the session, the transaction
        // is rolled back and all the pending messages are reconsumed
        rollback();
    }

    static Category log = Category.getInstance(TransactedSession.class.getName());
}
