/*
 * Implements ClusterGroup on top of the base class b by keeping two listener registries: a set of
 * ClusterGroupListeners told about member joins and leaves, and a map from service class to a set
 * of ClusterServiceListeners. When a handle hook receives a service added or removed, it gathers
 * every listener registered under any class the proxy's class is assignable to and calls each one.
 * The lookup and publish methods cast the ClusterServiceDescriptor to g and pass it to the base's
 * underscore-prefixed methods. The group name combines the domain and cluster names.
 */
package com.obnefen.eas.serverbus.javagroups;

import com.obnefen.eas.api.serverbus.ClusterGroup;
import com.obnefen.eas.api.serverbus.ClusterGroupListener;
import com.obnefen.eas.api.serverbus.ClusterMemberInfo;
import com.obnefen.eas.api.serverbus.ClusterServiceDescriptor;
import com.obnefen.eas.api.serverbus.ClusterServiceListener;
import com.obnefen.eas.api.serverbus.ServerBusService;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Category;

class JavaGroupsClusterGroup extends b
    implements ClusterGroup
{
    private final static Category log =
        Category.getInstance(JavaGroupsClusterGroup.class);

    /**
     * Registered ClusterGroupListeners. Add and remove lock on this set, and dispatch walks a
     * clone of it, so a listener can change the registry from inside a callback.
     */
    HashSet clusterGroupListeners = new HashSet();

    /**
     * Maps a service Class to a HashSet of ClusterServiceListeners. A listener registered under an
     * interface or superclass also hears about any proxy whose class is assignable to that key.
     */
    final HashMap class2listeners = new HashMap();
    
    JavaGroupsClusterGroup(e serverBusImpl,
                                     com.obnefen.eas.api.a.ManagementState domainInfo)
        throws Exception
    {
        super(serverBusImpl, domainInfo);
        // init() runs after the base constructor has stored its arguments, and after the field
        // initializers above have created both registries, so callbacks made during init find
        // non-null collections.
        init();
    }
    
    /**
     * @see com.obnefen.eas.api.serverbus.ClusterGroupListener
     */
    public void addClusterGroupListener(ClusterGroupListener listener)
    {
        // A null listener is ignored. Because the registry is a HashSet, adding the same listener
        // twice leaves one entry, so it is notified once.
        if (listener != null) {
            synchronized (clusterGroupListeners) {
                clusterGroupListeners.add(listener);
            }
        }
    }
    
    public void removeClusterGroupListener(ClusterGroupListener listener)
    {
        if (listener != null) {
            synchronized (clusterGroupListeners) {
                clusterGroupListeners.remove(listener);
            }
        }
    }

    
    /**
     * @see com.obnefen.eas.api.serverbus.ClusterServiceListener
     */
    public void addClusterServiceListener(ClusterServiceListener listener,
                                          Class serviceClass)                                  
    {
        HashSet listeners = null;

        // The map lock covers only the get-or-create step, so two callers for a new class share
        // one set. The put also runs when the set already exists, and then it stores the same set
        // again.
        synchronized (class2listeners) {
            
            // Try the quick way 
            //
            listeners = (HashSet)class2listeners.get(serviceClass);
        
            // This is the first time for this serviceClass
            //
            if (listeners == null) {
                
                // Create a new HashSet
                //
                listeners = new HashSet();
            }
        
            // Add/set (if new)
            //
            class2listeners.put(serviceClass, listeners);
        }
        
        // Now we can add to the set of listeners
        //        
        synchronized (listeners) {
            
            // Add listener for this service class
            //
            listeners.add(listener);
        }
    }


    /**
     * The set stays in the map even when its last listener is removed. An empty set adds nothing
     * in collectServiceListeners.
     */
    public void removeClusterServiceListener(ClusterServiceListener listener,
                                             Class serviceClass)
    {
        HashSet listeners = null;

        synchronized (class2listeners) {
            
            // Try the quick way 
            //
            listeners = (HashSet)class2listeners.get(serviceClass);
            
        }
        
        // If any, remove
        //
        if (listeners != null) {
            
            // Now we can remove from the set of listeners
            //        
            synchronized (listeners) {
                
                // remove listener for this service class
                //
                listeners.remove(listener);
            }
            
        }
    }
    
    /**
     * Builds a fresh set, so dispatch never iterates the registry itself. Example: listener A is
     * registered under ServerBusService and listener B under a subinterface X. A proxy
     * implementing X matches both keys and yields {A, B}. If A were registered under both keys,
     * the HashSet would still hold it once.
     */
    protected Collection collectServiceListeners(Object service)
    {
        // Create return value
        // 
        HashSet result = new HashSet();
        
        // First collect any listeners in effect
        // 
        for (Iterator i = class2listeners.keySet().iterator(); 
             i.hasNext();) {
            
            // Get next class
            //
            Class clazz = (Class)i.next();
        
            // match?
            //
            if (clazz.isAssignableFrom(service.getClass())) {
                
                // Add all listeners to return result
                //
                result.addAll((Collection)class2listeners.get(clazz));
            }
        }
        
        return result;

    }
    
    protected void handleServiceAdded(g serviceDescriptor,
                                      Object proxy)
    {
        if (log.isDebugEnabled()) {
            log.debug("handleServiceAdded(): "
                      +"service="+proxy);
        }

        // The proxy must implement ServerBusService, or the cast in the loop throws
        // ClassCastException.
        Collection listeners = collectServiceListeners(proxy);

        // Dispatch addition to listeners
        // 
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ClusterServiceListener next = 
                (ClusterServiceListener)i.next();
            next.serviceAdded((ServerBusService)proxy,
                              serviceDescriptor);
        }
    }

    protected void handleServiceRemoved(g serviceDescriptor,
                                        Object proxy)
    {
        // Same lookup as in handleServiceAdded, so listeners for any supertype of the proxy's
        // class receive the removal.
        Collection listeners = collectServiceListeners(proxy);

        // Dispatch removal to listeners
        // 
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ClusterServiceListener next = 
                (ClusterServiceListener)i.next();
            next.serviceRemoved((ServerBusService)proxy,
                                serviceDescriptor);
        }
    }

    protected void handleMembersJoined(e[] members)
    {
        // Clone the listeners
        // 
        HashSet listeners = (HashSet)clusterGroupListeners.clone();

        // Dispatch to listeners
        // 
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ClusterGroupListener next = (ClusterGroupListener)i.next();
            // Every listener receives the same members array.
            next.membersJoined(members);
        }
        
    }

    
    protected void handleMembersLeft(e[] members)
    {
        // Clone the listeners
        // 
        HashSet listeners = (HashSet)clusterGroupListeners.clone();

        // Dispatch to listeners
        // 
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ClusterGroupListener next = (ClusterGroupListener)i.next();
            next.membersLeft(members);
        }
    }


    
    //
    // Lookup and publish methods
    //

    public ClusterServiceDescriptor createServiceDescriptor()
    {
        // The new descriptor already carries this member's cluster and server names from myInfo,
        // and the caller may change them before use.
        g result = new g();

        result.clusterName = myInfo.clusterName;
        result.serverName = myInfo.serverName;
        
        return result;
    }
    
    public ServerBusService discoverService(Class serviceClass,
                                            ClusterServiceDescriptor desc)
        throws IOException
    {
        // A descriptor that is not a g makes this cast throw ClassCastException. The same holds
        // for the other lookup and publish methods.
        return _discoverService(serviceClass, (g)desc);
    }

    public ClusterServiceDescriptor[] discoverServiceDescriptors(Class serviceClass)
        throws IOException
    {
        return _discoverServiceDescriptors(serviceClass);
    }

    
    public ServerBusService[] discoverServices(Class serviceClass,
                                         ClusterServiceDescriptor desc)
        throws IOException
    {
        return _discoverServices(serviceClass, (g)desc);
    }
    
    public String getClusterName()
    {
        return myInfo.clusterName;
    }
    
    public String getDomainName()
    {
        return myInfo.getDomainName();
    }

    public ClusterMemberInfo[] getMembers()
    {
        return _getMembers();
    }

    
    public void publishService(ServerBusService service,
                               ClusterServiceDescriptor desc)
        throws IOException
    {
        _publishService(service, (g)desc);
    }
    
    /**
     * Example: domainName "prod" and clusterName "web" give "prod.web". The domain group uses the
     * domain name alone, so the two group names differ.
     */
    protected String getGroupName()
    {
        // Return "[domain].[cluster]" 
        return myInfo.domainName+"."+myInfo.clusterName;
    }
}
