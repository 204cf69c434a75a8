/*
 * Serves one client connection on the provider side and is exported for remote calls when it is
 * built. Subscribing registers a subscription with the subscription manager, records it locally
 * and hands over messages already stored for it. perform first settles acknowledgements and then
 * routes new messages, collecting every resulting delivery into one dispatcher call. The
 * dispatcher calls registerDeliverable before sending, which lets a later acknowledgement find its
 * delivery, and close undoes the local subscriptions and tells the provider the client is gone.
 */
package com.obnefen.eas.jms;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;

import org.apache.log4j.Category;

/**
 * The provider's end of one client connection. It keeps the client's subscriptions, routes the
 * messages the client sends to queues and topics, and removes acknowledged messages from the
 * stores. Deliveries reach the client through the provider's dispatcher.
 */
public class W implements A
{
    static Category log = Category.getInstance(W.class.getName());

    /**
     * The subject passed with every security check in validate.
     */
    Subject subject;
    JMSProviderImpl provider;
    y client;
    String clientID;
    /**
     * When set, durable subscriptions are refused for this client.
     */
    boolean generated;
    boolean isDurable;
    boolean isTopicSession;

    /**
     * Cleared when the client disconnects; the dispatcher no longer delivers to an inactive
     * session.
     */
    boolean isActive = true;

    /**
     * The queue subscriptions of this client, by queue.
     */
    Map queueSubscriptions = new HashMap();

    /**
     * The topic subscriptions of this client, by consumer name.
     */
    Map topicSubscriptions = new HashMap();

    /**
     * Deliveries sent to the client and not yet acknowledged, by ack ID.
     */
    Map pendingQueueDeliveries = Collections.synchronizedMap(new HashMap());
    /**
     * Keyed by the topic ack ID: the CID allocated in route, or the stored ack ID of a kept
     * message.
     */
    Map pendingTopicDeliveries = Collections.synchronizedMap(new HashMap());

    /**
     * The session is exported before the constructor returns. An export failure is rethrown as a
     * JMSException with the RemoteException linked.
     */
    W(Subject subject, JMSProviderImpl provider, y client, String clientID, boolean generated,
            boolean isDurable, boolean isTopicSession) throws JMSException
    {
        this.subject = subject;
        this.provider = provider;
        this.client = client;
        this.clientID = clientID;
        this.generated = generated;
        this.isDurable = isDurable;
        this.isTopicSession = isTopicSession;
        try
        {
            PortableRemoteObject.exportObject(this);
        }
        catch (RemoteException ex)
        {
            JMSException je = new JMSException("cannot export provider session");
            je.setLinkedException(ex);
            throw je;
        }
    }

    public String getClientID()
    {
        return clientID;
    }

    void checkActive() throws JMSException
    {
        if (!isActive)
        {
            throw new javax.jms.IllegalStateException("provider session is closed");
        }
    }

    void validate(JmsDestination dest, String op) throws JMSException
    {
        // The operation names used in this class are receive, browse, subscribe, publish and send;
        // the check itself belongs to the security manager.
        provider.getSecurityManager().validate(dest, op, subject);
    }

    /**
     * Called by the dispatcher just before the delivery is sent to the client.
     */
    void registerDeliverable(Delivery delivery)
    {
        // Boxed as Long because perform looks entries up with the Long IDs in its ack lists, and
        // Long keys compare by value. Any delivery that is not a TopicDelivery is filed as a queue
        // delivery.
        Long id = new Long(delivery.getAckID());
        if (delivery instanceof TopicDelivery)
        {
            pendingTopicDeliveries.put(id, delivery);
        }
        else
        {
            pendingQueueDeliveries.put(id, delivery);
        }
    }

    //
    // Queues
    //

    public void subscribeQueue(String consumerName, JmsQueue queue, String selector)
            throws JMSException
    {
        checkActive();
        validate(queue, "receive");
        // Temporary queues skip the destination manager lookup.
        if (!queue.isTemporary())
        {
            provider.getDestinationManager().getQueue(queue.getName());
        }
        QueueSubscription sub = new QueueSubscription(clientID, consumerName, queue, selector);
        sub.setSession(this);
        SubscriptionManager sm = provider.getSubscriptionManager();
        // This per-queue lock is the same one route holds while storing and matching a queue
        // message. So no message can be stored for this queue between establishing the
        // subscription and loading the waiting messages.
        synchronized (sm.getLock(queue))
        {
            sm.establishQueueSubscription(sub);
            synchronized (queueSubscriptions)
            {
                queueSubscriptions.put(queue, sub);
            }
            // hand over what waits on the queue
            ArrayList deliveries = new ArrayList();
            DBManager dbm = provider.getDBManager();
            List waiting = dbm.loadQueueMessages(queue);
            long now = System.currentTimeMillis();
            for (int i = 0; i < waiting.size(); i++)
            {
                d m = (d) waiting.get(i);
                // Expired messages are removed from the store here, not just skipped, so they are
                // not loaded again.
                if (m.isExpired(now))
                {
                    dbm.deleteQueueMessage(m.getMSGID());
                    continue;
                }
                // A message the selector rejects stays stored for a later receiver.
                if (sub.matchesMessage(m))
                {
                    deliveries.add(new QueueDelivery(sub, m));
                    // A non-persistent message leaves the store as soon as it is handed out.
                    // perform then skips deleting it when the ack arrives, because the delivery's
                    // message is not persistent.
                    if (m.jms_deliveryMode != DeliveryMode.PERSISTENT)
                    {
                        dbm.deleteQueueMessage(m.getMSGID());
                    }
                }
            }
            if (deliveries.size() != 0)
            {
                provider.getDispatcher().deliver(deliveries);
            }
        }
    }

    /**
     * Does not check that the session is active, so a subscription can still be removed after the
     * session stops.
     */
    public void unsubscribeQueue(JmsQueue queue) throws JMSException
    {
        synchronized (queueSubscriptions)
        {
            queueSubscriptions.remove(queue);
        }
        provider.getSubscriptionManager().stopSubscription(clientID, queue);
    }

    public d[] browse(JmsQueue queue, String selector) throws JMSException
    {
        checkActive();
        validate(queue, "browse");
        Selector sel = null;
        // A null or empty selector matches every message.
        if (selector != null && !"".equals(selector))
        {
            sel = new Selector(selector);
        }
        // Browsing reads the store without removing anything. Expired messages are skipped but,
        // unlike in subscribeQueue, left in the store.
        List waiting = provider.getDBManager().loadQueueMessages(queue);
        ArrayList result = new ArrayList();
        long now = System.currentTimeMillis();
        for (int i = 0; i < waiting.size(); i++)
        {
            d m = (d) waiting.get(i);
            if (m.isExpired(now))
            {
                continue;
            }
            if (sel == null || sel.matches(m))
            {
                result.add(m);
            }
        }
        d[] array = new d[result.size()];
        result.toArray(array);
        return array;
    }

    //
    // Topics
    //

    public void subscribeTopic(String consumerName, JmsTopic topic, String selector,
            boolean noLocal, boolean durable) throws JMSException
    {
        checkActive();
        validate(topic, "subscribe");
        // Example: such a client may subscribe non-durably, but a durable request raises
        // IllegalStateException before anything is registered.
        if (durable && generated)
        {
            throw new javax.jms.IllegalStateException("durable subscriptions need a client ID");
        }
        if (!topic.isTemporary())
        {
            provider.getDestinationManager().getTopic(topic.getName());
        }
        JmsTopicSubscription sub = new JmsTopicSubscription();
        sub.setClientID(clientID);
        sub.setName(consumerName);
        sub.setDestination(topic);
        sub.setSelector(selector);
        sub.setNoLocal(noLocal);
        sub.setDurable(durable);
        sub.setSession(this);
        SubscriptionManager sm = provider.getSubscriptionManager();
        sm.establishTopicSubscription(sub);
        synchronized (topicSubscriptions)
        {
            // Keyed by consumer name, so a second subscription under the same name replaces the
            // local entry.
            topicSubscriptions.put(consumerName, sub);
        }
        if (durable)
        {
            // what was kept for the subscription while it was inactive
            JmsTopicSubscription active = sm.getTopicSubscription(sub.getSubscriptionID());
            List kept = provider.getDBManager().loadTopicMessages(active);
            ArrayList deliveries = new ArrayList();
            long now = System.currentTimeMillis();
            for (int i = 0; i < kept.size(); i++)
            {
                d m = (d) kept.get(i);
                if (m.isExpired(now))
                {
                    provider.getDBManager().deleteTopicMessage(m.getAckID());
                    continue;
                }
                deliveries.add(new TopicDelivery(active, m, m.getAckID()));
            }
            if (deliveries.size() != 0)
            {
                provider.getDispatcher().deliver(deliveries);
            }
        }
    }

    public void closeTopicSubscription(String consumerName) throws JMSException
    {
        synchronized (topicSubscriptions)
        {
            topicSubscriptions.remove(consumerName);
        }
        // The local entry goes first; the manager then closes the subscription found by client ID
        // and consumer name.
        provider.getSubscriptionManager().closeTopicSubscription(
                new SubscriptionId(clientID, consumerName));
    }

    /**
     * A durable subscription can be removed only while no consumer uses it; its kept messages go
     * with it.
     */
    public void unsubscribe(String name) throws JMSException
    {
        checkActive();
        SubscriptionManager sm = provider.getSubscriptionManager();
        JmsTopicSubscription sub = sm.getTopicSubscription(new SubscriptionId(clientID, name));
        // An unknown name gives InvalidDestinationException and one still in use gives
        // IllegalStateException; in both cases nothing is removed.
        if (sub == null)
        {
            throw new InvalidDestinationException("no subscription " + name);
        }
        if (sub.isActive())
        {
            throw new javax.jms.IllegalStateException("subscription " + name + " is in use");
        }
        // The stored messages are removed before the manager forgets the subscription.
        provider.getDBManager().unsubscribe(sub, sub.isDurable());
        sm.removeTopicSubscription(sub);
    }

    //
    // Sending and acknowledging
    //

    public void perform(d[] messages, ArrayList queueAckIDs, ArrayList topicAckIDs)
            throws JMSException
    {
        checkActive();
        DBManager dbm = provider.getDBManager();
        // Acknowledgements are settled before the new messages are routed, and the lists must hold
        // Long values. An ID with no pending delivery, such as a duplicate ack, is skipped and
        // deletes nothing.
        for (int i = 0; i < queueAckIDs.size(); i++)
        {
            Long id = (Long) queueAckIDs.get(i);
            Delivery delivery = (Delivery) pendingQueueDeliveries.remove(id);
            // non-persistent messages left the store when they were handed out
            if (delivery != null && DBManager.isPersistent(delivery.getJMSWireMessage()))
            {
                // For a queue delivery the ack ID is the stored message ID, so this deletes the
                // message itself.
                dbm.deleteQueueMessage(id.longValue());
            }
        }
        for (int i = 0; i < topicAckIDs.size(); i++)
        {
            Long id = (Long) topicAckIDs.get(i);
            TopicDelivery delivery = (TopicDelivery) pendingTopicDeliveries.remove(id);
            // only durable subscriptions keep their messages
            if (delivery != null && delivery.getTopicSubscription().isDurable())
            {
                // Non-durable subscriptions never had a copy stored by route, so there is nothing
                // to delete for them.
                dbm.deleteTopicMessage(id.longValue());
            }
        }
        ArrayList deliveries = new ArrayList();
        for (int i = 0; i < messages.length; i++)
        {
            route(messages[i], deliveries);
        }
        // All deliveries from this call go to the dispatcher in one batch, after every message is
        // routed.
        if (deliveries.size() != 0)
        {
            provider.getDispatcher().deliver(deliveries);
        }
    }

    /**
     * Stores a queue message until its receiver acknowledges it (a non-persistent one only until
     * it is handed out); copies a topic message for each matching subscription, keeping it for
     * durable ones.
     */
    void route(d m, ArrayList deliveries) throws JMSException
    {
        JmsDestination dest = m.jms_destination;
        if (dest == null)
        {
            throw new InvalidDestinationException("message has no destination");
        }
        // An expired message is dropped before a message ID is allocated or anything is stored.
        if (m.isExpired(System.currentTimeMillis()))
        {
            log.debug("dropping expired " + m);
            return;
        }
        m.setMSGID(provider.allocateMSGID(1));
        DBManager dbm = provider.getDBManager();
        SubscriptionManager sm = provider.getSubscriptionManager();
        if (dest.isTopic())
        {
            validate(dest, "publish");
            if (!dest.isTemporary())
            {
                provider.getDestinationManager().getTopic(dest.getName());
            }
            // The manager chooses the subscriptions from the message and the sending client's ID.
            Collection subs = sm.getTopicSubscriptions(m, clientID);
            for (Iterator i = subs.iterator(); i.hasNext();)
            {
                JmsTopicSubscription sub = (JmsTopicSubscription) i.next();
                // Each subscription gets its own copy and its own CID, and the CID serves as its
                // ack ID. Example: with three matches, a durable inactive one is only stored, a
                // durable active one is stored and delivered, and a non-durable active one is only
                // delivered, using three CIDs.
                d copy = m.copy();
                long cid = provider.allocateCID(1);
                if (sub.isDurable())
                {
                    dbm.storeTopicMessage(sub, copy, cid);
                }
                if (sub.isActive())
                {
                    deliveries.add(new TopicDelivery(sub, copy, cid));
                }
            }
        }
        else
        {
            validate(dest, "send");
            if (!dest.isTemporary())
            {
                provider.getDestinationManager().getQueue(dest.getName());
            }
            synchronized (sm.getLock(dest))
            {
                // The message is stored before matching, even when it is non-persistent. If no
                // receiver takes it, it stays stored for subscribeQueue to find later.
                dbm.storeQueueMessage(m);
                QueueDelivery qd = sm.getQueueDelivery(m);
                if (qd != null)
                {
                    deliveries.add(qd);
                    if (m.jms_deliveryMode != DeliveryMode.PERSISTENT)
                    {
                        dbm.deleteQueueMessage(m.getMSGID());
                    }
                }
            }
        }
    }

    //
    // Closing
    //

    /**
     * Ends every subscription of the client and releases its client ID. Unacknowledged messages
     * stay stored and are delivered again.
     */
    public void close() throws JMSException
    {
        // A repeated close returns at once.
        if (!isActive)
        {
            return;
        }
        SubscriptionManager sm = provider.getSubscriptionManager();
        JmsQueue[] queues;
        // Each map is copied and cleared under its lock, and the manager calls run after that lock
        // is released. A failure on one subscription is logged, and the others are still closed.
        synchronized (queueSubscriptions)
        {
            queues = new JmsQueue[queueSubscriptions.size()];
            queueSubscriptions.keySet().toArray(queues);
            queueSubscriptions.clear();
        }
        for (int i = 0; i < queues.length; i++)
        {
            try
            {
                sm.stopSubscription(clientID, queues[i]);
            }
            catch (JMSException ex)
            {
                log.debug("closing queue subscription", ex);
            }
        }
        String[] names;
        synchronized (topicSubscriptions)
        {
            names = new String[topicSubscriptions.size()];
            topicSubscriptions.keySet().toArray(names);
            topicSubscriptions.clear();
        }
        for (int i = 0; i < names.length; i++)
        {
            try
            {
                sm.closeTopicSubscription(new SubscriptionId(clientID, names[i]));
            }
            catch (JMSException ex)
            {
                log.debug("closing topic subscription", ex);
            }
        }
        // With the pending maps emptied, acknowledgements that arrive after close find nothing to
        // delete.
        pendingQueueDeliveries.clear();
        pendingTopicDeliveries.clear();
        provider.clientDisconnected(clientID);
    }

    public String toString()
    {
        // Shows the client ID, and marks the session closed once it is inactive.
        return "ProviderSession[" + clientID + (isActive ? "" : "; closed") + "]";
    }
}
