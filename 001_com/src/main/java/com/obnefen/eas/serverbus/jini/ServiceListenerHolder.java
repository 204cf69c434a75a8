package com.obnefen.eas.serverbus.jini;

import com.obnefen.eas.api.serverbus.ClusterServiceListener;
import com.obnefen.eas.api.serverbus.ServerBusService;

import java.util.HashSet;
import java.util.Iterator;

/**
 * The cluster service listeners of one lookup cache. Discovery events are
 * passed to a copy of the set, so a listener may add or remove listeners
 * while it is called.
 */
class ServiceListenerHolder extends ServiceDiscoveryHandler
{
    HashSet listeners = new HashSet();

    void addListener(ClusterServiceListener listener)
    {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    void removeListener(ClusterServiceListener listener)
    {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    protected boolean hasListeners()
    {
        synchronized (listeners) {
            return !listeners.isEmpty();
        }
    }

    private HashSet copy()
    {
        synchronized (listeners) {
            return (HashSet)listeners.clone();
        }
    }

    protected void dispatchServiceAdded(ServerBusService proxy,
                                        ServiceDescriptorEntry entry)
    {
        for (Iterator i = copy().iterator(); i.hasNext();) {
            ((ClusterServiceListener)i.next()).serviceAdded(proxy, entry);
        }
    }

    protected void dispatchServiceRemoved(ServerBusService proxy,
                                          ServiceDescriptorEntry entry)
    {
        for (Iterator i = copy().iterator(); i.hasNext();) {
            ((ClusterServiceListener)i.next()).serviceRemoved(proxy, entry);
        }
    }
}
