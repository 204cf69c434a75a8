/*
 * Sets up a server-create command from one server-name argument, with its domain directory fixed
 * in the constructor.
 */
package com.obnefen.eas.cmdlinedrivers.server;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.pb;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.i;

public class CreateServerTool extends d {
	protected pb serverCreateCommand = (pb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ServerCreateCommand");

	public CreateServerTool() {
		// Passes the parent of Util.getDomainDir(), not the directory itself, so for
		// /srv/domains/d1 the command gets /srv/domains. A directory with no parent yields null.
		String domain_dir = Util.getDomainDir().getParent();
		this.serverCreateCommand.setDomainDir(domain_dir);
	}

	protected b getManagementCommand() {
		return serverCreateCommand;
	}

	protected void defineArguments() {
		addArgument(new i("server-name"));
	}

	protected void parseArguments(String[] args) {
		this.serverCreateCommand.setServer(args[0]);
	}
}
