/*
 * Queues connector metadata through addConnector and, on start, turns it into running controllers
 * and published services. doStart first fetches the component transaction manager from the bean
 * context, then creates and starts a controller per queued connector, then registers the
 * ServiceProvider under p.class and one inbound messaging provider per started connector that has
 * an inbound resource adapter. ServiceProvider maps selector strings to p instances and answers
 * lookups keyed by a string or by a ResourceReference's JNDI name. doStop reverses this: it
 * cancels bootstrap timers, revokes the services, stops the controllers and releases any cached
 * system manager. doInit must run before doStart because it creates the provider that doStart
 * registers.
 */
package com.obnefen.eas.connector.kernlet;

import com.obnefen.eas.api.container.SystemContainer;
import com.obnefen.eas.api.container.SystemManager;
import com.obnefen.eas.api.management.servermodel.Util;
import com.obnefen.eas.api.metamodel.Connector;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.service.p;
import com.obnefen.eas.api.service.q;
import com.obnefen.eas.connector.management.ConnectorResourceMO;
import com.obnefen.eas.connector.management.ResourceAdapterMO;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;
import com.obnefen.util.o;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServiceRevokedEvent;
import java.beans.beancontext.BeanContextServiceRevokedListener;
import java.beans.beancontext.BeanContextServices;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TooManyListenersException;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.resource.ResourceException;
import javax.transaction.TransactionManager;

import org.apache.log4j.Category;

public class ConnectorArchitectureKernlet extends AbstractEASKernlet
{
	private static final Category log = Category.getInstance(ConnectorArchitectureKernlet.class);
	
	/**
	 * Created in the constructor so connectors can be queued before start; installConnectors reads
	 * it in order, and it is kept across stop, so a later start installs the same list again.
	 */
	protected ArrayList connectors;
	/**
	 * Holds only controllers whose start returned true; rebuilt by installConnectors and set to
	 * null by doStop.
	 */
	protected ArrayList raControllers;
	/**
	 * The same instance is added to the bean context at start and revoked at stop, so the revoke
	 * matches the registration.
	 */
	protected ServiceProvider serviceProvider;
	protected com.obnefen.eas.api.service.a componentTransactionManager;
	protected q recoveryManager;
	/**
	 * Created on first use by getBootstrapContext and reused; doStop cancels its timers but keeps
	 * the object.
	 */
	private b bootstrapContext;
	/**
	 * One entry per started connector that declares an inbound resource adapter; rebuilt by
	 * installConnectors and walked by the register and unregister methods.
	 */
	private ArrayList raproviders;
	/**
	 * Cached by getSystemManager and reset to null by its revocation listener when the container
	 * withdraws the service.
	 */
	private SystemManager systemManager;

	boolean isStarting() {
	    if (state == 3) return true;
	    return false;
	}
	
	boolean isStarted() {
        if (state == 4) return true;
	    return false;
	}

	boolean isStopping() {
	    if (state == 5) return true;
	    return false;
	}

	/**
	 * True while the inherited state is 3, 4 or 5, the values tested by the three checks above.
	 */
	boolean isActive() {
	    if (isStarted() || isStarting() || isStopping()) return true;
	    return false;
	}

	public ConnectorArchitectureKernlet ()
	{
	    super();
		setName("Java Connector Architecture Kernlet");
		setRunLevel (8);
		connectors = new ArrayList();
	}

	
	protected void doConfigure() {
	    
	}
	
	/** 
	 * A handle to the ConnectorResourceMO object of this kernlet.
	 */
	class ConnectorResourceHandle {
	    
	    /**
	     * Set only by loadConnectorConfig, so that method must run before unregisterManagedObjects
	     * or getResourceAdapterMO.
	     */
	    ConnectorResourceMO connectorResourceMo;
	    MBeanServer mbeanServer;
	    String serverName;
	    private String systemName;
	    
	    ConnectorResourceHandle(MBeanServer mbeanServer, String serverName, String systemName) {
	        this.mbeanServer = mbeanServer;
	        this.serverName = serverName;
	        this.systemName = systemName;
	    }
	    
	    protected void loadConnectorConfig() throws Exception {
	        // The MBean name is built from the server and system names given to the constructor;
	        // the managed object is then bound to the enclosing kernlet and configured from its
	        // preferences.
	        ObjectName mbeanName = 
	            new ObjectName(Util.createConnectorResourceName("JCA", serverName, systemName, null));
	        connectorResourceMo = new ConnectorResourceMO(mbeanServer, mbeanName, ConnectorArchitectureKernlet.this);
	        connectorResourceMo.configure(preferences);
	    }
	    
	    protected void unregisterManagedObjects() throws Exception {
	        connectorResourceMo.unregister();
	    }
	    
	    public ResourceAdapterMO getResourceAdapterMO(Connector connector) {
	        return connectorResourceMo.getResourceAdapter(connector);
	    }
	    
	}
	
	protected void doInit() throws KernletInitException
	{
		// Superclass initialisation runs first; serviceProvider must exist before doStart
		// registers it.
		super.doInit();
		
		// Create the ConnectorPoolService provider object
		serviceProvider = new ServiceProvider();
	}
	
	/**
	 * Package-visible accessor for the service provider.
	 */
	ServiceProvider getServiceProvider()
	{
	    return serviceProvider;
	}

	
	public class ServiceProvider implements BeanContextServiceProvider
	{
	    /**
	     * Maps selector name to service; changes and the lookup in getService lock this map
	     * itself.
	     */
	    HashMap serviceMap = new HashMap();
	    /**
	     * Replaced by a new array on each successful addService, so iterators handed out earlier
	     * keep walking their old array.
	     */
	    String[] serviceSelectors;
	    
	    ServiceProvider()
	    {
	    }
	    
	    /**
	     * Removes the service registered under the given selector name.
	     */
	    public void removeService(String selector)
	    {
	        synchronized (serviceMap) {
	            serviceMap.remove(selector);
	        }
	    }
	    
	    /**
	     * Registers a connector pool service with a selector name to
	     * be used later for retrieving the service.
	     */
	    public void addService(p service, String selector)
	    {
	        synchronized (serviceMap) {
	            // A duplicate selector is rejected before the map changes, so an existing
	            // registration is not replaced.
	            if (serviceMap.containsKey(selector)) throw new IllegalStateException(
	                    "Already contains a ConnectorService at " + selector);
	            serviceMap.put(selector, service);
	            // Example: after adding selectors A and B the array holds two names, in the
	            // HashMap's unspecified key order.
	            String[] selectors = new String[serviceMap.size()];
	            serviceMap.keySet().toArray(selectors);
	            serviceSelectors = selectors;	        
	            if (log.isDebugEnabled()) {
	                log.debug(this.toString() + ": addService(): " + selector  + " => " + service);
	            }
	        }
	    }
	    
	    public Iterator getCurrentServiceSelectors(BeanContextServices services, Class serviceClass)
	    {
	        // Wraps the current key snapshot; the services and serviceClass arguments are ignored.
	        return new o(serviceSelectors);
	    }
	    
		public Object getService(BeanContextServices services,
				Object requestor,
				Class serviceClass,
				Object selector)
		{
		    // A String selector is the key itself; a ResourceReference supplies its JNDI name and
		    // is also kept for creating a connection factory; any other selector type yields null.
		    String key = null;
		    ResourceReference rrh = null;
		    if (selector instanceof String) key = (String) selector;
		    else if (selector instanceof ResourceReference) {
		        rrh = (ResourceReference) selector;
		        key = rrh.getJndiName();
		    }
		    else return null;
		    
		    if (log.isDebugEnabled()) {
		        log.debug(this.toString() + ": getService(): serviceClass="
		                + serviceClass.getName() + ", selector=" + key + 
		                " --> " + serviceMap.get(key));
		    }
		    
		    p cps;
            synchronized (serviceMap) {
                cps = (p) serviceMap.get(key);
            }
            if (cps == null) {
                if (log.isDebugEnabled()) {
                    log.debug("no service found for " + key);
                }
                return null;
            }
		  
		    // A request for p itself returns the registered object unchanged.
		    if (serviceClass == p.class) {
		        if (log.isDebugEnabled()) {
		            log.debug("getService():selector=" + key + " --> " + cps);
		        }
		        return cps;
		    }
		    
		    // A request for the service's connection factory interface creates a new factory, but
		    // only for a ResourceReference selector; a plain string selector gets null, and a
		    // ResourceException is logged and also ends in null.
		    if (serviceClass == cps.getConnectionFactoryInterface()) {
		        if (rrh == null) return null;
		        try {
                    return cps.createConnectionFactory (rrh);
                }
                catch (ResourceException e) {
                    log.error("cannot get resource", e);
                }
		    }
			return null;
		}
		
		/**
		 * Does nothing; getService keeps no per-requestor state to undo.
		 */
		public void releaseService (BeanContextServices services,
									Object requestor,
									Object selector) { }
	}
	
	public void addConnector(Connector raMeta)
	{
		if (log.isDebugEnabled()) {
		    log.debug ("Adding RAR: " + raMeta.getName());
		}
		// Only queued here; the connector is installed at the next doStart.
		connectors.add(raMeta);
	}
	
	public void doStart() throws KernletStartException
	{
		super.doStart();
		
		// Retrieve Component Transaction Manager from bean context services
		BeanContextServices service = (BeanContextServices) getBeanContext();
		// The kernlet registers itself as revocation listener; a TooManyListenersException aborts
		// start before any connector is installed.
		try {
            componentTransactionManager = 
                (com.obnefen.eas.api.service.a) 
                service.getService(this, this, com.obnefen.eas.api.service.a.class, null, this);
        }
        catch (TooManyListenersException e) {
            log.error("Unable to locate ComponentTransactionManager: TooManyListenersException");
            throw new KernletStartException(this, e, "Unable to locate ComponentTransactionManager service");
        }				
		
		// Install connectors
		installConnectors();
		
		// Register service providers and message providers in the 
		// container in which we are running.
		registerConnectorPoolServices();
	}
	
	/**
	 * Releases system manager (if any had been acquired)
	 */
	void releaseSystemManager() 
	{
	    // Releases only when a manager was obtained earlier through getSystemManager.
	    if (systemManager != null) {
	        BeanContextServices service = (BeanContextServices) getBeanContext();
	        service.releaseService(this, this, systemManager);
	    }	    
	}


    /**
     * Convenience method
     */
    public SystemContainer getSystemContainer() {
        return (SystemContainer) getBeanContext();
    }

    
    /**
     * Returns a SystemManager reference according to contextual binding. 
     * 
     * @return A system manager reference.
     */
    private SystemManager getSystemManager() 
	{
	    // Returns the cached manager when present; otherwise asks the bean context with a listener
	    // that clears the cache on revocation, so the next call fetches again. A
	    // TooManyListenersException returns null without caching anything.
	    if (systemManager != null) return systemManager;
	    BeanContextServices service = (BeanContextServices) getBeanContext();
        try {
            final class RevocationListener implements BeanContextServiceRevokedListener {
                public void serviceRevoked(BeanContextServiceRevokedEvent e) {
                    systemManager = null;
                }
            }
            systemManager = (SystemManager) 
                service.getService(this, this, SystemManager.class, null, 
                        new RevocationListener());
            return systemManager;
        }
        catch (TooManyListenersException e) {
            return null;
        }	    
	}
	
	
	/**
	 * Accessor method for ComponentTransactionManager.
	 */
	protected com.obnefen.eas.api.service.a getComponentTransactionManager()
	{
	    return componentTransactionManager;
	}
	
	
	/**
	 * Installs all pending connectors. Providers are created for the
	 * started resource adapters that have an inbound resource adapter.
	 */
	protected void installConnectors()
	{
		// Both lists are replaced, so each start begins empty and keeps only connectors whose
		// controller start returns true.
		raControllers = new ArrayList();
		raproviders = new ArrayList();
		
		Iterator iterator = connectors.iterator();		
		while (iterator.hasNext())
		{
			Connector ra = (Connector) iterator.next();			
			a rac = new a(this, ra);
			// The recovery manager is set before start; it is null when its lookup failed.
			rac.setRecoveryManager(getRecoveryManager());
			if (rac.start(getBootstrapContext())) {
			    raControllers.add(rac);
			    // Inbound providers use the connector's class loader and the transaction manager
			    // that doStart fetched before calling this method.
			    if (ra.getInboundResourceAdapter() != null) {
			        raproviders.add(new c(ra.getMetaModelFactory().getClassLoader(), rac, getComponentTransactionManager()));				    
			    }			    
			}
		}
	}
	
	protected b getBootstrapContext()
	{
	    // Created on first call and reused afterwards, including by doStop for cancelling timers.
	    if (bootstrapContext == null) {
	        bootstrapContext = new b(this);
	    }
	    return bootstrapContext;
	}
	
	protected void doStop() throws KernletStopException
	{
		super.doStop();
		
		// Cancel all timers preemptively
		getBootstrapContext().cancelTimers();
		
		// Unregister all service providers and message providers in the 
		// container in which we are running.
		unregisterConnectorPoolServices();
		
		// Stop all RA controllers
		if (raControllers != null) {
			// Controllers are stopped in installation order; the list is then dropped so
			// getFactoryController finds nothing after stop.
			Iterator iterator = raControllers.iterator();
			while (iterator.hasNext()) {
				a rac = (a) iterator.next(); 
				rac.stop();
			}
			raControllers = null;
		}
		
		// Release the system manager (if we acquired one)
		releaseSystemManager();
	}
	
	private q getRecoveryManager()
	{
	    // Looked up once and cached; a fresh Object is the requestor while the kernlet is the
	    // revocation listener. On TooManyListenersException the error is logged, null is returned
	    // and the next call tries again.
	    if (recoveryManager == null) {
	        BeanContextServices service = (BeanContextServices) getBeanContext();
	        try {
	            Object myRequestor = new Object();
	            recoveryManager = (q) service.getService(this, myRequestor, q.class, null, this);
	        }
	        catch (TooManyListenersException e) {
	            log.error("getRecoveryManager", e);
	        }
	    }
	    return recoveryManager;
	}
	
	
	/**
	 * Registers the service provider object with the bean context of the
	 * container in which this kernlet runs, and registers the inbound
	 * messaging providers with that container.
	 */
	protected void registerConnectorPoolServices() throws KernletStartException
	{
		// Register a service provider with the bean context provided
		// by the container in which we are running.
		BeanContextServices parentBeanContext = (BeanContextServices) getBeanContext();
		// addService returns false when the bean context already has a provider for p.class.
		boolean success = parentBeanContext.addService(p.class, serviceProvider);		
		
		SystemContainer s = getSystemContainer();
		for (int i = 0; i < raproviders.size(); i++) {
			s.registerInboundMessagingProvider((c) raproviders.get(i));
		}
				
		// A false result from addService ends start with an exception.
		if (!success) {
			throw new KernletStartException(
					this,
					null,
					"Failed to register ConnectorPoolServiceProvider object in parent bean context (a ConnectorPoolService instance allreay exists!)");
		}
	}
	
	/**
	 * Unregisters a service provider object with any bean context
	 * provided by the container in which this kernlet runs.
	 */
	protected void unregisterConnectorPoolServices() throws KernletStopException
	{
		BeanContextServices parentBeanContext = (BeanContextServices) getBeanContext();
		// Passing true revokes the service immediately instead of waiting for current users to
		// release it.
		parentBeanContext.revokeService(p.class, serviceProvider, true);
		
		SystemContainer s = getSystemContainer();
		for (int i = 0; i < raproviders.size(); i++) {
			c cpmp = (c) raproviders.get(i);
			// Providers are released only when a system container is present.
			if (s != null) {
				s.releaseInboundMessagingProvider(cpmp);
			}
		}		
	}
	
	protected com.obnefen.util.i getThreadPool()
	{
		// Always asks the superclass for the pool named DefaultThreadPool.
		return super.getThreadPool("DefaultThreadPool");
	}

	protected TransactionManager getTransactionManager()
	{
		return super.getTransactionManager();
	}
	
	/**
	 * Returns the first factory controller found for the given name among
	 * the resource adapter controllers.
	 * 
	 * @param userName Name to look up.
	 * @return A factory controller or null.
	 */
    public d getFactoryController(String userName)
	{
	    // Controllers are searched in installation order and the first non-null match wins; before
	    // start or after stop the result is null.
	    if (raControllers != null) {
	        Iterator iterator = raControllers.iterator();
	        while (iterator.hasNext()) {
	            a rac = (a) iterator.next(); 
	            d conFac = rac.getFactoryController(userName);
	            if (conFac != null) return conFac;
	        }	        
	    }	    
	    return null;
	}	
}
