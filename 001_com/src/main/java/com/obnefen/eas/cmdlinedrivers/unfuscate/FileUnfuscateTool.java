/*
 * Collects a map option and two file paths from the command line and passes them to a command
 * object fetched from ToolCommandRegistry, which getManagementCommand returns. Options and
 * arguments are declared by the define methods and read back by the matching parse methods.
 */
package com.obnefen.eas.cmdlinedrivers.unfuscate;

import com.obnefen.eas.api.l.Mb;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class FileUnfuscateTool extends d {

	/**
	 * Fetched by fully qualified name when the tool is constructed; every parsed value is stored
	 * on this one instance.
	 */
	protected Mb unfuscateFileCommand = (Mb) ToolCommandRegistry
			.getToolCommand("com.obnefen.eas.api.tools.UnfuscateFileCommand");

	@Override
	public b getManagementCommand() {
		return unfuscateFileCommand;
	}

	@Override
	protected void defineOptions() {

		ConfigOption optionMap = new ConfigOption("map", 1, 'p',
				"<obfuscate-map>", null);
		addOption(optionMap);

	}

	@Override
	protected void parseOptions(String[] args) {

		String[] xoptions = getOptions(args);
		OptionParser getOpt = new OptionParser("unfuscatefile", xoptions,
				getShortOptionString(), getOptions());
		int c;
		int xoptind = 0;
		while ((c = getOpt.getopt()) != -1) {
			switch (c) {
			case 'p':
				String mapOption = getOpt.getOptarg();

				// A missing argument only logs a warning, and continue skips setMap and moves the
				// getopt loop on to the next option.
				if (mapOption == null) {
					com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log
							.warn("Missing argument for option -map - ignoring option");
					continue;
				}
				unfuscateFileCommand.setMap(mapOption);

			}
		}

	}

	@Override
	protected void defineArguments() {

		i argInput = new i("inputfile");
		addArgument(argInput);

		i argOutput = new i("outputfile");
		addArgument(argOutput);

	}

	@Override
	protected void parseArguments(String[] args) {

		// Positions follow the declaration order in defineArguments: the input file comes first
		// and the output file second.
		unfuscateFileCommand.setInputFile(args[0]);
		unfuscateFileCommand.setOutputFile(args[1]);
	}

}
