package com.obnefen.eas.appclientadmin.server;

import com.obnefen.eas.api.clientcontainer.a;
import com.obnefen.eas.api.clientcontainer.d;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * Tracks polling clients by id and holds published messages. Both expire after timeoutValue ms:
 * clients measured from their last poll, messages from publication.
 */
public class AppClientAdministrator implements com.obnefen.eas.api.clientcontainer.c, com.obnefen.eas.api.clientcontainer.b
{
    private Map               appClientMap  = new HashMap();

    private MessageStore      messageMap    = new MessageStore();

    private final static long ONE_SECOND    = 1000;

    // Default to 15 seconds.
    private long              timeoutValue  = 15000;

    static Category log = Category.getInstance(AppClientAdministrator.class.getName());

    public AppClientAdministrator()
    {
        super();

        // Read timeout value from System properties, which is expected to be in seconds.
        // Value is interpreted in ms, so we multiply with 1000
        try
        {
            // The property is in seconds, e.g. "30" gives 30000 ms. A missing or non-numeric value
            // keeps the 15000 ms default.
            timeoutValue = Long.parseLong(System.getProperty("appclientadmin.client.timeout"));
            timeoutValue *= ONE_SECOND;
        }
        catch (NumberFormatException e)
        {
            // No problem, we use default value.
        }
        catch (NullPointerException e)
        {
            // No problem, we use default value.
        }

        if (log.isDebugEnabled())
            log.debug("timeoutValue: " + this.timeoutValue);
    }

    public a[] listClients()
    {
        if (log.isDebugEnabled())
            log.debug("called listClients");

        // Always clean up before returning the list, since the periodic
        // garbage collection may not have run yet.
        collectGarbage();

        a[] result;
        synchronized (this.appClientMap)
        {
            // The values are copied under the lock so the sort and return happen without holding
            // it.
            result = (a[])appClientMap.values().toArray(new a[0]);
        }

        Arrays.sort(result, new c());

        return result;
    }

    /**
     * Internal clean up routine. Is called by listClients and periodically by the garbage collection command.
     */
    public void collectGarbage()
    {
        if (log.isDebugEnabled())
            log.debug("collecting garbage");

        Set toBeDeleted = new HashSet();
        long currentTime = System.currentTimeMillis();

        synchronized (this.appClientMap)
        {
            Set keys = appClientMap.keySet();

            // Collect all clients whose time since last call exceeds the timeout value
            for (Iterator it = keys.iterator(); it.hasNext();)
            {
                String key = (String)it.next();
                a client = (a)appClientMap.get(key);
                // A client expires when lastPoll + timeout < now. Example: last poll at 100000
                // with timeout 15000 is kept at 115000 and removed at 115001.
                if (client.getLastPollTimestamp() + this.timeoutValue < currentTime)
                {
                    // The timeout has expired ==> delete the application client
                    if (log.isDebugEnabled())
                        log.debug("collectGarbage, deleting: " + key);

                    // Keys are removed after the scan, since changing the map while iterating its
                    // key set fails fast.
                    toBeDeleted.add(key);
                }
            }

            // Remove all elements in toBeDeleted from the set of registered clients.
            for (Iterator it = toBeDeleted.iterator(); it.hasNext();)
            {
                String key = (String)it.next();
                appClientMap.remove(key);
            }
        }

        // Messages use the same timeout, measured from publication. This runs outside the
        // client-map lock.
        messageMap.collectGarbage(currentTime, timeoutValue);
    }

    public d[] checkForNewMessages(String id, boolean active)
    {
        long currentTime = System.currentTimeMillis();
        a client = null;

        synchronized (this.appClientMap)
        {
            client = (a)appClientMap.get(id);
            if (client == null)
            {
                // Unknown or already collected client: register it.
                if (log.isDebugEnabled())
                    log.debug("checkForNewMessages - added: " + id + " to the collection");

                // An unknown or already expired id is registered on its first poll.
                client = new a(id);
                appClientMap.put(id, client);
            }
        }

        // The lookup runs outside the client-map lock. currentTime was taken before it, so a
        // message published during the lookup is not skipped on the next poll.
        d[] newMessages = messageMap.getNewMessagesSince(client.getLastPollTimestamp(), id);

        synchronized (this.appClientMap)
        {
            client.setLastPollTimestamp(currentTime);
            if (log.isDebugEnabled())
                log.debug("set lastPollTimestamp for: " + id + " to: " + currentTime);

            // Expiry checks only lastPollTimestamp, so passive polls also keep a client alive.
            if (active)
            {
                // Only update the time of the last active poll if the client actively signals that it is still alive
                client.setLastActiveTimestamp(currentTime);
                if (log.isDebugEnabled())
                    log.debug("set lastActiveTimestamp for: " + id + " to: " + currentTime);
            }
        }

        return newMessages;
    }


    public void publishMessage(final d msg)
    {
        messageMap.addMessage(msg, System.currentTimeMillis());

        if (log.isDebugEnabled())
        {
            log.debug("Message published:");
            log.debug("Subject: " + msg.getSubject());
            log.debug("Body: " + msg.getBody());
            log.debug("Recievers:");
            String[] recievers = msg.getReceivers();
            // An empty receiver list means the message goes to every client.
            if (recievers.length == 0)
                log.debug("  Broadcast to all");
            else
            {
                for (int i = 0; i < recievers.length; i++)
                    log.debug("  " + recievers[i]);
            }
        }
    }

    /**
     * Removes the client from the list of connected clients.
     *
     * @param id the application client id
     */
    public void disconnectClient(String id)
    {
        if (log.isDebugEnabled())
            log.debug("called disconnect: " + id);

        // Pending messages expire through the message store's garbage collection.
        synchronized (this.appClientMap)
        {
            // Removing an unknown id has no effect. Pending messages remain until they expire.
            appClientMap.remove(id);
        }
    }

}
