/*
 * Names a topic subscription by the pair of client ID and subscription name, compared by value, so
 * two instances built from the same pair are equal and hash alike.
 */
package com.obnefen.eas.jms;

import java.io.Serializable;

/**
 * Identifies a topic subscription by the pair of client ID and subscription name.
 */
class SubscriptionId implements Serializable
{
    private static final long serialVersionUID = 7010L;

    final String clientID;
    final String name;

    SubscriptionId(String clientID, String name)
    {
        this.clientID = clientID;
        this.name = name;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof SubscriptionId))
        {
            return false;
        }
        SubscriptionId other = (SubscriptionId) o;
        // Either part may be null, and two nulls match.
        return same(clientID, other.clientID) && same(name, other.name);
    }

    private static boolean same(String a, String b)
    {
        return (a == null) ? (b == null) : a.equals(b);
    }

    public int hashCode()
    {
        // Combines both hashes with XOR, a null part counting as 0, so equal pairs always hash
        // alike.
        return (clientID == null ? 0 : clientID.hashCode()) ^ (name == null ? 0 : name.hashCode());
    }

    public String toString()
    {
        return clientID + "/" + name;
    }
}
