package com.obnefen.eas.serverbus.javagroups;

import com.obnefen.eas.api.serverbus.ClusterServiceDescriptor;
import com.obnefen.eas.api.serverbus.DomainServiceDescriptor;

import java.io.Serializable;

/**
 * Describes where a service is published: its cluster, server and node. A
 * null server name in a lookup stands for any server of the group.
 */
class g
    implements ClusterServiceDescriptor, DomainServiceDescriptor, Serializable
{
    String serverName = null;
    String clusterName = null;
    String nodeName = null;

    public String getServerName()
    {
        return serverName;
    }

    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }

    public String getClusterName()
    {
        return clusterName;
    }

    public void setClusterName(String clusterName)
    {
        this.clusterName = clusterName;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    /**
     * Two descriptors are equal when they name the same cluster, server and
     * node.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof g)) {
            return false;
        }
        g other = (g)o;
        return same(serverName, other.serverName)
            && same(clusterName, other.clusterName)
            && same(nodeName, other.nodeName);
    }

    public int hashCode()
    {
        return (serverName == null ? 0 : serverName.hashCode())
            ^ (clusterName == null ? 0 : clusterName.hashCode())
            ^ (nodeName == null ? 0 : nodeName.hashCode());
    }

    private static boolean same(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public String toString()
    {
        return "ServiceDescriptor[cluster="+clusterName+", server="+serverName+", node="+nodeName+"]";
    }
}
