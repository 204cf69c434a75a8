/*
 * Client side of a provider connection, used for both queue and topic connections. The factory
 * setters run first, then connect() opens the provider session on first use, from setClientID,
 * createSession, start or createConnectionConsumer. Consumers are registered by name in the
 * consumers map and subscribed at the provider. The provider calls Endpoint.deliver, which looks
 * each message's consumer up by name, enqueues the message and ends the batch for every consumer
 * it touched. Consumers passed to addPendingConsumer are served one at a time by a single daemon
 * thread. close() closes sessions and connection consumers first, then marks the connection
 * closed, wakes that thread and closes the provider session.
 */
package com.obnefen.eas.jms;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.transaction.TransactionManager;

import org.apache.log4j.Category;

/**
 * The client side of a connection, shared by queue and topic connections: it holds the provider
 * session, the sessions and consumers made on it, receives the provider's deliveries and runs the
 * listeners of its consumers on its own thread.
 */
public abstract class c implements Connection
{
    static Category log = Category.getInstance(c.class.getName());

    /**
     * true for a topic connection, false for a queue connection.
     */
    final boolean kind;

    /**
     * Configuration from the factory, set before connect; jmsProvider must be non-null by then,
     * because connect dereferences it directly.
     */
    v jmsProvider;
    String user;
    String password;
    TransactionManager transactionManager;
    String factoryName;
    /**
     * Null until setClientID sets it or connect fills it in from the provider session; it is used
     * in generated names and in the consumer thread's name.
     */
    String clientID;

    /**
     * Null until connect succeeds. addQueueConsumer and addTopicConsumer use it without a null
     * check, so a connect must come before them.
     */
    A providerSession;
    /**
     * Remote object exported in connect so the provider can call deliver on it; close unexports
     * it.
     */
    Endpoint endpoint;
    /**
     * connected is set once and never cleared, closed is set once by close, and running is
     * switched by start and stop; isConnected combines connected with closed.
     */
    boolean connected = false;
    boolean running = false;
    boolean closed = false;
    ExceptionListener exceptionListener;

    /**
     * Guarded by synchronizing on the set itself, as is connectionConsumers on its own list.
     */
    Set sessions = new HashSet();
    /**
     * Consumers by the name the provider addresses them with.
     */
    Map consumers = Collections.synchronizedMap(new HashMap());
    List connectionConsumers = new ArrayList();

    /**
     * Consumers with listeners that have messages waiting, served by the consumer thread.
     */
    LinkedList pendingConsumers = new LinkedList();
    /**
     * Assigned at most once, because startConsumerThread returns early when it is already set and
     * never clears it.
     */
    Thread consumerThread;

    /**
     * One counter feeds message IDs, temporary destination names and generated consumer names, so
     * no two of these share a suffix within one connection.
     */
    long sequence = 0;
    /**
     * Combined with clientID and the sequence, so names from connections with the same client ID
     * differ when the connections were created in different milliseconds.
     */
    final long created = System.currentTimeMillis();

    c(boolean kind) throws JMSException
    {
        this.kind = kind;
    }

    //
    // Configuration, done by the connection factory
    //

    void setJMSProvider(v provider)
    {
        this.jmsProvider = provider;
    }

    void setUser(String user)
    {
        this.user = user;
    }

    void setPassword(String password)
    {
        this.password = password;
    }

    void setTransactionManager(TransactionManager tm)
    {
        this.transactionManager = tm;
    }

    TransactionManager getTransactionManager()
    {
        return transactionManager;
    }

    void setFactoryName(String name)
    {
        this.factoryName = name;
    }

    /**
     * Opens the provider session; with no client ID set the provider generates one.
     */
    synchronized void connect() throws JMSException
    {
        // Makes connect idempotent; several public entry points call it before doing their own
        // work.
        if (connected)
        {
            return;
        }
        // A closed connection cannot be reopened.
        checkOpen();
        try
        {
            w provider = jmsProvider.getProvider();
            endpoint = new Endpoint();
            PortableRemoteObject.exportObject(endpoint);
            // The flag tells the provider whether the client chose the ID; when clientID is null,
            // the provider supplies one.
            providerSession = provider.connect(endpoint, clientID, clientID != null, kind, user,
                    password);
            // The provider's ID replaces the local one, so an ID it generated becomes visible
            // through getClientID.
            clientID = providerSession.getClientID();
            // Set only after every step succeeds, so a failed attempt leaves connected false and a
            // later call tries again.
            connected = true;
        }
        catch (NamingException ex)
        {
            throw JmsExceptions.translate("cannot locate provider", ex);
        }
        catch (RemoteException ex)
        {
            JMSException je = new JMSException("cannot connect to JMS provider");
            je.setLinkedException(ex);
            throw je;
        }
        if (log.isDebugEnabled())
        {
            log.debug("connected " + this);
        }
    }

    boolean isConnected()
    {
        // Returns false after close, even though connected itself is never reset.
        return connected && !closed;
    }

    boolean isRunning()
    {
        return running;
    }

    A getJMSProviderSession()
    {
        return providerSession;
    }

    void checkOpen() throws javax.jms.IllegalStateException
    {
        if (closed)
        {
            throw new javax.jms.IllegalStateException("connection is closed");
        }
    }

    //
    // Unique names
    //

    synchronized long nextSequence()
    {
        // Post-increment, so the first value handed out is 0; the method is synchronized so
        // concurrent callers never get the same value.
        return sequence++;
    }

    String createUniqueMessageID() throws JMSException
    {
        // For example, client ID "c1", created 1000 and sequence 5 give "ID:c1-1000-5".
        return "ID:" + clientID + "-" + created + "-" + nextSequence();
    }

    String createUniqueQueueName() throws JMSException
    {
        return "temporary/queue/" + clientID + "-" + created + "-" + nextSequence();
    }

    String createUniqueTopicName() throws JMSException
    {
        return "temporary/topic/" + clientID + "-" + created + "-" + nextSequence();
    }

    //
    // Connection
    //

    public String getClientID() throws JMSException
    {
        // Returns null when no ID has been set and the connection has not connected yet.
        checkOpen();
        return clientID;
    }

    /**
     * The client ID must be set before the connection is used, so setting it connects.
     */
    public synchronized void setClientID(String clientID) throws JMSException
    {
        checkOpen();
        // Any call that connects, such as createSession or start, fixes the ID, so setting it
        // afterwards fails.
        if (connected)
        {
            throw new javax.jms.IllegalStateException("client ID can no longer be set");
        }
        this.clientID = clientID;
        // Connects at once, so a second setClientID call on the same connection throws.
        connect();
    }

    public ConnectionMetaData getMetaData() throws JMSException
    {
        checkOpen();
        // Fixed values: JMS 1.1 and provider version 1.0. JMSXRcvTimestamp is the only JMSX
        // property reported.
        return new ConnectionMetaData() {
            public String getJMSVersion()
            {
                return "1.1";
            }

            public int getJMSMajorVersion()
            {
                return 1;
            }

            public int getJMSMinorVersion()
            {
                return 1;
            }

            public String getJMSProviderName()
            {
                return jmsProvider == null ? null : jmsProvider.getProviderName();
            }

            public String getProviderVersion()
            {
                return "1.0";
            }

            public int getProviderMajorVersion()
            {
                return 1;
            }

            public int getProviderMinorVersion()
            {
                return 0;
            }

            public Enumeration getJMSXPropertyNames()
            {
                return Collections.enumeration(Collections.singletonList("JMSXRcvTimestamp"));
            }
        };
    }

    public ExceptionListener getExceptionListener() throws JMSException
    {
        checkOpen();
        return exceptionListener;
    }

    public void setExceptionListener(ExceptionListener listener) throws JMSException
    {
        checkOpen();
        this.exceptionListener = listener;
    }

    void reportException(JMSException ex)
    {
        // Read into a local once, so a concurrent setExceptionListener(null) cannot clear it
        // between the check and the call; with no listener, the problem is only logged.
        ExceptionListener l = exceptionListener;
        if (l != null)
        {
            l.onException(ex);
        }
        else
        {
            log.warn("JMS connection problem", ex);
        }
    }

    public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException
    {
        JmsSession s = new JmsSession();
        initSession(s, transacted, acknowledgeMode);
        return s;
    }

    /**
     * Connects before the session is linked to this connection. A transacted session ignores
     * acknowledgeMode, which only NonTransactedSession receives.
     */
    void initSession(JmsSession s, boolean transacted, int acknowledgeMode) throws JMSException
    {
        checkOpen();
        connect();
        s.setConnection(this);
        if (transacted)
        {
            s.setSessionControl(new TransactedSession(s));
        }
        else
        {
            s.setSessionControl(new NonTransactedSession(s, acknowledgeMode));
        }
        synchronized (sessions)
        {
            sessions.add(s);
        }
    }

    void sessionClosed(JmsSession s)
    {
        synchronized (sessions)
        {
            sessions.remove(s);
        }
    }

    public void start() throws JMSException
    {
        checkOpen();
        connect();
        running = true;
        // running is set before the thread starts and before each consumer starts consuming; the
        // consumers are taken from a snapshot.
        startConsumerThread();
        g[] all = allConsumers();
        for (int i = 0; i < all.length; i++)
        {
            all[i].startConsumption();
        }
    }

    public void stop() throws JMSException
    {
        checkOpen();
        // Only consumption stops; the consumer thread stays alive and keeps waiting.
        running = false;
        g[] all = allConsumers();
        for (int i = 0; i < all.length; i++)
        {
            all[i].stopConsumption();
        }
    }

    g[] allConsumers()
    {
        // Iterating a synchronizedMap view requires holding the map's lock. The array snapshot
        // lets callers loop without the lock while consumers come and go.
        synchronized (consumers)
        {
            g[] all = new g[consumers.size()];
            consumers.values().toArray(all);
            return all;
        }
    }

    /**
     * Closes the sessions and connection consumers, then the provider session; a second close
     * returns at once.
     */
    public void close() throws JMSException
    {
        // Only running is cleared here. closed stays false while sessions and connection consumers
        // close, so a removeMessageConsumer call made in that phase still reaches the provider.
        synchronized (this)
        {
            if (closed)
            {
                return;
            }
            running = false;
        }
        JmsSession[] open;
        // Copied to an array so each session can close without the lock held, even if the set
        // changes meanwhile.
        synchronized (sessions)
        {
            open = new JmsSession[sessions.size()];
            sessions.toArray(open);
        }
        for (int i = 0; i < open.length; i++)
        {
            // A failure on one session is logged at debug level and does not stop the others from
            // closing.
            try
            {
                open[i].close();
            }
            catch (JMSException ex)
            {
                log.debug("closing session", ex);
            }
        }
        ConnectionConsumer[] ccs;
        synchronized (connectionConsumers)
        {
            ccs = new ConnectionConsumer[connectionConsumers.size()];
            connectionConsumers.toArray(ccs);
        }
        for (int i = 0; i < ccs.length; i++)
        {
            try
            {
                ccs[i].close();
            }
            catch (JMSException ex)
            {
                log.debug("closing connection consumer", ex);
            }
        }
        // Set under the same lock that startConsumerThread checks, so no new consumer thread
        // starts after this point.
        synchronized (this)
        {
            closed = true;
        }
        // Wakes the consumer thread from its wait; it then sees closed and returns.
        synchronized (pendingConsumers)
        {
            pendingConsumers.notifyAll();
        }
        // Null when the connection never connected, and then the endpoint was never exported
        // either.
        if (providerSession != null)
        {
            try
            {
                providerSession.close();
            }
            catch (RemoteException ex)
            {
                log.debug("closing provider session", ex);
            }
            try
            {
                PortableRemoteObject.unexportObject(endpoint);
            }
            catch (java.rmi.NoSuchObjectException ex)
            {
                // was not exported
            }
        }
    }

    //
    // Consumers
    //

    void addQueueConsumer(g consumer, JmsQueue queue, String selector) throws JMSException
    {
        checkOpen();
        if (consumer.getName() == null)
        {
            // Consumers without a name get a generated one such as "consumer/3".
            consumer.setName("consumer/" + nextSequence());
        }
        String name = consumer.getName();
        // Registered before subscribing, so deliver can route messages that arrive while
        // subscribeQueue is still returning.
        consumers.put(name, consumer);
        // Balanced by consumerRemoved in forget, both on failure here and on later removal.
        queue.consumerAdded();
        try
        {
            providerSession.subscribeQueue(name, queue, selector);
        }
        catch (RemoteException ex)
        {
            // Undoes both the map entry and the destination count before rethrowing.
            forget(consumer);
            JMSException je = new JMSException("cannot subscribe to " + queue);
            je.setLinkedException(ex);
            throw je;
        }
        catch (JMSException ex)
        {
            forget(consumer);
            throw ex;
        }
    }

    /**
     * A durable subscriber is addressed by its subscription name, any other by a generated name.
     */
    void addTopicConsumer(g consumer, String name, JmsTopic topic, boolean noLocal,
            String selector, boolean durable) throws JMSException
    {
        checkOpen();
        // Null for non-durable subscribers, which get a generated name.
        if (name == null)
        {
            name = "consumer/" + nextSequence();
        }
        // Check and put happen under one lock, so two subscribers with the same name cannot both
        // register. For example, a second subscriber to an active "orders" gets "subscription
        // orders is in use".
        synchronized (consumers)
        {
            if (consumers.containsKey(name))
            {
                throw new JMSException("subscription " + name + " is in use");
            }
            consumer.setName(name);
            consumers.put(name, consumer);
        }
        topic.consumerAdded();
        try
        {
            providerSession.subscribeTopic(name, topic, selector, noLocal, durable);
        }
        catch (RemoteException ex)
        {
            forget(consumer);
            JMSException je = new JMSException("cannot subscribe to " + topic);
            je.setLinkedException(ex);
            throw je;
        }
        catch (JMSException ex)
        {
            forget(consumer);
            throw ex;
        }
    }

    /**
     * Returns false when the name is no longer registered, so a destination's count drops only
     * once per registration.
     */
    private boolean forget(g consumer)
    {
        if (consumers.remove(consumer.getName()) == null)
        {
            return false;
        }
        consumer.getDestination().consumerRemoved();
        return true;
    }

    /**
     * Ends the consumer's subscription at the provider; a consumer already removed is ignored.
     */
    void removeMessageConsumer(g consumer) throws JMSException
    {
        // A consumer that is already removed returns quietly, so removing twice is harmless.
        if (!forget(consumer))
        {
            return;
        }
        // After close, or without a provider session, only the local bookkeeping is undone.
        if (providerSession == null || closed)
        {
            return;
        }
        JmsDestination dest = consumer.getDestination();
        try
        {
            // A topic subscription is closed by consumer name, while a queue is unsubscribed by
            // destination.
            if (dest.isTopic())
            {
                providerSession.closeTopicSubscription(consumer.getName());
            }
            else
            {
                providerSession.unsubscribeQueue((JmsQueue) dest);
            }
        }
        catch (RemoteException ex)
        {
            JMSException je = new JMSException("cannot close subscription");
            je.setLinkedException(ex);
            throw je;
        }
    }

    /**
     * Hands consumed messages back to their consumers, marked as redelivered.
     */
    void reconsumeMessages(List messages)
    {
        // Collecting consumers in a set means each one finishes its batch once, however many
        // messages it received.
        Set touched = new HashSet();
        for (int i = 0; i < messages.size(); i++)
        {
            d wire = ((e) messages.get(i)).getJMSWireMessage();
            if (wire == null)
            {
                continue;
            }
            // The redelivered flag is set even when the consumer turns out to be gone.
            wire.jms_redelivered = true;
            g consumer = (g) consumers.get(wire.getConsumerName());
            if (consumer == null)
            {
                log.debug("consumer gone, message left to the provider: " + wire);
                continue;
            }
            consumer.enqueueMessage(wire);
            touched.add(consumer);
        }
        finishBatch(touched);
    }

    /**
     * A failure in one consumer goes to reportException and the loop continues with the rest.
     */
    void finishBatch(Set touched)
    {
        for (Iterator i = touched.iterator(); i.hasNext();)
        {
            try
            {
                ((g) i.next()).finishedMessageBatch(this);
            }
            catch (JMSException ex)
            {
                reportException(ex);
            }
        }
    }

    void addConnectionConsumer(ConnectionConsumerImpl cc)
    {
        synchronized (connectionConsumers)
        {
            connectionConsumers.add(cc);
        }
    }

    void connectionConsumerClosed(ConnectionConsumerImpl cc)
    {
        synchronized (connectionConsumers)
        {
            connectionConsumers.remove(cc);
        }
    }

    /**
     * Only this provider's destinations are accepted. A topic gets a non-durable subscription with
     * a generated name and noLocal false.
     */
    public ConnectionConsumer createConnectionConsumer(Destination destination,
            String messageSelector, ServerSessionPool pool, int maxMessages) throws JMSException
    {
        checkOpen();
        connect();
        if (!(destination instanceof JmsDestination))
        {
            throw new InvalidDestinationException("foreign destination " + destination);
        }
        JmsDestination dest = (JmsDestination) destination;
        ConnectionConsumerImpl cc = new ConnectionConsumerImpl(this, dest, null, messageSelector,
                pool, maxMessages);
        try
        {
            if (dest.isTopic())
            {
                addTopicConsumer(cc, null, (JmsTopic) dest, false, messageSelector, false);
            }
            else
            {
                addQueueConsumer(cc, (JmsQueue) dest, messageSelector);
            }
        }
        catch (JMSException ex)
        {
            // Drops cc so close will not try to close a consumer whose subscription failed;
            // List.remove does nothing if cc was never added.
            connectionConsumerClosed(cc);
            throw ex;
        }
        return cc;
    }

    public ConnectionConsumer createConnectionConsumer(Queue queue, String messageSelector,
            ServerSessionPool pool, int maxMessages) throws JMSException
    {
        // The cast selects the Destination overload, so queue and topic go through the same path.
        return createConnectionConsumer((Destination) queue, messageSelector, pool, maxMessages);
    }

    public ConnectionConsumer createConnectionConsumer(Topic topic, String messageSelector,
            ServerSessionPool pool, int maxMessages) throws JMSException
    {
        return createConnectionConsumer((Destination) topic, messageSelector, pool, maxMessages);
    }

    public ConnectionConsumer createDurableConnectionConsumer(Topic topic,
            String subscriptionName, String messageSelector, ServerSessionPool pool,
            int maxMessages) throws JMSException
    {
        checkOpen();
        connect();
        JmsTopic jt = JmsSession.checkTopic(topic);
        ConnectionConsumerImpl cc = new ConnectionConsumerImpl(this, jt, subscriptionName,
                messageSelector, pool, maxMessages);
        try
        {
            // The subscription name becomes the consumer name, so a second durable consumer with
            // the same name is refused.
            addTopicConsumer(cc, subscriptionName, jt, false, messageSelector, true);
        }
        catch (JMSException ex)
        {
            connectionConsumerClosed(cc);
            throw ex;
        }
        return cc;
    }

    //
    // Consumer thread
    //

    void addPendingConsumer(g consumer) throws JMSException
    {
        synchronized (pendingConsumers)
        {
            // A consumer is queued at most once however often it is added. notifyAll wakes the
            // consumer thread in either case.
            if (!pendingConsumers.contains(consumer))
            {
                pendingConsumers.addLast(consumer);
            }
            pendingConsumers.notifyAll();
        }
        // Called outside the pendingConsumers lock. It starts the thread lazily even when the
        // connection is stopped, but not after close.
        startConsumerThread();
    }

    synchronized void startConsumerThread()
    {
        if (consumerThread != null || closed)
        {
            return;
        }
        consumerThread = new Thread("JMS:Consumer " + clientID) {
            public void run()
            {
                runConsumers();
            }
        };
        // Daemon, so it does not keep the JVM alive.
        consumerThread.setDaemon(true);
        consumerThread.start();
    }

    void runConsumers()
    {
        while (true)
        {
            g consumer;
            synchronized (pendingConsumers)
            {
                // Interrupts are ignored, so only close ends this wait.
                while (pendingConsumers.isEmpty() && !closed)
                {
                    try
                    {
                        pendingConsumers.wait();
                    }
                    catch (InterruptedException ex)
                    {
                        // keep waiting
                    }
                }
                // closed takes priority over any consumers still queued; they are left unserved.
                if (closed)
                {
                    return;
                }
                consumer = (g) pendingConsumers.removeFirst();
            }
            try
            {
                // Runs outside the lock, so deliveries can queue further consumers while this one
                // works.
                consumer.consumeMessages();
            }
            catch (JMSException ex)
            {
                // Failures are reported or logged, and the loop goes on serving other consumers.
                reportException(ex);
            }
            catch (RuntimeException ex)
            {
                log.error("consumer failed", ex);
            }
        }
    }

    /**
     * Receives the provider's deliveries and gives each message to the consumer it names.
     */
    public class Endpoint implements y
    {
        /**
         * Called by the provider through the exported remote object. Messages for unknown names
         * are dropped with a debug log. For example, two messages for "consumer/4" and one for
         * "consumer/7" are enqueued in order, then each of the two consumers finishes its batch
         * once.
         */
        public void deliver(d[] messages) throws RemoteException
        {
            Set touched = new HashSet();
            for (int i = 0; i < messages.length; i++)
            {
                g consumer = (g) consumers.get(messages[i].getConsumerName());
                if (consumer == null)
                {
                    log.debug("no consumer for " + messages[i]);
                    continue;
                }
                consumer.enqueueMessage(messages[i]);
                touched.add(consumer);
            }
            finishBatch(touched);
        }
    }

    public String toString()
    {
        // For example, "TopicConnection[c1; factory=F]".
        return (kind ? "TopicConnection[" : "QueueConnection[") + clientID + "; factory="
                + factoryName + "]";
    }
}
