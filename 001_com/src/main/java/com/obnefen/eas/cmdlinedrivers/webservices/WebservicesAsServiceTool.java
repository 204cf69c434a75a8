/*
 * Turns command-line options and two positional arguments into settings on a command object
 * fetched from ToolCommandRegistry at construction. defineOptions and defineArguments declare
 * eight options and two arguments. parseOptions walks the options with OptionParser and calls one
 * setter per option letter, and parseArguments stores the implementation class name and the
 * archive path. The tool does no work beyond configuring wsAsServiceCommand, which
 * getManagementCommand returns to the caller.
 */
package com.obnefen.eas.cmdlinedrivers.webservices;

import com.obnefen.eas.api.l.Nb;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.io.File;

public class WebservicesAsServiceTool extends d {
	/**
	 * Filled in by parseOptions and parseArguments and handed out by getManagementCommand.
	 */
	protected Nb wsAsServiceCommand;

	public WebservicesAsServiceTool() {
		wsAsServiceCommand = (Nb) ToolCommandRegistry
				.getToolCommand("com.obnefen.eas.api.tools.WebservicesAsServiceCommand");
	}

	@Override
	protected b getManagementCommand() {
		return wsAsServiceCommand;
	}

	@Override
	protected void defineOptions() {

		ConfigOption optionPkg2NsMapping = new ConfigOption("pkg2ns", 1,
				'n', "<package=namespace>", "Multiple instances of this option is allowed.");
		addOption(optionPkg2NsMapping);


		ConfigOption optionTargetNS = new ConfigOption("tns", 1, 't',
				"<target namespace>",
				"Target namespace of the specified service.");
		addOption(optionTargetNS);

		ConfigOption optionPortName = new ConfigOption("port", 1, 'P',
				"<name>", "Name of the WSDL port and port type.");
		addOption(optionPortName);

		ConfigOption optionBindingName = new ConfigOption("binding", 1,
				'B', "<name>", "Name of the WSDL binding.");
		addOption(optionBindingName);


		ConfigOption optionServiceName = new ConfigOption("service", 1,
				'S', "<name>", "Name of the WSDL Service.");
		addOption(optionServiceName);

		ConfigOption optionSEIClassName = new ConfigOption("seiname", 1,
				'i', "<class name>", "Web service implementation class.");
		addOption(optionSEIClassName);

		ConfigOption optionContextRoot = new ConfigOption("contextroot",
				1, 'x', "<contextroot>",
				"Context root of the service.");
		addOption(optionContextRoot);

		ConfigOption optionPattern = new ConfigOption("urlpattern", 1,
				'u', "<urlpattern>", "URLPattern of the service.");
		addOption(optionPattern);

	}

	@Override
	protected void defineArguments() {

		i argImplClassName = new i("impl class name");
		addArgument(argImplClassName);

		i argExistingArchive = new i("existing archive");
		addArgument(argExistingArchive);

	}

	@Override
	protected void parseOptions(String[] args) {

		String[] xoptions = getOptions(args);
		OptionParser getOpt = new OptionParser("asservice", xoptions, getShortOptionString(),
				getOptions());

		int c;
		int xoptind = 0;
		// getopt yields one option letter per call and -1 once the options are exhausted; letters
		// without a case in the switch are ignored.
		while ((c = getOpt.getopt()) != -1) {
			switch (c) {
			case 'n':
				String classPkgPrefixMapping = getOpt.getOptarg();
				// Each occurrence must be exactly package=namespace. "com.x=urn:x" splits into two
				// parts and is added, while "com.x" or "a=b=c" give one or three parts and are
				// skipped by continue. String.split drops trailing empty strings, so "com.x=" also
				// yields one part and is skipped.
				String[] classPkgPrefixMappings = classPkgPrefixMapping.split("=");
				if (classPkgPrefixMappings.length != 2) {
					continue;
				}
				wsAsServiceCommand.addPkg2NsMapping(classPkgPrefixMappings[0], classPkgPrefixMappings[1]);
				break;
			case 'P':
				String portName = getOpt.getOptarg();
				wsAsServiceCommand.setPortTypeName(portName);
				break;
			case 'B':
				String bindingName = getOpt.getOptarg();
				wsAsServiceCommand.setBindingName(bindingName);
				break;
			case 'S':
				String serviceName = getOpt.getOptarg();
				wsAsServiceCommand.setServiceName(serviceName);
				break;
			case 'x':
				String contextRoot = getOpt.getOptarg();
				wsAsServiceCommand.setContextRoot(contextRoot);
				break;
			case 'i':
				// The -seiname option feeds setSEIClassName, while the first positional argument
				// feeds setImplClassName.
				String implClassName = getOpt.getOptarg();
				wsAsServiceCommand.setSEIClassName(implClassName);
				break;
			case 't':
				String targetNS = getOpt.getOptarg();
				wsAsServiceCommand.setTargetNamespace(targetNS);
				break;
			case 'u':
				String urlPattern = getOpt.getOptarg();
				wsAsServiceCommand.setUrlPattern(urlPattern);
				break;
			}
		}

	}

	@Override
	protected void parseArguments(String[] args) {

		String implClassName = args[0];
		wsAsServiceCommand.setImplClassName(implClassName);

		// The second argument, declared as the existing archive, is wrapped in a File and passed
		// to the command as the output archive.
		File outputJar = new File(args[1]);
		wsAsServiceCommand.setOutputArchive(outputJar);

	}

}
