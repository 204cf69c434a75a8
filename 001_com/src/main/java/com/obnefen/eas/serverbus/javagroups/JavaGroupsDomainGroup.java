/*
 * Implements DomainGroup on the base class b, mirroring the cluster group at domain scope. It
 * keeps a set of DomainGroupListeners for member joins and leaves, and a map from service class to
 * DomainServiceListeners. The handle hooks dispatch service additions and removals to every
 * listener whose class key the proxy's class is assignable to. Lookup and publish cast the
 * descriptor to g and pass it to the base methods. The group name is the domain name alone, and
 * new descriptors come back without any names preset.
 */
package com.obnefen.eas.serverbus.javagroups;

import com.obnefen.eas.api.serverbus.DomainGroup;
import com.obnefen.eas.api.serverbus.DomainGroupListener;
import com.obnefen.eas.api.serverbus.DomainMemberInfo;
import com.obnefen.eas.api.serverbus.DomainServiceDescriptor;
import com.obnefen.eas.api.serverbus.DomainServiceListener;
import com.obnefen.eas.api.serverbus.ServerBusService;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;

class JavaGroupsDomainGroup extends b
    implements DomainGroup
{
    final static Category log =
        Category.getInstance(JavaGroupsDomainGroup.class);

    /**
     * Registered DomainGroupListeners. Changes happen under this set's lock, and dispatch walks a
     * clone.
     */
    HashSet domainGroupListeners = new HashSet();

    /**
     * Maps a service Class to the HashSet of DomainServiceListeners registered for that class or
     * its subtypes.
     */
    HashMap class2listeners = new HashMap();
    
    JavaGroupsDomainGroup(e serverBusImpl,
                                     com.obnefen.eas.api.a.ManagementState domainInfo)
        throws Exception
    {
        super(serverBusImpl, domainInfo);
        // The field initializers have run by this point, so both registries exist before init()
        // starts.
        init();
    }
    
    /**
     * This method is package-private, unlike the public service-listener methods, so only code in
     * this package can register group listeners. A null listener is ignored.
     */
    void addDomainGroupListener(DomainGroupListener listener)
    {
        if (listener != null) {
            synchronized (domainGroupListeners) {
                domainGroupListeners.add(listener);
            }
        }
    }
    
    void removeDomainGroupListener(DomainGroupListener listener)
    {
        if (listener != null) {
            synchronized (domainGroupListeners) {
                domainGroupListeners.remove(listener);
            }
        }
    }

    protected void handleServiceAdded(g serviceDescriptor,
                                      Object proxy)
    {
        if (log.isDebugEnabled()) {
            log.debug("handleServiceAdded(): "
                      +"service="+proxy);
        }

        // Collects listeners for every registered class that the proxy's class is assignable to.
        // The proxy must implement ServerBusService for the cast below to succeed.
        Collection listeners = collectServiceListeners(proxy);

        // Dispatch addition to listeners
        // 
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            DomainServiceListener next = 
                (DomainServiceListener)i.next();
            next.serviceAdded((ServerBusService)proxy,
                              serviceDescriptor);
        }
    }

    protected void handleServiceRemoved(g serviceDescriptor,
                                        Object proxy)
    {
        // Uses the same matching as additions, so a listener gets the removal of any proxy it
        // could have been told about.
        Collection listeners = collectServiceListeners(proxy);

        // Dispatch removal to listeners
        // 
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            DomainServiceListener next = 
                (DomainServiceListener)i.next();
            next.serviceRemoved((ServerBusService)proxy,
                                serviceDescriptor);
        }
    }

    protected void handleMembersJoined(e[] members)
    {
        // Clone the listeners
        // 
        HashSet listeners = (HashSet)domainGroupListeners.clone();

        // Dispatch to listeners
        // 
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            DomainGroupListener next = (DomainGroupListener)i.next();
            next.membersJoined(members);
        }
        
    }

    
    protected void handleMembersLeft(e[] members)
    {
        // Clone the listeners
        // 
        HashSet listeners = (HashSet)domainGroupListeners.clone();

        // Dispatch to listeners
        // 
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            DomainGroupListener next = (DomainGroupListener)i.next();
            next.membersLeft(members);
        }
    }


    
    //
    // Lookup and publish methods
    //

    public DomainServiceDescriptor createServiceDescriptor()
    {
        // Unlike the cluster group, no cluster or server name is copied in, so the caller fills in
        // any fields it needs.
        g result = new g();
        
        return result;
    }
    
    public ServerBusService discoverService(Class serviceClass,
                                            DomainServiceDescriptor desc)
        throws IOException
    {
        // The descriptor is cast to g, and any other implementation throws ClassCastException.
        return _discoverService(serviceClass, (g)desc);
    }

    public ServerBusService[] discoverServices(Class serviceClass,
                                         DomainServiceDescriptor desc)
        throws IOException
    {
        return _discoverServices(serviceClass, (g)desc);
    }
    
    public String getDomainName()
    {
        return myInfo.getDomainName();
    }

    public DomainMemberInfo[] getMembers()
    {
        return _getMembers();
    }

    
    public void publishService(ServerBusService service,
                               DomainServiceDescriptor desc)
        throws IOException
    {
        _publishService(service, (g)desc);
    }
    
    /**
     * Example: domainName "prod" gives "prod", while the cluster group in that domain would use
     * "prod.web".
     */
    protected String getGroupName()
    {
        // Return "[domain]" 
        return myInfo.domainName;
    }
    
    //
    // @see com.obnefen.eas.api.serverbus.DomainServiceListener
    //
    
    public void addDomainServiceListener(DomainServiceListener listener,
                                         Class serviceClass)
    {
        HashSet listeners = null;

        // Get-or-create under the map lock, so concurrent first registrations for one class share
        // a single set. The put repeats harmlessly when the set already exists.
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
     * Removing a listener or class that was never registered does nothing. An emptied set stays in
     * the map.
     */
    public void removeDomainServiceListener(DomainServiceListener listener,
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
     * Example: with keys ServerBusService and X, and a proxy implementing X, the result holds the
     * listeners of both keys, and a listener under both appears once.
     */
    protected Collection collectServiceListeners(Object service)
    {
        // Create return value
        // 
        HashSet result = new HashSet();
        
        // Sync
        //
        Set keySet = null;
        
        synchronized (class2listeners) {
            
            // Fetch the key set (a view, not a copy)
            //
            keySet = class2listeners.keySet();
        
        }
        
        // First collect any listeners in effect
        // 
        for (Iterator i = keySet.iterator(); 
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

        // A new set that the caller may iterate without locking the registry.
        return result;
    }

}
