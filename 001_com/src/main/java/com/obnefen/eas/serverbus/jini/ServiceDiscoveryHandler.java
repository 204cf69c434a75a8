/*
 * Adapts Jini discovery events to two dispatch hooks. It first asks hasListeners() and drops the
 * event when it returns false. Otherwise it finds the first ServiceDescriptorEntry in the service
 * item's attributes and passes the proxy and that entry to dispatchServiceAdded or
 * dispatchServiceRemoved. Change events are ignored.
 */
package com.obnefen.eas.serverbus.jini;

import com.obnefen.eas.api.serverbus.ServerBusService;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;

public abstract class ServiceDiscoveryHandler
    implements ServiceDiscoveryListener
{
    /**
     * Checked at the start of each add and remove event, before any attributes are read.
     */
    abstract protected boolean hasListeners();
    
    public void serviceAdded(ServiceDiscoveryEvent event)
    {
        // Check if we have any listeners before we proceed
        // to reduce overhead
        //
        if (!hasListeners()) {
           
            // Do nothing
            //
            return;
        }
        
        // Fetch proxy
        //
        Object proxy =
            event.getPostEventServiceItem().service;
        
        // Fetch attributes
        //
        Entry[] entries =
            event.getPostEventServiceItem().attributeSets;
            
        // A service item without a ServiceDescriptorEntry leads to no dispatch.
        if (entries != null) {
            
            // Loop through entries
            //
            for (int i = 0; i < entries.length; i++) {
            
                // Fetch next
                //
                Entry next = entries[i];
            
                // Check if we found the descriptor
                //
                if (next instanceof ServiceDescriptorEntry) {
                
                    // The proxy comes from the post-event item, the service as it now is. It must
                    // implement ServerBusService, and only the first descriptor entry is passed
                    // on.
                    dispatchServiceAdded((ServerBusService)
                                         event.getPostEventServiceItem().service,
                                         (ServiceDescriptorEntry)next);
                    
                    // Done
                    //
                    return;
                }
            }
        }
    }

    abstract protected void dispatchServiceAdded(ServerBusService proxy,
                                                 ServiceDescriptorEntry entry);

    
    /**
     * Attribute changes to a service already discovered reach no listener.
     */
    public void serviceChanged(ServiceDiscoveryEvent event)
    {
        // Do nothing
        //
    }
    

    public void serviceRemoved(ServiceDiscoveryEvent event)
    {
        // Check if we have any listeners before we proceed
        // to reduce overhead
        //
        if (!hasListeners()) {
           
            // Do nothing
            //
            return;
        }
        
        // Fetch attributes
        //
        Entry[] entries =
            event.getPreEventServiceItem().attributeSets;


        // In a removal event the post-event item is null, so both the attributes and the proxy are
        // read from the pre-event item.
        if (entries != null) {
            
            // Loop through entries
            //
            for (int i = 0; i < entries.length; i++) {
            
                // Fetch next
                //
                Entry next = entries[i];
            
                // Check if we found the descriptor
                //
                if (next instanceof ServiceDescriptorEntry) {
                
                    ServerBusService proxy = null;
                    ServiceItem item = event.getPreEventServiceItem();
                    
                    if (item != null) {
                        proxy = (ServerBusService)item.service;
                    }
                    
                    // The entry passed on is the one the service carried before it was removed.
                    dispatchServiceRemoved(proxy,
                                           (ServiceDescriptorEntry)next);
                    
                    // Done
                    //
                    return;
               }
            }
        }
    }
    
    
    abstract protected void dispatchServiceRemoved(ServerBusService proxy,
                                                   ServiceDescriptorEntry entry);
}
