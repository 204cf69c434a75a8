/*
 * Fills a server-remove command from two positional arguments: the domain directory first and the
 * server name second.
 */
package com.obnefen.eas.cmdlinedrivers.server;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.sb;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

public class RemoveServerTool extends d {
	protected sb serverRemoveCommand = (sb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ServerRemoveCommand");

	protected b getManagementCommand() {
		return serverRemoveCommand;
	}

	protected void defineArguments() {
		addArgument(new i("domain-dir"));
		addArgument(new i("server-name"));
	}

	protected void parseArguments(String[] args) {
		// Unlike CreateServerTool, the domain directory here comes straight from the user rather
		// than from Util.
		this.serverRemoveCommand.setDomainDir(args[0]);
		this.serverRemoveCommand.setServer(args[1]);
	}
}
