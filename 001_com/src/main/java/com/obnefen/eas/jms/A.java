package com.obnefen.eas.jms;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.jms.JMSException;

/**
 * A client's session with the provider: it registers consumers by name, carries produced
 * messages and acknowledgements, and closes the client.
 */
public interface A extends Remote
{
    String getClientID() throws RemoteException;

    void subscribeQueue(String consumerName, JmsQueue queue, String selector)
            throws RemoteException, JMSException;

    void unsubscribeQueue(JmsQueue queue) throws RemoteException, JMSException;

    void subscribeTopic(String consumerName, JmsTopic topic, String selector, boolean noLocal,
            boolean durable) throws RemoteException, JMSException;

    void closeTopicSubscription(String consumerName) throws RemoteException, JMSException;

    /**
     * Removes a durable subscription of this client.
     */
    void unsubscribe(String name) throws RemoteException, JMSException;

    /**
     * Acknowledges the given ack IDs (Longs) and then sends the messages.
     */
    void perform(d[] messages, ArrayList queueAckIDs, ArrayList topicAckIDs)
            throws RemoteException, JMSException;

    d[] browse(JmsQueue queue, String selector) throws RemoteException, JMSException;

    void close() throws RemoteException, JMSException;
}
