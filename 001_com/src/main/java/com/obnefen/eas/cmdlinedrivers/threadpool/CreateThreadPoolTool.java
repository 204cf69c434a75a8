/*
 * Creates a named thread pool. The constructor fetches the create command from
 * ToolCommandRegistry, and defineOptions declares a description and a maximum thread count.
 * parseOptions checks each value and passes it to the command, and parseArguments sets the pool
 * name from the single positional argument. A missing or invalid option value is logged as a
 * warning, and the command keeps whatever it held before.
 */
package com.obnefen.eas.cmdlinedrivers.threadpool;

import com.obnefen.eas.api.l.Kb;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.util.Properties;

public class CreateThreadPoolTool extends d {
	protected Kb tpCreateCommand;

	public CreateThreadPoolTool() {
		tpCreateCommand = (Kb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ThreadPoolCreateCommand");
	}

	protected b getManagementCommand() {
		return tpCreateCommand;
	}

	protected void defineOptions() {
		addServerOption();
		addHostOption();
		addOption(new ConfigOption("description", 1, 'k', "<description>", null));
		addOption(new ConfigOption("maxthreadcount", 1, 'M', "<number>", null));
	}

	protected void parseOptions(String args[]) {
		String options[] = getOptions(args);
		getopt = new OptionParser("createthreadpool", options, getShortOptionString(), getOptions());
		// The first option is read before the loop and each later one at the end of the loop body,
		// so every case must leave the switch with break. A continue would skip the read at the
		// bottom and handle the same option forever.
		int getopt = this.getopt.getopt();
		Properties props = new Properties();
		while (getopt != -1) {
			switch (getopt) {
			case 'k':
				String descriptionArg = this.getopt.getOptarg();
				if (descriptionArg == null) {
					com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -description - ignoring option");
					break;
				}
				tpCreateCommand.setDescription(descriptionArg);
				break;

			case 'M':
				String maxthreadcountArg = this.getopt.getOptarg();
				if (maxthreadcountArg == null) {
					com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -maxthreadcount - ignoring option");
					break;
				}
				try {
					// "8" sets a maximum of 8 threads, and "eight" logs a warning and sets
					// nothing. No range check is made here, so "0" or "-1" is passed on unchanged.
					tpCreateCommand.setMaxThreadCount(Integer.parseInt(maxthreadcountArg));
				} catch (NumberFormatException e) {
					com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Argument for option -maxthreadcount is not a number - ignoring option");
				}
				break;

			}
			getopt = this.getopt.getopt();
		}
	}

	protected void defineArguments() {
		addArgument(new i("name"));
	}

	protected void parseArguments(String args[]) {
		// Only args[0] is read as the pool name, and an empty array would throw
		// ArrayIndexOutOfBoundsException.
		tpCreateCommand.setName(args[0]);
	}
}
