package com.obnefen.eas.jms;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.log4j.Category;

/**
 * Control of a session that is not transacted: produced messages go to the provider at once;
 * consumed ones are acknowledged after consumption (AUTO, DUPS_OK) or when the client calls
 * acknowledge (CLIENT), and recover hands the unacknowledged ones back for redelivery.
 */
final class NonTransactedSession extends a
{
    static Category log = Category.getInstance(NonTransactedSession.class.getName());

    int acknowledgeMode;

    /**
     * Consumed but not yet acknowledged, in CLIENT mode only.
     */
    List unacknowledged = new ArrayList();

    NonTransactedSession(JmsSession jmsSession, int acknowledgeMode) throws JMSException
    {
        super(jmsSession);
        if (acknowledgeMode != Session.AUTO_ACKNOWLEDGE
                && acknowledgeMode != Session.CLIENT_ACKNOWLEDGE
                && acknowledgeMode != Session.DUPS_OK_ACKNOWLEDGE)
        {
            throw new JMSException("illegal acknowledge mode " + acknowledgeMode);
        }
        this.acknowledgeMode = acknowledgeMode;
    }

    boolean getTransacted()
    {
        return false;
    }

    int getAcknowledgeMode()
    {
        return acknowledgeMode;
    }

    void beforeConsumption(e consumedMessage)
    {
        // nothing to prepare
    }

    void afterConsumption(e consumedMessage) throws JMSException
    {
        if (acknowledgeMode == Session.CLIENT_ACKNOWLEDGE)
        {
            synchronized (unacknowledged)
            {
                unacknowledged.add(consumedMessage);
            }
        }
        else
        {
            List one = new ArrayList(1);
            one.add(consumedMessage);
            acknowledgeMessages(one);
        }
    }

    /**
     * In CLIENT mode acknowledging one message acknowledges every message the session consumed.
     */
    void acknowledge(e consumedMessage) throws JMSException
    {
        if (acknowledgeMode != Session.CLIENT_ACKNOWLEDGE)
        {
            return;
        }
        List acks;
        synchronized (unacknowledged)
        {
            acks = new ArrayList(unacknowledged);
            unacknowledged.clear();
        }
        log.debug("acknowledging " + acks.size() + " messages");
        acknowledgeMessages(acks);
    }

    void messageFromProducer(d m) throws JMSException
    {
        perform(new d[] { m }, new ArrayList(), new ArrayList());
    }

    void commit() throws JMSException
    {
        throw new javax.jms.IllegalStateException("calling commit on a non-transacted session");
    }

    void rollback() throws JMSException
    {
        throw new javax.jms.IllegalStateException("calling rollback on a non-transacted session");
    }

    void recover() throws JMSException
    {
        List again;
        synchronized (unacknowledged)
        {
            again = new ArrayList(unacknowledged);
            unacknowledged.clear();
        }
        sess.getConnection().reconsumeMessages(again);
    }

    /**
     * Unacknowledged messages are left to the provider, which delivers them again later.
     */
    protected void sessionClosed()
    {
        synchronized (unacknowledged)
        {
            unacknowledged.clear();
        }
    }
}
