/*
 * Starts a server by declaring the start options and copying the parsed flags and names into the
 * registry-supplied start command. Before validation it attaches an error appender to several
 * log4j categories. The devel flag, set by code 118 during option parsing, is passed to that
 * appender in preValidate.
 */
package com.obnefen.eas.cmdlinedrivers.server;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.tb;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.toolcommands.server.ErrorAppender;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.util.OptionParser;

import javax.management.MBeanServer;

import org.apache.log4j.Category;

public class StartServerTool extends d {
	protected tb serverStartCommand = (tb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ServerStartCommand");

	public b getManagementCommand() {
		return serverStartCommand;
	}

	protected void defineOptions() {

		addOption(new ConfigOption("devel", 0, 118, null, null));
		addOption(new ConfigOption("node", 1, 110, "<node-name>", "Default is host name"));
		addOption(new ConfigOption("host", 1, 72, "<host name or address>", "Default is host name reported by system"));
		addOption(new ConfigOption("redir", 0, 82, null, null));
		addOption(new ConfigOption("profile", 0, 80, null, "Server start script has been prepared for Obnefen P4"));

		addServerOption();
		addLogOption();
	}

	protected void parseOptions(String[] args) {
		String[] opts = super.getOptions(args);

		this.getopt = new OptionParser("startserver", opts, getShortOptionString(), getOptions());

		// Reads codes until getopt returns -1. Each case value must equal the code given to the
		// matching ConfigOption, and unmatched codes fall to default and are ignored.
		int c = this.getopt.getopt();
		while (c != -1) {
			switch (c) {
			case 72:
				String sh = this.getopt.getOptarg();

				// A missing value only logs a warning, and setServerHost is not called.
				if (sh == null) {
					com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -host - ignoring option");
				} else {
					this.serverStartCommand.setServerHost(sh);
				}
				break;
			case 82:
				this.serverStartCommand.setRedir(true);
				break;
			case 110:
				String optnode = this.getopt.getOptarg();

				if (optnode == null) {
					com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -node - ignoring option");
				} else {
					this.serverStartCommand.setNode(optnode);
				}
				break;
			case 101:
				this.serverStartCommand.setDebug(true);
				break;
			case 118:
				this.serverStartCommand.setDevel(true);
				break;
			default:
				break;
			}

			c = this.getopt.getopt();
		}
	}

	/**
	 * One ErrorAppender instance is shared by five categories. Each call builds a new appender and
	 * adds it again, so repeated calls stack appenders.
	 */
	protected void installAppender(boolean devel) {
		ErrorAppender ea = new ErrorAppender(devel);
		Category.getInstance("com.obnefen.eas").addAppender(ea);
		Category.getInstance("com.obnefen.util").addAppender(ea);
		Category.getInstance("com.obnefen.kernlet").addAppender(ea);
		Category.getInstance("com.obnefen.rmi").addAppender(ea);
		Category.getInstance("dk.allavan.corba").addAppender(ea);
	}

	protected void preValidate() {
		installAppender(this.serverStartCommand.isDevel());
	}

	protected void executeCommand(MBeanServer server) throws Exception {
		super.executeCommand(server);
	}

	/**
	 * Left empty, so nothing is printed after the start command runs.
	 */
	protected void handleCommandOutput() {

	}
}
