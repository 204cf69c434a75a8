/*
 * Queue consumer that keeps the queue it was created for and reports it both internally and
 * through getQueue, which checks closure first.
 */
package com.obnefen.eas.jms;

import javax.jms.Queue;
import javax.jms.QueueReceiver;

public class JmsQueueReceiver extends ob implements QueueReceiver
{
    JmsQueue queue;

    JmsDestination getDestination()
    {
        return queue;
    }

    public Queue getQueue() throws javax.jms.IllegalStateException
    {
        checkIsClosed();
        return queue;
    }

    JmsQueueReceiver(JmsQueue queue, String uri, String messageSelector)
    {
        super(uri, messageSelector);

        this.queue = queue;
    }
}
