/*
 * Fills a server-export command from an optional file option, which gives the target file, and a
 * single positional argument naming the server. Both values go into the registry-supplied command
 * that getManagementCommand returns.
 */
package com.obnefen.eas.cmdlinedrivers.server;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.qb;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class ExportServerTool extends d {
	protected qb serverExportCommand = (qb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ServerExportCommand");

	protected b getManagementCommand() {
		return serverExportCommand;
	}

	protected void defineOptions() {
		addOption(new ConfigOption("file", 1, 105, "<file-name>", null));
	}

	protected void defineArguments() {
		addArgument(new i("server-name"));
	}

	protected void parseOptions(String[] args) {
		String[] opts = getOptions(args);
		this.getopt = new OptionParser("exportserver", opts, getShortOptionString(), getOptions());
		// The first code is read before the loop and the next one at the end of each pass, so
		// parsing stops at -1. Codes other than 105, the file option's code, are ignored.
		int c = this.getopt.getopt();

		while (c != -1) {
			switch (c) {
			case 105:
				this.serverExportCommand.setFile(this.getopt.getOptarg());
				break;
			default:
				break;
			}
			c = this.getopt.getopt();
		}
	}

	protected void parseArguments(String[] args) {
		this.serverExportCommand.setServer(args[0]);
	}
}
