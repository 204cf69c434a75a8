package com.obnefen.eas.serverbus.jini;

import com.obnefen.eas.api.serverbus.ClusterMemberInfo;
import com.obnefen.eas.api.serverbus.ClusterServiceDescriptor;
import com.obnefen.eas.api.serverbus.DomainServiceDescriptor;

import net.jini.entry.AbstractEntry;

/**
 * Jini entry whose public fields are the matched attributes. In a template, a null field matches
 * any value. NULL_STRING is a non-null placeholder, so a field holding it is matched by its text,
 * not treated as a wildcard.
 */
public class ServiceDescriptorEntry extends AbstractEntry
    implements ClusterServiceDescriptor, DomainServiceDescriptor, ClusterMemberInfo
{
    /**
     * The servername of the service(s) to be matched
     * on lookup.
     *
     */
    public String serverName = null;

    /**
     * The clustername that we are associated with. Will be matched on all
     * attributes when performing a lookup.
     *
     */
    public String clusterName = null;
    
    /**
     * The name of the node that the service is running
     * on. This attribute will NOT be matched on lookup.
     *
     */
    public String nodeName = null;


    /** Define "null" value */
    public static final String NULL_STRING =
        new String("NULL_STRING");


    //
    // from ClusterServiceDescriptor
    //

    /**
     * @see com.obnefen.eas.api.serverbus.ClusterServiceDescriptor
     */
    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }
    
    /**
     * @see com.obnefen.eas.api.serverbus.ClusterServiceDescriptor
     */
    public String getServerName()
    {
        return serverName;
    }


    //
    // from ClusterMemberInfo
    //

    public void setClusterName(String clusterName)
    {
        this.clusterName = clusterName;
    }
    
    public String getClusterName()
    {
        return clusterName;
    }
    
    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }
    
    public String getNodeName()
    {
        return nodeName;
    }
    
}
