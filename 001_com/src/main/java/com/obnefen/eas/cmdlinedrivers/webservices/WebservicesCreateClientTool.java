/*
 * Configures a client-creation command fetched from ToolCommandRegistry. parseOptions maps the
 * pkg2ns, wsdlfile and tns options onto setters, and parseArguments sets the output archive from
 * the single positional argument. The command instance is returned by getManagementCommand and
 * performs no work here.
 */
package com.obnefen.eas.cmdlinedrivers.webservices;

import com.obnefen.eas.api.l.Ob;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.io.File;

public class WebservicesCreateClientTool extends d {

	protected Ob wsCreateClientCommand;

	public WebservicesCreateClientTool() {
		wsCreateClientCommand = (Ob) ToolCommandRegistry
				.getToolCommand("com.obnefen.eas.api.tools.WebservicesCreateClientCommand");
	}

	@Override
	protected b getManagementCommand() {
		return wsCreateClientCommand;
	}

	@Override
	protected void defineOptions() {
		ConfigOption optionPkg2NsMapping = new ConfigOption("pkg2ns", 1,
				'n', "<package=namespace>", "Package to namespace. Multiple instances of this option is allowed.");
		addOption(optionPkg2NsMapping);

		ConfigOption optionWSDLFile = new ConfigOption("wsdlfile", 1, 'w',
				"<existing wsdl file>", "Add generated wsdl to an existing wsdl file.");
		addOption(optionWSDLFile);

		ConfigOption optionTargetNS = new ConfigOption("tns", 1, 't',
				"<target namespace>",
				"Target namespace of the specified service.");
		addOption(optionTargetNS);

	}

	@Override
	protected void defineArguments() {
		i argWSDLFile = new i("output archive");
		addArgument(argWSDLFile);
	}

	@Override
	protected void parseOptions(String[] args) {

		String[] xoptions = getOptions(args);
		OptionParser getOpt = new OptionParser("wscreatewsdl", xoptions,
				getShortOptionString(), getOptions());

		int c;
		int xoptind = 0;
		// Reads options until getopt returns -1; letters without a case fall through the switch
		// and are ignored.
		while ((c = getOpt.getopt()) != -1) {
			switch (c) {
			case 'n':
				String classPkgPrefixMapping = getOpt.getOptarg();
				// Only a split into exactly two parts is added, so "a=b=c" or "a=" (whose trailing
				// empty part split drops) are skipped without a message.
				String[] classPkgPrefixMappings = classPkgPrefixMapping.split("=");
				if (classPkgPrefixMappings.length != 2) {
					continue;
				}
				wsCreateClientCommand.addPkg2NsMapping(classPkgPrefixMappings[0], classPkgPrefixMappings[1]);
				break;
			case 'w':
				File wsdlFile = new File(getOpt.getOptarg());
				// The WSDL file is set only when the path names an existing regular file; a
				// missing path or a directory leaves the command unchanged and logs nothing.
				if (wsdlFile.exists() && wsdlFile.isFile()) {
					wsCreateClientCommand.setWSDLFile(wsdlFile);
				}
				break;
			case 't':
				String targetNS = getOpt.getOptarg();
				wsCreateClientCommand.setTargetNamespace(targetNS);
				break;
			}
		}

	}

	@Override
	protected void parseArguments(String[] args) {
		// The single declared argument is the output archive, wrapped in a File.
		File outputJar = new File(args[0]);
		wsCreateClientCommand.setOutputArchive(outputJar);
	}

}
