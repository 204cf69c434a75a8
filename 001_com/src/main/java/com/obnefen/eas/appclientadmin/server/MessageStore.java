package com.obnefen.eas.appclientadmin.server;

import com.obnefen.eas.api.clientcontainer.d;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * Set of published messages with publication times. Every access holds the lock on messageSet.
 */
public class MessageStore
{
    static Category log = Category.getInstance(MessageStore.class.getName());

    /**
     * The wrapper does not override equals, so the same message published twice is stored twice.
     */
    private class TimestampedMessage
    {
        public d message;

        public long                  timestamp;

        public TimestampedMessage(d message, long timestamp)
        {
            super();
            this.message = message;
            this.timestamp = timestamp;
        }
    }

    private Set               messageSet    = new HashSet();

    /**
     * Adds a new message to the store
     * @param message the mesage to store
     * @param timestamp the time the message was published
     */
    public void addMessage(d message, long timestamp)
    {
        synchronized(this.messageSet)
        {
            this.messageSet.add(new TimestampedMessage(message, timestamp));
        }
    }

    /**
     * Collects messages that has timestamps that are larger than lastPollTimestamp and that are broadcast messages or have 'id' as a receiver.
     * @param lastPollTimestamp the earliest timestamp for acceppted messages; -1 yields no messages
     * @param id the applicaiton client id.
     * @return an array of new, accepted messages
     */
    public d[] getNewMessagesSince(long lastPollTimestamp, String id)
    {
        // -1 is a sentinel that always yields no messages.
        if (lastPollTimestamp == -1)
            return new d[0];

        // A HashSet, so entries equal under d's equals are returned once and the array order is
        // unspecified.
        Set result = new HashSet();

        synchronized (this.messageSet)
        {
            for (Iterator it = this.messageSet.iterator(); it.hasNext();)
            {
                TimestampedMessage msg = (TimestampedMessage)it.next();
                // Strictly newer only. A message stamped exactly at lastPollTimestamp is not
                // returned.
                if (lastPollTimestamp < msg.timestamp)
                {
                    if (msg.message.isBroadcastMessage() || msg.message.isClientReceiver(id))
                    {
                        result.add(msg.message);
                    }
                }
            }
        }

        d[] resultArray = new d[result.size()];
        result.toArray(resultArray);

        return resultArray;
    }

    /**
     * Collect all expired messages from the message store.
     * @param timestamp the current time
     * @param timeout the time after which a message expires
     */
    public void collectGarbage(long timestamp, long timeout)
    {
        // Collect all elements to be deleted and then remove from the messages store afterwards.
        Set toBeDeleted = new HashSet();

        synchronized (this.messageSet)
        {
            for (Iterator it = this.messageSet.iterator(); it.hasNext();)
            {
                TimestampedMessage msg = (TimestampedMessage)it.next();
                // Example: published at 50000 with timeout 15000, the message is removed from
                // 65001 on.
                if (msg.timestamp + timeout < timestamp)
                {
                    // The timeout has expired ==> delete the message
                    if (log.isDebugEnabled())
                        log.debug("collectGarbage, deleting: " + msg.message.getSubject());

                    toBeDeleted.add(msg);
                }

            }
            // Entries are removed after the scan, since changing the set while iterating it fails
            // fast.
            for (Iterator it = toBeDeleted.iterator(); it.hasNext();)
            {
                this.messageSet.remove(it.next());
            }
        }
    }
}
