package com.obnefen.eas.jms;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.Destination;

/**
 * Base of the provider's queues and topics. A destination is known by its kind and name only, so
 * a copy that travelled inside a message equals the one it was copied from.
 */
public abstract class JmsDestination implements Destination, Serializable
{
    private static final long serialVersionUID = 7001L;

    String name;
    boolean temporary;

    /**
     * Counts the consumers of this connection-side object; a temporary destination may not be
     * deleted while it is above zero.
     */
    transient int consumerCount = 0;

    JmsDestination(String name, boolean temporary)
    {
        this.name = name;
        this.temporary = temporary;
    }

    String getName()
    {
        return name;
    }

    abstract boolean isTopic();

    boolean isQueue()
    {
        return !isTopic();
    }

    boolean isTemporary()
    {
        return temporary;
    }

    synchronized void consumerAdded()
    {
        consumerCount++;
    }

    synchronized void consumerRemoved()
    {
        if (consumerCount > 0)
        {
            consumerCount--;
        }
    }

    synchronized boolean hasConsumers()
    {
        return consumerCount > 0;
    }

    /**
     * Permanent destinations may be consumed by any connection.
     */
    public boolean isValidForConsumption(Connection c)
    {
        return true;
    }

    public boolean isValidForProduction(Connection c)
    {
        return true;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof JmsDestination))
        {
            return false;
        }
        JmsDestination other = (JmsDestination) o;
        if (other.isTopic() != isTopic())
        {
            return false;
        }
        if (name == null)
        {
            return other.name == null;
        }
        return name.equals(other.name);
    }

    public int hashCode()
    {
        int h = (name == null) ? 0 : name.hashCode();
        return isTopic() ? h : ~h;
    }

    public String toString()
    {
        return (isTopic() ? "Topic[" : "Queue[") + name + "]";
    }
}
