package com.obnefen.eas.jms;

import javax.jms.JMSException;

/**
 * Where a consumed message goes when the client acknowledges it.
 */
interface f
{
    void acknowledge(e m) throws JMSException;

    /**
     * The consumer that received the message.
     */
    g getConsumer();
}
