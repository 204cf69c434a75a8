package com.obnefen.eas.jms;

/**
 * A queued message on its way to the queue's receiver; the stored message ID serves as ack ID.
 */
class QueueDelivery extends Delivery
{
    QueueDelivery(QueueSubscription sub, d wm)
    {
        super(sub, wm, wm.getMSGID());
    }

    QueueSubscription getQueueSubscription()
    {
        return (QueueSubscription) sub;
    }

    public String toString()
    {
        return "JMSQueueDelivery sub=" + sub + "; msg=" + wm + "; msgid=" + ackID;
    }
}
