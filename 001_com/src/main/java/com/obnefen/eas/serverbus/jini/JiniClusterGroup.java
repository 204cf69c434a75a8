package com.obnefen.eas.serverbus.jini;

import com.obnefen.eas.api.serverbus.ClusterGroup;
import com.obnefen.eas.api.serverbus.ClusterGroupListener;
import com.obnefen.eas.api.serverbus.ClusterMemberInfo;
import com.obnefen.eas.api.serverbus.ClusterServiceDescriptor;
import com.obnefen.eas.api.serverbus.ClusterServiceListener;
import com.obnefen.eas.api.serverbus.ServerBusService;

import java.io.IOException;
import java.rmi.RemoteException;

import net.jini.lookup.ServiceDiscoveryListener;

/**
 * Cluster group built on Jini lookup caches. Each cache covers one service class and is restricted
 * to this group's cluster name.
 */
public class JiniClusterGroup extends JiniGroupBase
    implements ClusterGroup
{

    String clusterName;
    /**
     * Static, so both classes are shared by every instance and loaded on the first construction.
     */
    static Class primaryServiceClass;
    static Class secondaryServiceClass;
    
    JiniClusterGroup(ServerBusImpl serverBus, 
                     String clusterName)
    {
        super(serverBus);
        
        // Set cluster name
        //
        this.clusterName = clusterName;
        
        
        // Exceptions from building the two caches are swallowed, so construction still succeeds
        // and the caches are built later on first use. NoClassDefFoundError is an Error, so it is
        // not caught here and leaves the constructor.
        try {
            
            if (primaryServiceClass == null) {
                try {
                    primaryServiceClass =
                        Class.forName("com.obnefen.eas.api.b.q");
                }
                catch (ClassNotFoundException cnfe) {
                    throw new NoClassDefFoundError(cnfe.getMessage());
                }
                
            }
            // Building the cache now also registers its listener holder. addClusterServiceListener
            // works for a class only once its cache exists.
            fetchLookupCache(primaryServiceClass);
            
            if (secondaryServiceClass == null) {
                try {
                    secondaryServiceClass =
                        Class.forName("com.obnefen.eas.api.b.e");
                }
                catch (ClassNotFoundException cnfe) {
                    throw new NoClassDefFoundError(cnfe.getMessage());
                }
            
            }
            fetchLookupCache(secondaryServiceClass);
            
        }
        catch (Exception e) {
            // Ignore for now
        }

    }
    
    /**
     * Only clusterName is set. The null serverName and nodeName act as wildcards, so the cache
     * holds every service of that class in the cluster.
     */
    protected ServiceDescriptorEntry createCacheServiceDescriptor()
    {
        ServiceDescriptorEntry cacheEntry =
            new ServiceDescriptorEntry();
        
        // Set clustername
        //
        cacheEntry.clusterName = clusterName;
        
        // Set serverName to null (i.e. any), but include this
        // entry in the template to match to only get attributes
        // that has the serverName defined, i.e. all.
        //
        cacheEntry.serverName = null;
        
        return cacheEntry;
    }    
    
    
    /**
     * @see com.obnefen.eas.api.serverbus.ClusterGroup
     */
    public ClusterServiceDescriptor createServiceDescriptor()
    {
        ServiceDescriptorEntry descriptor =
            new ServiceDescriptorEntry();
        
        // Set clustername
        //
        descriptor.clusterName = clusterName;
        
        // Default to NULL for both serverName and nodeName
        // Serviced services must override serverName to be 
        // distinctive -- nodeName means that the service
        // is on this particular node
        //
        descriptor.serverName = ServiceDescriptorEntry.NULL_STRING;
        // nodeName is overwritten with the local node name when the descriptor is published.
        // serverName stays "NULL_STRING" unless the caller sets it, and ServerNameFilter then
        // matches that exact text.
        descriptor.nodeName = ServiceDescriptorEntry.NULL_STRING;
        
        return descriptor;
    }
    
    /**
     * @see com.obnefen.eas.api.serverbus.ClusterGroup
     */
    public ClusterMemberInfo[] getMembers()
    {
        //TODO
        return null;
    }

    /**
     * @see com.obnefen.eas.api.serverbus.ClusterGroup
     */
    public String getDomainName()
    {
        return serverBus.getDomainName();
    }
    
    /**
     * @see com.obnefen.eas.api.serverbus.ClusterGroup
     */
    public String getClusterName()
    {
        return clusterName;
    }
    
    
    
    /** 
     * @see com.obnefen.eas.api.serverbus.ClusterGroup
     */
    public void addClusterGroupListener(ClusterGroupListener listener)
    {
        // TODO
    }
    
    public void removeClusterGroupListener(ClusterGroupListener listener)
    {
        // Will always work, we ignore the listeners for now
        //
    }
    
    /**
     * @see com.obnefen.eas.api.serverbus.ClusterGroup
     */
    public void publishService(ServerBusService proxy,
                               ClusterServiceDescriptor desc)
        throws IOException
    {
        // Publish service
        //
        _publishService(proxy,
                        (ServiceDescriptorEntry)desc);
    }


        
    
    /**
     * desc must be a ServiceDescriptorEntry, or the cast fails.
     */
    public ServerBusService discoverService(Class serviceClass,
                                            ClusterServiceDescriptor desc)
        throws RemoteException
    {
        return _discoverService(serviceClass,
                              (ServiceDescriptorEntry)desc);
    }

    
    public ServerBusService[] discoverServices(Class serviceClass,
                                     ClusterServiceDescriptor desc)
        throws RemoteException
    {
        return _discoverServices(serviceClass,
                               (ServiceDescriptorEntry)desc);
    }

    
    public ClusterServiceDescriptor[] discoverServiceDescriptors(Class serviceClass)
        throws RemoteException
    {
        // The array is sized exactly, so toArray fills it in place. Example: three descriptors
        // give an array of length 3, and none give an empty array.
        java.util.ArrayList result = _discoverServiceDescriptors(serviceClass);
        ClusterServiceDescriptor[] types = new ClusterServiceDescriptor[result.size()];
        result.toArray(types);
        
        return types;
    }

    
    /**
     * A holder exists only for classes whose cache was built through fetchLookupCache. For any
     * other class this throws IllegalStateException.
     */
    public void addClusterServiceListener(ClusterServiceListener listener, 
                                          Class serviceClass)
    {
        // Fetch serviceDiscoveryListeners adapter
        //
        ServiceListenerHolder adapter = null;
        
        // Synchronize to ensure that we do not "loose" any adapters
        //
        synchronized (serviceDiscoveryListeners) {
        
            // Fetch adapter
            //
            adapter = (ServiceListenerHolder)
                serviceDiscoveryListeners.get(serviceClass);
        }
        
        // If no adapter exists, we probably coded it wrong :-)
        //
        if (adapter != null) {

            // Save for later
            //
            adapter.addListener(listener);
       
        }
        else {
                
            throw new IllegalStateException("No clustergroup defined for "+
                                            "class="+serviceClass.getName());
        }
    }
  

    /**
     * Throws IllegalStateException for a class that has no cache yet, just like adding.
     */
    public void removeClusterServiceListener(ClusterServiceListener listener,
                                             Class serviceClass)
    {
        
        // Fetch serviceDiscoveryListeners adapter
        //
        ServiceListenerHolder adapter = null;
        
        // Synchronize to ensure that we do not "loose" any adapters
        //
        synchronized (serviceDiscoveryListeners) {
        
            // Fetch adapter
            //
            adapter = (ServiceListenerHolder)
                serviceDiscoveryListeners.get(serviceClass);
        }
        
        // If no adapter exists, we probably coded it wrong :-)
        //
        if (adapter != null) {

            // Remove listener
            //
            adapter.removeListener(listener);
       
        }
        else {
                
            throw new IllegalStateException("No clustergroup defined for "+
                                            "class="+serviceClass.getName());
        }
    }
    
    /**
     * Each new cache gets its own holder, which fetchLookupCache stores under the service class.
     */
    protected ServiceDiscoveryListener createServiceDiscoveryListenerForNewCache()
    {
        return new ServiceListenerHolder();
    }
    
}
