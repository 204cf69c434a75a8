/*
 * Shared base for the Jini-backed groups. It keeps one LookupCache per service class, built on
 * first use through the server bus's ServiceDiscoveryManager. Each cache uses a template from the
 * subclass's createCacheServiceDescriptor and a discovery listener from
 * createServiceDiscoveryListenerForNewCache, and the listener is kept per class so subclasses can
 * reach it later. The discovery methods read from these caches, filtering by server name where a
 * descriptor is given. Publishing stamps the local node name on the descriptor and hands it to the
 * server bus.
 */
package com.obnefen.eas.serverbus.jini;

import com.obnefen.eas.api.serverbus.ServerBusService;
import com.obnefen.eas.util.Util;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceItemFilter;

import org.apache.log4j.Category;

abstract class JiniGroupBase
{
    private final static Category log =
        Category.getInstance(JiniGroupBase.class);

    // Instance variables
    //
    ServerBusImpl serverBus;
    /**
     * Service Class to LookupCache. fetchLookupCache also holds this map's lock across check,
     * create and store, so each class gets at most one cache.
     */
    Map lookupCaches;
    /**
     * Service Class to the discovery listener attached to that class's cache. Only classes whose
     * hook returned a non-null listener have an entry.
     */
    Map serviceDiscoveryListeners;
    
    
    public JiniGroupBase(ServerBusImpl serverBus)
    {
        this.serverBus = serverBus;
        
        // Create the maps for lookup cache and service discovery 
        // listeners respectively.
        //
        lookupCaches = new Hashtable();
        serviceDiscoveryListeners = new Hashtable();
    }
    
    /**
     * Called once for each new cache. Returning null creates the cache without a listener, and
     * nothing is stored in serviceDiscoveryListeners.
     */
    abstract protected ServiceDiscoveryListener createServiceDiscoveryListenerForNewCache();
    
    /**
     * A second caller for the same class waits on the lock and then gets the cache the first
     * caller created. If createLookupCache throws RemoteException, nothing is stored and the next
     * call tries again.
     */
    protected LookupCache fetchLookupCache(Class serviceClass)
        throws RemoteException
    {
        // Fetch "cached" lookup
        // 
        LookupCache result = null;
     
        synchronized (lookupCaches) {
             
            // If we have already created a lookup, reuse it
            // instead.
            //
            result = (LookupCache)lookupCaches.get(serviceClass);
            
            // A cache already exists for this class, so it is reused and no template or listener
            // is built.
            if (result != null) {
                if (log.isDebugEnabled()) {
                    log.debug("fetchLookupCache: found in cache: "
                              +result);
                }
                return result;
            }
            
            // We need to create the lookup cache

            // Lookup for both clustername and serverName
            // 
            ServiceDescriptorEntry cacheEntry = createCacheServiceDescriptor();
            
            if (log.isDebugEnabled()) {
                log.debug("fetchLookupCache(): "
                          +"creating new LookupCache, "
                          +"type="+serviceClass.getName()+", "
                          +"cacheEntry.clusterName="+cacheEntry.clusterName+", "
                          +"cacheEntry.serverName="+cacheEntry.serverName);
            }
            
            // Create template
            //
            ServiceTemplate template =
                new ServiceTemplate(null,
                                    new Class[] { serviceClass },
                                    new Entry[] { cacheEntry });
         
            // Create the cache
            //
            ServiceDiscoveryListener sdl = 
                createServiceDiscoveryListenerForNewCache();
            
            // The null service ID and the single-type array match any service of serviceClass.
            // Under Jini entry matching, the cacheEntry's null fields are wildcards and its
            // non-null fields must be equal. The null filter keeps every match in the cache, and
            // sdl receives the cache's add and remove events.
            result =
                serverBus.serviceDiscoveryManager.
                createLookupCache(template,
                                  null,
                                  sdl);
            
            // Save for later
            //
            lookupCaches.put(serviceClass, result);
            
            // Save the listener for later
            //
            if (sdl != null) {
                // This lock is taken while lookupCaches is already held, so the order is
                // lookupCaches first, then serviceDiscoveryListeners.
                synchronized (serviceDiscoveryListeners) {
                    serviceDiscoveryListeners.put(serviceClass,sdl);
                }
            }
         
            if (log.isDebugEnabled()) {
                log.debug("fetchLookupCache: created new LookupCache "
                          +"for type="+serviceClass.getName()
                          +", result="+result);
            }
            // Return cache
            //
            return result;
        }
    }
 
  
    /*
     * Used by fetchLookupCache to create the template entry
     * for a new lookup cache
     */
    abstract protected ServiceDescriptorEntry createCacheServiceDescriptor();

    
    
    /**
     * This changes the caller's descriptor: any nodeName already set is replaced with this node's
     * name before publishing.
     */
    protected void _publishService(ServerBusService proxy,
                                  ServiceDescriptorEntry desc)
        throws IOException
    {
        // Add nodename to descriptor
        //
        desc.nodeName = getNodeName();

        // Use serverbus to publish service
        //
        serverBus.publishService(proxy, desc);
    }
    
    /**
     * Supplies the node name stamped in _publishService.
     */
    protected String getNodeName()
    {
        // Fetch node name
        //
        return Util.getNodeName();
    }

    /**
     * If no cache has been created for serviceClass, nothing is discarded and only the debug line
     * runs.
     */
    public void discardDiscoveredService(Class serviceClass,
                                         Object proxy)
    {
        // Create result
        //
        LookupCache lookupCache = null;
        
        // Synchronize to ensure that we do not remove any caches
        //
        synchronized (lookupCaches) {
        
            // Fetch lookupcache
            //
            
            lookupCache = (LookupCache)
                lookupCaches.get(serviceClass);
        }
        
        // IF no lookup cache, do nothing
        //
        if (lookupCache != null) {
            
            // do real discard
            //
            lookupCache.discard(proxy);
        }
        
        // The log shows lookupCache=null when no cache existed for the class.
        if (log.isDebugEnabled()) {
            log.debug("discardDiscoveredService(): "
                      +"type="+serviceClass.getName()+", "
                      +"service="+proxy+", "
                      +"lookupCache="+lookupCache);
        }
    }
    
    
    /**
     * Delegates directly to the server bus, with no cache involved.
     */
    public void revokeService(ServerBusService service)
    {
        serverBus.revokeService(service);
    }
    
    
    /**
     * The cache is created on first use. The filter keeps items whose descriptor's serverName
     * equals desc's. Example: desc serverName "s1" returns one cached item published with
     * serverName "s1", or null if none. A null serverName accepts any item that has a descriptor
     * entry.
     */
    protected ServerBusService _discoverService(Class serviceClass,
                                                ServiceDescriptorEntry desc)
        throws RemoteException
    {
        // Create filter
        //
        ServiceItemFilter filter = 
            new ServerNameFilter(desc.getServerName());
        
        LookupCache lfc =
            fetchLookupCache(serviceClass);
     
        // Do lookup
        // 
        ServiceItem item = 
            lfc.lookup(filter);
        
        // Logging
        //
        if (log.isDebugEnabled()) {
            log.debug("_discoverService() type="+serviceClass.getName()
                      +", serverName="+desc.serverName
                      +", clusterName="+desc.clusterName
                      +", result="+(item == null ? "null" : item.service));
        }
        
        if (item != null) {
            // Only the proxy is returned, and the item's attributes are dropped.
            return (ServerBusService)item.service;
        }
        else {
            return null;
        }
    }

    protected ServerBusService[] _discoverServices(Class serviceClass,
                                         ServiceDescriptorEntry desc)
        throws RemoteException
    {
        // Create filter
        //
        ServiceItemFilter filter = 
            new ServerNameFilter(desc.getServerName());
  
        // Uses the same cache and server-name filter as _discoverService. With Integer.MAX_VALUE
        // as the limit, all matching cached items are returned.
        LookupCache lfc =
            fetchLookupCache(serviceClass);
     
        // Do lookup
        // 
        ServiceItem[] items = 
            lfc.lookup(filter, Integer.MAX_VALUE);

        // Convert to proxies
        //
        ServerBusService[] result = new ServerBusService[items.length];
        // When nothing matches, items is empty and the result is an empty array rather than null.
        for (int i = 0; i < result.length; i++) {
            result[i] = (ServerBusService)items[i].service;
        }
        
        // Return
        //
        return result;
    }
    
    /**
     * No server-name filter is applied. Every ServiceDescriptorEntry attribute of every cached
     * item is collected, so an item carrying two such entries adds two descriptors.
     */
    protected java.util.ArrayList _discoverServiceDescriptors(Class serviceClass)
        throws RemoteException
    {
        LookupCache lfc =
            fetchLookupCache(serviceClass);
        
        // Do lookup
        //
        ServiceItem[] items =
            lfc.lookup(null, Integer.MAX_VALUE);
        
        // Collect the descriptors
        //
        java.util.ArrayList result = new java.util.ArrayList();
        for (int i = 0; i < items.length; i++) {
            Entry[] attributes = items[i].attributeSets;
            
            for (int j = 0; j < attributes.length; j++) {
                if (attributes[j] instanceof ServiceDescriptorEntry) {
                    result.add(attributes[j]);
                }
            }
        }
        
        // Return
        //
        return result;
    }
    
    
    /**
     * Filter by serverName
     * 
     */
    static class ServerNameFilter
        implements ServiceItemFilter
    {
        // Instance variables
        //
        String serverName;

        /**
         * A null serverName means any server.
         */
        ServerNameFilter(String serverName)
        {
            this.serverName = serverName;
        }
    

        /**
         * Declared in ServiceItemFilter
         * 
         */
        public boolean check(ServiceItem item)
        {
            // Only the first ServiceDescriptorEntry in the array is examined.
            Entry[] attributes = item.attributeSets;

            if (log.isDebugEnabled()) {
                log.debug("GroupServiceItemFilter.check(): "
                          +"entries="+attributes.length);
            }

            if (attributes != null) {
                     
                // Find entries
                //
                for (int i = 0; i < attributes.length; i++) {

                    if (log.isDebugEnabled()) {
                        log.debug("# entries["+i+"]="+attributes[i]);
                    }

                    // The first descriptor entry decides the result. Example: filter "s1" with
                    // entries [other, {serverName "s2"}, {serverName "s1"}] returns false at the
                    // "s2" entry.
                    if (attributes[i] instanceof ServiceDescriptorEntry) {
                        ServiceDescriptorEntry jsd =
                            (ServiceDescriptorEntry)attributes[i];
             
                        if (log.isDebugEnabled()) {
                            log.debug("GroupServiceItemFilter.check(): "
                                      +"serverName="+serverName+", "
                                      +"jsd.serverName="+jsd.serverName+", "
                                      +"jsd.clusterName="+jsd.clusterName);
                        }

                        // Check serverName (if any)
                        //
                        if (serverName != null) {
                            return serverName.equals(jsd.serverName);
                        }
                        else {
                            // No specific serverName?
                            //
                            return true;
                        }
                    }
                }           
            }
            // Reached when the item has no ServiceDescriptorEntry, so such items never pass the
            // filter.
            return false;
        }
    }
}
