package com.obnefen.eas.serverbus.javagroups;

import com.obnefen.eas.api.serverbus.ClusterMemberInfo;
import com.obnefen.eas.api.serverbus.DomainMemberInfo;

import java.io.Serializable;
import java.rmi.Remote;

import org.jgroups.Address;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * What one server tells the other members of a group about itself: its
 * names, its jgroups address and the stubs of the services it publishes.
 * The members keep these in the replicated table keyed by address.
 */
class e
    implements ClusterMemberInfo, DomainMemberInfo, Serializable
{
    Address address;
    String domainName;
    String clusterName;
    String serverName;
    String nodeName;
    f services = new f();

    e(String domainName, String clusterName, String serverName, String nodeName)
    {
        this.domainName = domainName;
        this.clusterName = clusterName;
        this.serverName = serverName;
        this.nodeName = nodeName;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public String getClusterName()
    {
        return clusterName;
    }

    public String getServerName()
    {
        return serverName;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    /**
     * A stub already published is not added twice.
     */
    synchronized void publishServiceStub(Remote stub)
    {
        if (!services.containsStub((ObjectImpl)stub)) {
            services.add(stub);
        }
    }

    synchronized void revokeServiceStub(Remote stub)
    {
        int i = services.indexOfStub((ObjectImpl)stub);
        if (i >= 0) {
            services.remove(i);
        }
    }

    public String toString()
    {
        return "MemberInfo[domain="+domainName+", cluster="+clusterName+", server="+serverName
            +", node="+nodeName+", address="+address+", services="+services.size()+"]";
    }
}
