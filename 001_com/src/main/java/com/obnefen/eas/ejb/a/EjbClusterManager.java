package com.obnefen.eas.ejb.a;

import com.obnefen.eas.api.b.e;
import com.obnefen.eas.api.container.SystemContainer;
import com.obnefen.eas.api.serverbus.ClusterGroup;
import com.obnefen.eas.api.serverbus.ClusterGroupListener;
import com.obnefen.eas.api.serverbus.ClusterMemberInfo;
import com.obnefen.eas.api.serverbus.ClusterServiceDescriptor;
import com.obnefen.eas.api.serverbus.ClusterServiceListener;
import com.obnefen.eas.api.serverbus.ServerBus;
import com.obnefen.eas.api.serverbus.ServerBusService;
import com.obnefen.eas.ejb.api.b;
import com.obnefen.eas.ejb.metamodel.MOPEjbComponent;
import com.obnefen.eas.util.Util;

import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBHome;

import org.apache.log4j.Category;

/**
 * Tracks the peer servers of this system's cluster group and keeps one combined home stub per
 * clustered EJB component bound in the naming service. Every lifecycle and registration method
 * returns at once when the system container is not clustered.
 */
public class EjbClusterManager {

	private ServerBus serverBus;
	private ClusterGroup clusterGroup;
	private String serverName;
	
	private String systemName;
	private DefaultClusterEjbContainerService ejbClusterService;
	private boolean active = false;
	private MemberManager memberManager;
	private ClusterStubManager clusterStubManager;
	private c mop;
	int clusterHash;
	
	/**
	 * Log4j
	 */
	private static Category log;

	
	static {
		log= Category.getInstance(EjbClusterManager.class);
	}
	
	
	/**
	 * Constructor.
	 */
	EjbClusterManager(ServerBus serverBus, c mop) {
		this.serverBus = serverBus;
		this.mop = mop;
		// Whether this server is clustered is read once here; later changes to the system
		// container are not seen.
		this.serverName =  this.serverName = Util.getServerName();
		
		SystemContainer systemInfo = mop.ejbContainer.getSystemContainer();
		this.systemName = systemInfo.getContainerName();
		this.active = systemInfo.isClustered();
		
		memberManager = new MemberManager();
		clusterStubManager = new ClusterStubManager();

	}
	
	/**
	 * Registers an EJB component so that its clustered
	 * EJB objects can be aggregated and published.
	 */
	void registerClusteredEjbComponent(MOPEjbComponent emctComponent) {
		// ejbClusterService only exists after init(), so registration must come after init() and
		// before start() for the component to be published.
		if (active == false) {
			return;
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Registering " + emctComponent.getName());
		}
		
		ejbClusterService.registerClusteredEjbComponent(emctComponent);
		clusterStubManager.registerEjbComponent(emctComponent);
	}
	
	/**
	 * Returns the clustered EJB home stubs for the EJB component.
	 */
	Remote [] fetchStubs(MOPEjbComponent emctComponent) {
		return clusterStubManager.fetchStubs(emctComponent);
	}
	
	/**
	 * Checks if this manager is active.
	 */
	boolean isActive() {
		return active;
	}
	
	/**
	 * Service method.
	 */
	public void init() throws RemoteException {
		if (active == false) {
			return;
		}
		
		// Made here rather than in the constructor so that non-clustered systems never create it.
		ejbClusterService = new DefaultClusterEjbContainerService();
	}
	
	/**
	 * Service method.
	 */
	public void start() throws Exception {
		if (active == false) {
			return;
		}
		
		// The descriptor list is frozen into an array before publishing, so peers reading it
		// during publishService() see the complete set.
		ejbClusterService.finishInitialization();
		publishService();
	}
	
	/**
	 * Service method.
	 */
	public void stop() throws Exception {
		if (active == false) {
			return;
		}
		
		if (clusterGroup != null) {
			
			// Listeners are removed before the service is revoked, so that revoking our own
			// service does not trigger membership callbacks while shutting down.
			clusterGroup.removeClusterServiceListener(memberManager, e.class);
			clusterGroup.removeClusterGroupListener(memberManager);
		}
		
		revokeService();
		// Reached whenever the manager is active; it assumes init() has already created the
		// service.
		ejbClusterService.destroy();
	}
	
	/**
	 * Service method.
	 */
	public void destroy() {
		if (active == false) {
			return;
		}
	}

	/**
	 * Publishes the ClusterEjbService
	 */
	void publishService() throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("Publishing service; systemName=" + systemName);
		}
		
		// clusterGroup is assigned here first; until start() runs, stop() and revokeService() skip
		// all group calls.
		clusterGroup = serverBus.joinClusterGroup(systemName, new ClusterGroupMemberListener());
		
		ClusterServiceDescriptor descriptor = clusterGroup.createServiceDescriptor();
		descriptor.setServerName(serverName);
		descriptor.setClusterName(systemName);
		
		clusterGroup.publishService(this.ejbClusterService, descriptor);
		
		// Existing members are read before the listener is added; a service added in between is
		// only picked up once a later event arrives.
		memberManager.updateMembers();
		clusterGroup.addClusterServiceListener(memberManager, 
				e.class);
		
		clusterGroup.addClusterGroupListener(memberManager);
	}
	
	/**
	 * Revokes the ClusterEjbService 
	 */
	void revokeService() throws IOException {
		if (clusterGroup != null) {
			clusterGroup.revokeService(ejbClusterService);
		}
	}
	
	/**
	 * Keeps memberMap in step with the peer services. The local server is always filtered out by
	 * name, so it never becomes a map entry.
	 */
	class MemberManager implements ClusterServiceListener, ClusterGroupListener {
		
		/**
		 * Maps serverName to the cluster EJB container service
		 * objects published by remote cluster members of this group.
		 */
		Map memberMap = Collections.synchronizedMap( new Hashtable() );
				
		MemberManager() {}
		
		/**
		 * Fetch all stubs that are already published in
		 * this cluster, so that the stub manager is up-to-date
		 * when this method returns.
		 */
		void updateMembers() {
			ClusterServiceDescriptor descriptor = clusterGroup.createServiceDescriptor();
			// A null server name in the descriptor is used as the match-any filter for discovery.
			descriptor.setServerName(null);
			try {
				ServerBusService [] services = clusterGroup.discoverServices(
						e.class, descriptor);
				if (services != null) {
					
					for (int i = 0 ; i < services.length ; ++i) {
						ServerBusService service = services[i];
						if (service != null) {
							try {
								String serverName = service.getServerName();
								
									
								// A peer is stored in memberMap before its stubs are fetched,
								// because addStubsFromServer looks the service up in this map.
								if (serverName.equals(Util.getServerName()) == false) {
								
									memberMap.put(serverName, service);
									//Take all EJB objects from this server and store them
									clusterStubManager.addStubsFromServer(serverName);
								}
							} catch (NoSuchObjectException e1) {
							}
									
						} else {
								if(log.isDebugEnabled()) {
									log.debug("updateMembers: found null service");
								}
						}
					}
					
					// Called once after the whole discovery loop, so the hash and naming rebind
					// run once and not once per peer.
					membersChanged();
				}
			} catch (IOException e) {
				// On a discovery failure membersChanged() is not called, so the hash and the
				// naming bindings stay as they were.
				log.error("EJB ClusterManager failed to discover cluster service objects", e);
			}
		}
		/* (non-Javadoc)
		 * @see com.obnefen.eas.api.serverbus.ClusterServiceListener#serviceAdded(com.obnefen.eas.api.serverbus.ServerBusService, com.obnefen.eas.api.serverbus.ClusterServiceDescriptor)
		 */
		public void serviceAdded(ServerBusService service, ClusterServiceDescriptor descriptor) {
			if (log.isDebugEnabled()) {
				log.debug("EjbCluster.serviceAdded, type=" + 
						service.getClass().getName() + ", " +
						descriptor.getClusterName() + ", " +
						descriptor.getNodeName() + ", " +
						descriptor.getServerName());
			}
			
			

			
			if (Util.getServerName().equals(descriptor.getServerName()) == false) {
				
			
	
				// The map put must happen before addStubsFromServer, which reads the service back
				// from memberMap.
				memberMap.put(descriptor.getServerName(), service);
	
				//Take all EJB objects from this server and store them
				clusterStubManager.addStubsFromServer(descriptor.getServerName());
			
				membersChanged();
			}
		}

		/* (non-Javadoc)
		 * @see com.obnefen.eas.api.serverbus.ClusterServiceListener#serviceRemoved(com.obnefen.eas.api.serverbus.ServerBusService, com.obnefen.eas.api.serverbus.ClusterServiceDescriptor)
		 */
		public void serviceRemoved(ServerBusService service, ClusterServiceDescriptor descriptor) {
			if (log.isDebugEnabled()) {
				log.debug("EjbCluster.serviceRemoved, service=" + 
						service.getClass().getName() + ", " +
						descriptor.getClusterName() + ", " +
						descriptor.getNodeName() + ", " +
						descriptor.getServerName());
			}
			
			
			if (Util.getServerName().equals(descriptor.getServerName()) == false) {
			
	
				// A service with the same name that arrives later is handled again by
				// serviceAdded.
				memberMap.remove(descriptor.getServerName());
				clusterStubManager.removeStubsFromServer(descriptor.getServerName());
				membersChanged();
			}
		}
		
		/**
		 * This method is called whenever the member set
		 * has changed.
		 */
		void membersChanged()
		{
			
			if (log.isDebugEnabled()) {
				StringBuffer buf = new StringBuffer("membersChanged; current set = ");
				
				ServerBusService [] members = null;
				// The values are copied under the map lock, because iterating a synchronizedMap
				// view needs manual locking.
				synchronized(memberMap) {
					
						
					members = new ServerBusService[memberMap.size()];
					memberMap.values().toArray(members);
					
				} 	
				
				
				try {
					for (int i = 0; i < members.length; i++) {
						buf.append("{");
	
						ServerBusService service = members[i];
						buf.append("type=");
						buf.append(service.getClass().getName());
						buf.append(", server=");
						buf.append(service.getServerName());
						buf.append("}");
					}
				} catch (Exception e) {
					// Do nothing
				}
				
				log.debug(buf.toString());
			}
			/* 
			 * Update cluster hash to reflect new set of
			 * cluster servers:
			 */
			updateClusterHash();
			
			/*
			 * Re-bind the homes of the ClusterStubManager
			 * in the naming service.
			 * */
			updateEjbHomesInNamingService();
		}
		
		void updateClusterHash()
		{
			// Reading keySet() and then toArray is not atomic. If the map grows in between,
			// toArray makes a new array and the local name ends up in a slot it overwrites.
			Set serverNames = memberMap.keySet();
			// One extra slot holds this server's own name, which is never in memberMap.
			String [] sortedNames = new String[serverNames.size() + 1];
			serverNames.toArray(sortedNames);
			
			sortedNames[sortedNames.length - 1] = serverName;
			
			// XOR does not depend on order, so the sort only keeps the debug output stable.
			// Example: names A, B give hash(A) ^ hash(B) on every member.
			Arrays.sort(sortedNames);
			
			int newClusterHash = 0;
			for (int i = 0; i < sortedNames.length; i++) {
				String name = sortedNames[i];
				// A name that appears twice cancels itself out of the hash. The hash is the same
				// on every server only when they all see the same member set.
				newClusterHash ^= name.hashCode();
			}
			
			clusterHash = newClusterHash;
			
			if (log.isDebugEnabled()) {
				StringBuffer buffer = new StringBuffer("update clusterHash=");
				buffer.append(clusterHash);
				buffer.append("; servers={ ");
				
				for (int i = 0; i < sortedNames.length; i++) {
					String serverName = sortedNames[i];
					buffer.append(serverName);
					
					if (i < sortedNames.length-1) {
						buffer.append(", ");
					}
				}
				
				log.debug(buffer.toString());
			}
		}
		
		/*
		 * Re-bind the homes of the ClusterStubManager
		 * in the naming service.
		 * */
		void updateEjbHomesInNamingService(){
			clusterStubManager.updateEjbHomesInNamingService();
		}
		
		/**
		 * Returns null for a server not in memberMap; callers then get a NullPointerException on
		 * the result.
		 */
		e getClusterEjbContainerService(String nameOfServerToGetFromTest) {
			e service = (e)memberMap.get(nameOfServerToGetFromTest);
			return service;
		}
		
		/* (non-Javadoc)
		 * @see com.obnefen.eas.api.serverbus.ClusterGroupListener#membersJoined(com.obnefen.eas.api.serverbus.ClusterMemberInfo[])
		 */
		public void membersJoined(ClusterMemberInfo[] members) {
			// Ignore
		}

		
		/* (non-Javadoc)
		 * @see com.obnefen.eas.api.serverbus.ClusterGroupListener#membersLeft(com.obnefen.eas.api.serverbus.ClusterMemberInfo[])
		 */
		public void membersLeft(ClusterMemberInfo[] members) {
			if (members != null) {
				for (int i = 0; i < members.length; i++) {
					String serverName = members[i].getServerName();
					// Each departed peer calls membersChanged() separately, so leaving N members
					// rebinds the naming service N times.
					if (Util.getServerName().equals(serverName) == false) {
						memberMap.remove(serverName);
						clusterStubManager.removeStubsFromServer(serverName);
						membersChanged();
					}
				}
			}
		}
		
	}
	
	/**
	 * Logs changes of the cluster group membership.
	 */
	class ClusterGroupMemberListener implements ClusterGroupListener {
		
		ClusterGroupMemberListener() {
			
		}

		/* (non-Javadoc)
		 * @see com.obnefen.eas.api.serverbus.ClusterGroupListener#membersJoined(com.obnefen.eas.api.serverbus.ClusterMemberInfo[])
		 */
		public void membersJoined(ClusterMemberInfo[] members) {
			if (log.isDebugEnabled()) {
				// members is dereferenced without a null check, unlike MemberManager.membersLeft.
				for (int i = 0; i < members.length; i++) {
					ClusterMemberInfo memberInfo = members[i];
					log.debug("EJB ClusterManager.memberJoined (systemName=" + 
							systemName + "):" + memberInfo.getServerName());
				}
			}
		}

		/* (non-Javadoc)
		 * @see com.obnefen.eas.api.serverbus.ClusterGroupListener#membersLeft(com.obnefen.eas.api.serverbus.ClusterMemberInfo[])
		 */
		public void membersLeft(ClusterMemberInfo[] members) {
			if (log.isDebugEnabled()) {
				log.debug("EJB ClusterManager.memberLeft (systemName=" + 
						systemName + "):");
			}
		}
	}
		
	/**
	 * Private stub cache manager
	 */
	class ClusterStubManager {
		/**
		 * Maps jndi name to ClusterStubInfo objects
		 */
		Map jndiname2clusterStubInfo = new HashMap();
		
		/**
		 * Bind all EJBs in this system in the NamingService
		 */
		void updateEjbHomesInNamingService() {
			ClusterStubInfo [] infos = null;
			// The values are copied before the slow rebind loop, so the lock is not held during
			// remote calls.
			synchronized(jndiname2clusterStubInfo) {
				infos = new ClusterStubInfo[jndiname2clusterStubInfo.size()];
				jndiname2clusterStubInfo.values().toArray(infos);
			}
			
			for (int i = 0; i < infos.length; i++) {				
				MOPEjbComponent component = infos[i].myEjbComponent;
				
				if (log.isDebugEnabled()) {
					log.debug("Updating Cluster Home Stub in NamingService; EjbComponent=" 
							+ component.getName());
				}
				
				try {
					//Create the same home id as component on this server, but bind in naming service:
					b homeId = mop.createHomeID(component);
					
					EJBHome object = (EJBHome) mop.createStub(homeId, component.getHomeInterfaceClass());
					component.setEjbHomeObject(object);
				
				
					Remote clusterStub = (Remote) mop.createHomeClusterStub(component);
					component.setClusteredHomeStub(clusterStub);
					
					mop.getNamingService().cossRebind(component.getHomeJndiName(), component.getClusteredHomeStub());
				} catch (Exception e) {
					log.warn("Failed to update EJB Home Cluster Stub for (ejb-component-name=" + 
							component.getName(),
							e);
				}
			}
		}
		

		/**
		 * Register a new clustered ClusterStubInfo for this EJB Component
		 * with the ClusterStubManager
		 * @param component The EJB Component
		 */
		void registerEjbComponent(MOPEjbComponent component) {
			ClusterStubInfo info = new ClusterStubInfo(component);
			// A second component with the same home JNDI name replaces the first.
			jndiname2clusterStubInfo.put(component.getHomeJndiName(), info);
		}

		/**
		 * Set each cluster stub as unavailable for this server
		 * @param serverName The NODE (server) of which to remove EJB Stubs
		 */
		synchronized void removeStubsFromServer(String serverName) {
			if (log.isDebugEnabled()) {
				log.debug("ClusterStubManager.removeStubsFromServer: " + 
						serverName);
			}
			
			ClusterStubInfo [] infos = new ClusterStubInfo[jndiname2clusterStubInfo.size()];
			jndiname2clusterStubInfo.values().toArray(infos);
			
			for (int i = 0; i < infos.length; i++) {
				infos[i].removeStubFromServer(serverName);
			}
		}

		/**
		 * Fetch all registered EJB Stub objects from the server
		 * @param serverName
		 */
		synchronized void addStubsFromServer(String serverName) {
			if (log.isDebugEnabled()) {
				log.debug("ClusterStubManager.addStubsFromServer: " +
						serverName);
			}
			
			try {
				
				e.ClusterEjbComponentDescriptor [] descs = memberManager
						.getClusterEjbContainerService(serverName)
						.getClusteredHomeObjectDescriptors();
				
				if (descs == null ) {
					log.error("descs == null; serverName=" + serverName);
					return;
				}
				
				for (int i = 0; i < descs.length; i++) {
					// A self-assignment; it leaves each descriptor's homeStub as it was.
					descs[i].homeStub = descs[i].homeStub;
				}
				
				
				for (int i = 0; i < descs.length; i++) {
					
					ClusterStubInfo clusterStubInfo = (ClusterStubInfo)
					jndiname2clusterStubInfo.get(descs[i].jndiName);
					// A component deployed only on the peer is skipped, so calls are never routed
					// to a home that has no local counterpart.
					if (clusterStubInfo == null) {
						log.warn("Peer server " + serverName + " publishes " +
								" component \"" + descs[i].jndiName + "\", which is " +
								" unknown here. ");
					} else {
						
						clusterStubInfo.addStubFromServer(descs[i].homeStub, serverName);
					}
				}
			} catch (RemoteException e) {
				log.warn("Failed to get clustered EJB Home objects" +
						" from server=" + serverName);
			}
		}
		
		/**
		 * Fetch the current clustered stubs for the specified EJB component
		 */
		Remote [] fetchStubs(MOPEjbComponent component) {
			ClusterStubInfo info = 
				(ClusterStubInfo) jndiname2clusterStubInfo.get(component.getHomeJndiName());
			if (info != null) {
				return info.getHomeStubs();
			} else {
				// Components that were never registered get an empty array, not null.
				return new Remote[0];
			}
		}
	}
	
	/**
	 * Private cluster stub holder for one or more EJB objects
	 */
	class ClusterStubInfo {
		/**
		 * Pointer to the EJB component
		 */
		MOPEjbComponent myEjbComponent;
		
		/**
		 * Mapping from server name to EJBHome objects
		 * registered from this server
		 */
		Map serverToStubMap;
		
		/**
		 * Array of EJB Stubs (NULL if not up-to-date).
		 */
		Remote [] stubs;
		
		/**
		 * Constructor
		 * @param myEjbComponent The EJB Component
		 */
		ClusterStubInfo(MOPEjbComponent myEjbComponent) {
			this.myEjbComponent = myEjbComponent;
			serverToStubMap = new HashMap();
		}
		
		/**
		 * Set a stub for the specific node
		 * @param stub The EJB Stub
		 * @param serverName The node-name the stub is from
		 */
		void addStubFromServer(Remote stub, String serverName) {
			if (log.isDebugEnabled()) {
				log.debug("ClusterStubInfo.addStubFromServer(): componentName=" +
						myEjbComponent.getName() + ", serverName=" + serverName +
						", stub=" + stub);
			}
			
			serverToStubMap.put(serverName, stub);
			
			// Any change to the peer stubs clears the cached array, so the next getHomeStubs
			// rebuilds it.
			stubs = null; /* invalidate cache */
		}
		
		
		/**
		 * Remove stub for the specific node from the cache
		 */
		void removeStubFromServer(String serverName) {
			if (log.isDebugEnabled()) {
				log.debug("ClusterStubInfo.removeStubFromServer(): " + 
						"componentName=" +  myEjbComponent.getName() 
						+ ", serverName=" + serverName);
			}
			
			serverToStubMap.remove(serverName);
			
			stubs = null;
		}
		
		/**
		 * Returns the local EJB home object followed by the
		 * stubs of the peer servers. The array is cached until
		 * a stub is added or removed.
		 */
		Remote[] getHomeStubs()
		{			
			if (stubs == null) {
				// Slot 0 is the local home and slots 1..n are the peers. Example: two peers give
				// an array of length 3.
				this.stubs = new Remote[serverToStubMap.size() + 1];
			
				stubs[0] = myEjbComponent.getEjbHomeObject();
				Object [] _stubs = serverToStubMap.values().toArray();
				
				for (int i = 0; i < serverToStubMap.size(); i++) {
					stubs[i+1] = (Remote)_stubs[i];
				}
			} else {
				// The local home can be replaced on rebind without touching the peers, so slot 0
				// is refreshed on every call even when the cache is reused.
				stubs[0] = myEjbComponent.getEjbHomeObject();
			}
			
			return stubs;
		}
	}

}
