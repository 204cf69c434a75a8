package com.obnefen.eas.jms;

import javax.jms.JMSException;

/**
 * A receiver of messages on the client side of a connection, either a MessageConsumer or a
 * ConnectionConsumer. The connection hands it the wire messages addressed to its name, then tells
 * it that the batch is complete; consumption happens in consumeMessages.
 */
abstract class g
{
    abstract JmsDestination getDestination();

    abstract void enqueueMessage(d message);

    abstract void finishedMessageBatch(c connection) throws JMSException;

    abstract void consumeMessages() throws JMSException;

    abstract void stopConsumption();

    abstract void startConsumption();

    /**
     * The name under which the provider addresses deliveries to this consumer.
     */
    abstract String getName();

    abstract void setName(String name);

    public abstract void close() throws JMSException;
}
