/*
 * Asks a server-version command for the version of the server named by its one argument, and
 * prints the result.
 */
package com.obnefen.eas.cmdlinedrivers.server;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.vb;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

public class ServerVersionTool extends d {
	protected vb serverVersionCommand = (vb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ServerVersionCommand");

	protected b getManagementCommand() {
		return serverVersionCommand;
	}

	protected void defineArguments() {
		addArgument(new i("server-name"));
	}

	protected void parseArguments(String[] args) {
		this.serverVersionCommand.setServer(args[0]);
	}

	/**
	 * Writes "Server version: " to the tool's standard output, followed by whatever returnVersion
	 * returns.
	 */
	protected void handleCommandOutput() {
		getStdOut().println("Server version: " + this.serverVersionCommand.returnVersion());
	}
}
