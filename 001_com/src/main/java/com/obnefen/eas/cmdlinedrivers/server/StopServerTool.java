/*
 * Stops a server by registering server, log and host options and returning the registry-supplied
 * stop command. It declares no positional arguments and parses no options itself.
 */
package com.obnefen.eas.cmdlinedrivers.server;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.ub;
import com.obnefen.eas.cmdlinedrivers.d;

public class StopServerTool extends d {
	protected ub serverStopCommand = (ub) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ServerStopCommand");

	protected b getManagementCommand() {
		return serverStopCommand;
	}

	protected void defineOptions() {

		addServerOption();
		addLogOption();
		addHostOption();
	}

}
