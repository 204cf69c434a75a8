/*
 * Command-line driver that runs ClusterListCommand from ToolCommandRegistry with server and host
 * options. It then prints the returned clusters, each indented by two spaces, under a heading that
 * names the command's domain.
 */
package com.obnefen.eas.cmdlinedrivers.cluster;

import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.s;
import com.obnefen.eas.cmdlinedrivers.d;

public class ListClusterTool extends d
                        {
    protected s clusterListCommand 
        = (s)com.obnefen.eas.api.l.a.ToolCommandRegistry.getToolCommand(
                "com.obnefen.eas.api.tools.ClusterListCommand");

    protected b getManagementCommand() {
        return clusterListCommand;
    }

 	protected void defineOptions() {
        addServerOption();
        addHostOption();
    }

	protected void handleCommandOutput() {
        String[] list = clusterListCommand.returnClusterList();
        
        // A null result and an empty array both print the no-clusters message with the domain
        // name.
        if (list == null || list.length == 0) {
            getStdOut().println(
                    "There are no clusters in domain: " +
                    clusterListCommand.getDomainName());
        } else {
           getStdOut().println(
                    "Clusters in the " +
                    clusterListCommand.getDomainName() +
                    " domain:");
            for (int i=0; i < list.length; i++) {
                getStdOut().println("  " + list[i]);
            }
        }
    }
}
