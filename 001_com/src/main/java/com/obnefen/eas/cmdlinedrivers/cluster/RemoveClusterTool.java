/*
 * Command-line driver that removes one cluster: it fetches ClusterRemoveCommand from
 * ToolCommandRegistry, accepts server and host options, and passes its single cluster-name
 * argument to the command.
 */
package com.obnefen.eas.cmdlinedrivers.cluster;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.t;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

public class RemoveClusterTool extends d {
    protected t clusterRemoveCommand 
        = (t)ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ClusterRemoveCommand");

	protected b getManagementCommand() {
        return clusterRemoveCommand;
    }

    protected void defineOptions() {
        addServerOption();
        addHostOption();
    }

    protected void defineArguments() {
        addArgument(new i("cluster-name"));
    }

    protected void parseArguments(String[] arguments) {
		// Takes the cluster name from index 0, the only declared argument.
		clusterRemoveCommand.setClusterName(arguments[0]);
    }

}
