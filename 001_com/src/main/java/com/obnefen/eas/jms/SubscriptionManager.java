/*
 * Decides which subscribers receive a message. Each queue has at most one subscription, and each
 * topic has any number, indexed both by subscription id and by destination. boot reloads durable
 * topic subscriptions from DBManager and moves the id counter past the stored ones. The establish
 * methods register subscribers, stopSubscription and closeTopicSubscription deactivate them, and
 * removeDestination tears down everything on a destination. getQueueDelivery and
 * getTopicSubscriptions filter candidates through their selectors. Topic operations synchronize on
 * this instance.
 */
package com.obnefen.eas.jms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;

import org.apache.log4j.Category;

class SubscriptionManager
{  

   Category log = Category.getInstance(SubscriptionManager.class);
  
   JMSProviderImpl provider;
   DBManager dbManager;
   DestinationManager destinationManager;

   
   /**
    * Handed out by allocSUBID. boot sets it one above the largest stored id, so a stored maximum
    * of 41 makes the next id 42.
    */
   long nextSUBID = 0; // all must be less than this
   
   /**
    * Maps a queue destination to its single QueueSubscription.
    */
   Map queueSubscriptions = new HashMap();
   
   /**
    * Maps a Destination instance to a Set of Subscription instances
    */
   Map subscriptionsForTopic = new HashMap();
   /**
    * Maps a SubscriptionId to its JmsTopicSubscription. The same objects sit in the
    * subscriptionsForTopic sets, so addSubscription and removeTopicSubscription update both maps
    * together.
    */
   Map subscriptions = new HashMap();

   /**
    * The DB and destination managers are read from the provider once, here, and kept in fields.
    */
   SubscriptionManager(JMSProviderImpl provider)
   {
      this.provider = provider;
      dbManager = provider.getDBManager();
      destinationManager = provider.getDestinationManager();

   }
   
   
   synchronized long allocSUBID()
   {
      // Post-increment returns the current value, then advances it: with nextSUBID at 5 it returns
      // 5 and leaves 6.
      return nextSUBID++;
   }

   
   /**
    * Returns null when the queue has no subscriber, the selector rejects the message, or selector
    * evaluation throws. Otherwise it returns a QueueDelivery pairing the subscriber with the
    * message.
    */
   QueueDelivery getQueueDelivery(d message)
   {
      log.debug("checking msg to "+message.jms_destination);
      
      QueueSubscription sub = (QueueSubscription)queueSubscriptions.get(message.jms_destination);
      if (sub == null) {
         log.debug("no current subscribers");
         return null;
      } 
      
      // check selector
      try {
         if (!sub.matchesMessage(message)) {
            log.debug("no match");
            return null;
         }
      }
      catch (JMSException ex) {
         // This should only happen with a bad selector...
         log.debug("exception!"+ex);
         // A selector failure is treated as a non-match, so the message is not delivered to this
         // subscriber, but no exception reaches the caller.
         log.warn("selector evaluation", ex);
         return null;
      }

      return new QueueDelivery(sub, message);       
   }
   
   QueueSubscription getQueueSubscription(JmsQueue queue)
   {
      return (QueueSubscription)queueSubscriptions.get(queue);
   }
   
   /**
    * A second subscriber on the same queue is rejected, so the map keeps one subscriber per queue.
    */
   void establishQueueSubscription(QueueSubscription sub)
      throws JMSException
   {      
      QueueSubscription s = (QueueSubscription)queueSubscriptions.get(sub.getDestination());
      if (s != null) {
         throw new JMSException("Queue is already connected");
      }
      queueSubscriptions.put(sub.getDestination(), sub);
      log.debug("Q* establish"+sub);
   }
   
   /**
    * Only the client that owns the subscription may stop it. The entry is removed from the map
    * before the subscription is marked inactive.
    */
   void stopSubscription(String clientId, JmsQueue dest)
      throws JMSException
   {
      if (log.isDebugEnabled()) log.debug("stopSubscription on "+dest.getName()+"; client="+clientId);

      QueueSubscription sub = (QueueSubscription)queueSubscriptions.get(dest);      
      if (sub == null)
         throw new JMSException("No reciever on "+dest.getName());

      if (!sub.getClientID().equals(clientId))
         throw new JMSException("This session is not subscribing");

      queueSubscriptions.remove(dest);
      sub.setActive(false);
      
   }

   
   /**
    * Loads every durable subscription into both indexes, then resets the id counter from the
    * database maximum.
    */
   void boot() throws JMSException
   {
      if (log.isDebugEnabled()) log.debug("JMS loading durable subscriptions...");
      ArrayList subs = dbManager.loadDurableSubscriptions();
      for (int i=0; i<subs.size(); i++) {
         addSubscription((JmsTopicSubscription)subs.get(i));
      }
      nextSUBID = dbManager.getMaxSUBID()+1;
   }
   
   // internal
   private void addSubscription(JmsTopicSubscription sub)
   {
      // Re-indexing under an existing id replaces that map entry. In the destination's HashSet, a
      // subscription equal to one already present is not added twice. The set is created on first
      // use.
      subscriptions.put(sub.getSubscriptionID(), sub);
      
      JmsDestination dest = sub.getDestination();
      Set set = (Set)subscriptionsForTopic.get(dest);
      if (set == null) {
         set = new HashSet();
         subscriptionsForTopic.put(dest, set);
      }
      set.add(sub);
   }
   
   /**
    * When debug is on, the whole topic map is dumped first. Callers must not modify the result,
    * because the no-subscriber case returns the immutable Collections.EMPTY_LIST. Otherwise a new
    * list of subscriptions accepted by matchesMessage for clientId is returned.
    */
   synchronized Collection getTopicSubscriptions(d message, String clientId)
   {
      if (log.isDebugEnabled()) {
         // dump the contents of subscriptionsForTopic
         log.debug("==================");
         Iterator it = subscriptionsForTopic.keySet().iterator();
         while (it.hasNext()) {
            JmsDestination dest = (JmsDestination)it.next();
            Set set = (Set)subscriptionsForTopic.get(dest);
            if (set == null) {
               log.debug(dest.toString() + " --> NULL");
            } else {
               Iterator it2 = set.iterator();
               while (it2.hasNext()) {
                  log.debug(dest.toString() + " --> " + it2.next());
               }
            }
         }
         log.debug("==================");
      }
      
       
      Set subs = (Set)subscriptionsForTopic.get(message.jms_destination);
      if (subs == null) {
         if (log.isDebugEnabled()) log.debug("T* noone subscribing to "+message.jms_destination);
         return Collections.EMPTY_LIST;
      }
      
      ArrayList list = new ArrayList();
      Iterator it = subs.iterator();
      while (it.hasNext()) {
         JmsTopicSubscription sub = (JmsTopicSubscription)it.next();
         if (!sub.matchesMessage(message, clientId)) {
            if (log.isDebugEnabled()) log.debug("T* nomatch: "+sub);
         } else {
            if (log.isDebugEnabled()) log.debug("T*   match: "+sub);
            list.add(sub);
         }         
      }      

      return list;
   }
   
   /**
    * For an existing id, a stored non-durable subscription is rejected, and so is a non-durable
    * request against a durable one. Two durable subscriptions with different NoLocal values are
    * also rejected. Null selectors count as "", so null and "" are the same selector. A changed
    * selector is written to the old object and persisted.
    */
   synchronized void establishTopicSubscription(JmsTopicSubscription sub) 
      throws JMSException 
   {
      log.debug("T* establish"+sub);
         
      JmsTopicSubscription old = (JmsTopicSubscription)subscriptions.get(sub.getSubscriptionID());
      if (old != null) {
         if (!old.isDurable()) 
            throw new javax.jms.IllegalStateException("non-durable subscription already exists"
                                               +"by the same name!");
            
         if (!sub.isDurable())
            throw new javax.jms.IllegalStateException("durable subscription exists by the same name");
         
         // else, alter the durable subscription as directed by the client.
         if (sub.isNoLocal() != old.isNoLocal()) {
            throw new JMSException("cannot establish durable subscription with different NoLocal value.  Was: "+old.isNoLocal());         
         }
         
         String newSelector = sub.getSelectorString();
         String oldSelector = old.getSelectorString();
         if (newSelector == null) newSelector = "";
         if (oldSelector == null) oldSelector = ""; 
         
         if (!newSelector.equals(oldSelector)) {
            old.setSelector(newSelector);
            
            if (sub.isDurable()) {
               dbManager.updateDurableSubscription(sub);
            }
         }
         
         // A reconnecting durable subscriber keeps the existing SUBID instead of allocating a new
         // one.
         sub.setSUBID(old.getSUBID());
         old.setActive(true);
      } else {
         // new subscription: set ID.  If durable, write to DB
         sub.setSUBID(allocSUBID());
        
         // Only durable subscriptions are written to the database; non-durable ones live in memory
         // only.
         if (sub.isDurable()) {
            dbManager.createDurableSubscription(sub);
         }
      }
      sub.setActive(true);
   
      addSubscription(sub);
   }
   
   synchronized JmsTopicSubscription getTopicSubscription(SubscriptionId subId)
   {
      return (JmsTopicSubscription)subscriptions.get(subId);
   }

   /**
    * The destination's set is left in the map even when it becomes empty.
    */
   synchronized void removeTopicSubscription(JmsTopicSubscription sub)
   {
      log.debug("T* unsubscribe"+sub);
      subscriptions.remove(sub.getSubscriptionID());
      Set set = (Set)subscriptionsForTopic.get(sub.getDestination());
      if (set != null) {
         set.remove(sub);
      }
   }
  
   
   /**
    * A durable subscription stays registered while inactive, so a later establish with the same id
    * finds it and reactivates it. A non-durable one is removed from both indexes.
    */
   synchronized void closeTopicSubscription(SubscriptionId subId)
      throws JMSException
   {
      JmsTopicSubscription sub = getTopicSubscription(subId);
      log.debug("T* close"+sub);
      if (sub == null)
         throw new JMSException("no such subscription");
      sub.setActive(false);
      if (!sub.isDurable()) {
         removeTopicSubscription(sub);
      }
   }   
   
   
   synchronized Object getLock(JmsDestination dest)
   {
      // Interning means every destination with an equal name yields the same lock object.
      return dest.getName().intern();
   }
   
   
   /**
    * A null destination is ignored.
    */
   void removeDestination(JmsDestination dest)
   {
      if (dest == null) return;
      
      synchronized(getLock(dest)) {
      
         if (dest instanceof JmsTopic) {         
            Set set = (Set)subscriptionsForTopic.get(dest);
            if (set != null) {
               JmsTopicSubscription[] subs = new JmsTopicSubscription[set.size()];
               // The copy lets removeTopicSubscription shrink the set without disturbing this
               // loop.
               set.toArray(subs); // want a list copy
               for (int i=0; i<subs.length; i++) {
                  subs[i].setActive(false);
                  // If unsubscribe throws, removeTopicSubscription is skipped for that
                  // subscription, which stays registered but inactive, and the loop moves on to
                  // the next.
                  try {
                     dbManager.unsubscribe(subs[i], subs[i].isDurable());
                     removeTopicSubscription(subs[i]);
                  } catch (JMSException ex) {
                     log.warn("exception removing Topic", ex);
                     // but continue...
                  }
               }                  
            }
            
         } else if (dest instanceof JmsQueue) {         
            JmsQueue q = (JmsQueue)dest;
            try {
               QueueSubscription sub = getQueueSubscription(q);
               if (sub != null) {
                  // Passing the subscription's own client id makes the ownership check in
                  // stopSubscription pass.
                  stopSubscription(sub.getClientID(), q);
               }
            } catch (JMSException ex) {
               log.warn("exception removing Queue", ex);
            }
         }
      }
   }
}
