package com.obnefen.eas.serverbus.javagroups;

import com.obnefen.eas.api.a.ManagementState;
import com.obnefen.eas.api.serverbus.ClusterGroup;
import com.obnefen.eas.api.serverbus.ClusterGroupListener;
import com.obnefen.eas.api.serverbus.ServerBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * The server bus on jgroups. Each cluster group is one jgroups channel named
 * "[domain].[cluster]"; a server joins it once, and later joiners of the same
 * cluster share that group.
 */
public class JavaGroupsServerBus implements ServerBus
{
    private final static Category log = Category.getInstance(JavaGroupsServerBus.class);

    static {
        // The magic number map inside jgroups names the class of Object[], which class loaders
        // no longer load by name; ours leaves that entry out.
        if (System.getProperty("org.jgroups.conf.magicNumberFile") == null) {
            System.setProperty("org.jgroups.conf.magicNumberFile",
                               "com/obnefen/eas/serverbus/javagroups/jg-magic-map.xml");
        }
    }

    String domainName;
    String serverName;
    String nodeName;
    ManagementState state;

    /** Maps a cluster name to its JavaGroupsClusterGroup. */
    HashMap clusterGroups = new HashMap();

    public JavaGroupsServerBus(String domainName, String serverName, String nodeName,
                               ManagementState state)
    {
        this.domainName = domainName;
        this.serverName = serverName;
        this.nodeName = nodeName;
        this.state = state;
    }

    public ClusterGroup joinClusterGroup(String clusterName, ClusterGroupListener listener)
        throws IOException
    {
        JavaGroupsClusterGroup group;
        synchronized (clusterGroups) {
            group = (JavaGroupsClusterGroup)clusterGroups.get(clusterName);
            if (group == null) {
                if (log.isDebugEnabled()) log.debug("Joining cluster group "+domainName+"."+clusterName);
                try {
                    group = new JavaGroupsClusterGroup(new e(domainName, clusterName, serverName, nodeName),
                                                       state);
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    IOException ioe = new IOException("Unable to join cluster group "+clusterName+": "+e);
                    ioe.initCause(e);
                    throw ioe;
                }
                clusterGroups.put(clusterName, group);
            }
        }
        group.addClusterGroupListener(listener);
        return group;
    }

    /**
     * Leaves every group joined.
     */
    public void leaveAll()
    {
        synchronized (clusterGroups) {
            for (Iterator i = clusterGroups.values().iterator(); i.hasNext();) {
                ((b)i.next()).leave();
            }
            clusterGroups.clear();
        }
    }
}
