/*
 * Fills a server-import command from two positional arguments, the server name and then the file
 * to import. It declares no options of its own.
 */
package com.obnefen.eas.cmdlinedrivers.server;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.rb;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

public class ImportServerTool extends d {
	protected rb serverImportCommand = (rb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ServerImportCommand");

	protected b getManagementCommand() {
		return serverImportCommand;
	}

	protected void defineArguments() {
		addArgument(new i("server-name"));
		addArgument(new i("file"));
	}

	protected void parseArguments(String[] args) {
		// The order must match defineArguments: args[0] is the server and args[1] is the file.
		this.serverImportCommand.setServer(args[0]);
		this.serverImportCommand.setFile(args[1]);
	}
}
