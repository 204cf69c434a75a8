package com.obnefen.eas.serverbus.jini;

import com.obnefen.eas.api.serverbus.ClusterGroup;
import com.obnefen.eas.api.serverbus.ClusterGroupListener;
import com.obnefen.eas.api.serverbus.ServerBus;
import com.obnefen.eas.api.serverbus.ServerBusService;

import java.io.IOException;
import java.util.HashMap;

import net.jini.core.entry.Entry;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceDiscoveryManager;
import net.jini.lookup.ServiceIDListener;

import org.apache.log4j.Category;

/**
 * The server bus on Jini: the lookup services of the group named after the
 * domain hold the published services, each registered with its
 * ServiceDescriptorEntry and kept registered by a JoinManager until it is
 * revoked.
 */
public class ServerBusImpl implements ServerBus
{
    private final static Category log = Category.getInstance(ServerBusImpl.class);

    String domainName;
    LookupDiscoveryManager discoveryManager;
    LeaseRenewalManager leaseRenewalManager;
    ServiceDiscoveryManager serviceDiscoveryManager;

    /** Maps a published service to its JoinManager. */
    HashMap joinManagers = new HashMap();

    /** Maps a cluster name to its JiniClusterGroup. */
    HashMap clusterGroups = new HashMap();

    public ServerBusImpl(String domainName)
        throws IOException
    {
        this.domainName = domainName;
        discoveryManager = new LookupDiscoveryManager(new String[] { domainName }, null, null);
        leaseRenewalManager = new LeaseRenewalManager();
        serviceDiscoveryManager = new ServiceDiscoveryManager(discoveryManager, leaseRenewalManager);
    }

    public String getDomainName()
    {
        return domainName;
    }

    public ClusterGroup joinClusterGroup(String clusterName, ClusterGroupListener listener)
        throws IOException
    {
        synchronized (clusterGroups) {
            JiniClusterGroup group = (JiniClusterGroup)clusterGroups.get(clusterName);
            if (group == null) {
                group = new JiniClusterGroup(this, clusterName);
                clusterGroups.put(clusterName, group);
            }
            group.addClusterGroupListener(listener);
            return group;
        }
    }

    /**
     * Registers the proxy with the lookup services, described by desc. A
     * proxy published again gets the new description.
     */
    void publishService(ServerBusService proxy, ServiceDescriptorEntry desc)
        throws IOException
    {
        synchronized (joinManagers) {
            JoinManager joinManager = (JoinManager)joinManagers.get(proxy);
            if (joinManager != null) {
                joinManager.setAttributes(new Entry[] { desc });
                return;
            }
            joinManager = new JoinManager(proxy, new Entry[] { desc }, (ServiceIDListener)null,
                                          discoveryManager, leaseRenewalManager);
            joinManagers.put(proxy, joinManager);
        }
        if (log.isDebugEnabled()) log.debug("publishService(): "+proxy+", "+desc.serverName+"."+desc.clusterName);
    }

    void revokeService(ServerBusService proxy)
    {
        JoinManager joinManager;
        synchronized (joinManagers) {
            joinManager = (JoinManager)joinManagers.remove(proxy);
        }
        if (joinManager != null) {
            joinManager.terminate();
        }
    }
}
