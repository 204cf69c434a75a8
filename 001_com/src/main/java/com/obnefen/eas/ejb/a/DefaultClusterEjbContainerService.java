package com.obnefen.eas.ejb.a;

import com.obnefen.eas.api.b.e;
import com.obnefen.eas.ejb.metamodel.MOPEjbComponent;
import com.obnefen.eas.util.Util;

import java.rmi.RemoteException;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Cluster EJB container service that is published on the
 * server bus with the clustered home objects of this server.
 */
public class DefaultClusterEjbContainerService implements e {
	
	private static final Category log = 
		Category.getInstance(DefaultClusterEjbContainerService.class);
	
	
	/**
	 * List of clustered homeObjectDescriptors; this is converted to an array and 
	 * assigned to the instance variable <code>homeObjectDescriptors</code> when
	 * this service is started.
	 */
	ArrayList homeObjectDescriptorList = new ArrayList();
	/**
	 * Array of descriptors for the clustered EJB Home Objects;
	 * this is set up when the service is start()ed.
	 */
	e.ClusterEjbComponentDescriptor [] homeObjectDescriptors = new e.ClusterEjbComponentDescriptor[0];
	
	/**
	 * Constructor.
	 */
	DefaultClusterEjbContainerService() throws RemoteException {
		
	}
	
	/**
	 * Registers a clustered EJB component.
	 * 
	 * This method should be called <em>before</em> the
	 * service is start()ed (for example during deployment).
	 */
	void registerClusteredEjbComponent(MOPEjbComponent component) {
		
		// Non-clustered components and components without a home interface are left out silently,
		// so they are never offered to peers.
		if (!component.isClustered()) {
			return;
		}
		
		if (component.getHomeInterfaceClass() == null) {
			return;
		}

		
		// The home object is captured as it is at registration; a home replaced later is not
		// reflected in what peers receive.
		homeObjectDescriptorList.add(new e.ClusterEjbComponentDescriptor(
				component.getName(),
				component.getHomeJndiName(),
				component.getEjbHomeObject()));
		if (log.isDebugEnabled()) {
			log.debug("Did register clustered ejb: " + component.getName());
		}
	}
	
	/**
	 * Do any post initialization. This method should be
	 * called exactly once before the service is start()ed.
	 */
	void finishInitialization() {
		homeObjectDescriptors = 
			new e.ClusterEjbComponentDescriptor[homeObjectDescriptorList.size()];
		homeObjectDescriptorList.toArray(homeObjectDescriptors); 
		// After this the list is null, so a later registerClusteredEjbComponent throws
		// NullPointerException; this marks the one-time switch to the array.
		homeObjectDescriptorList = null;
	}
	
	/**
	 * Service method.
	 */
	void destroy() {
		if (log.isDebugEnabled()) {
			log.debug("DefaultClusterEjbContainerService.destroy ");
		}
		
		// An empty array, not null, so peers calling during or after shutdown get no descriptors
		// instead of an error.
		homeObjectDescriptors = new e.ClusterEjbComponentDescriptor[0];
		homeObjectDescriptorList = null;
	}
	
	/* (non-Javadoc)
	 * @see com.obnefen.eas.api.b.e#getClusteredHomeObjectDescriptors()
	 */
	public e.ClusterEjbComponentDescriptor [] getClusteredHomeObjectDescriptors()
			throws RemoteException {
		return homeObjectDescriptors;
	}
	
	public String getServerName() 
		throws RemoteException
	{
		return Util.getServerName();
	}
}
