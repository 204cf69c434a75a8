/*
 * Translates command-line input into settings on a service-creation command fetched from
 * ToolCommandRegistry at construction. Ten options are declared in defineOptions, and each is
 * handled in parseOptions by one switch case, usually a direct setter call. The positional
 * arguments supply the SEI class name and the output archive. getManagementCommand returns the
 * configured wsCreateServiceCommand.
 */
package com.obnefen.eas.cmdlinedrivers.webservices;

import com.obnefen.eas.api.l.Pb;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.io.File;

public class WebservicesCreateServiceTool extends d {

	/**
	 * Holds every value that parseOptions and parseArguments extract; it is the object
	 * getManagementCommand returns.
	 */
	protected Pb wsCreateServiceCommand;

	public WebservicesCreateServiceTool() {
		wsCreateServiceCommand = (Pb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.WebservicesCreateServiceCommand");
	}

	@Override
	protected b getManagementCommand() {
		return wsCreateServiceCommand;
	}

	@Override
	protected void defineOptions() {
		ConfigOption optionPkg2NsMapping = new ConfigOption("pkg2ns", 1,'n', "<package=namespace>", "Multiple instances of this option is allowed.");
		addOption(optionPkg2NsMapping);

		ConfigOption optionClasspath = new ConfigOption("classpath", 1, 'C', "<classpath>", "Additional classpath for sei class file.");
		addOption(optionClasspath);

		ConfigOption optionTargetNS = new ConfigOption("tns", 1, 't', "<target namespace>", "Target namespace of the specified service.");
		addOption(optionTargetNS);

		ConfigOption optionPortName = new ConfigOption("port", 1, 'P', "<name>", "Name of the WSDL port and port type.");
		addOption(optionPortName);

		ConfigOption optionBindingName = new ConfigOption("binding", 1, 'B', "<name>", "Name of the WSDL binding.");
		addOption(optionBindingName);

		ConfigOption optionServiceName = new ConfigOption("service", 1, 'S', "<name>", "Name of the WSDL Service.");
		addOption(optionServiceName);

		// The help text names servlet as the default, and parseOptions calls setEJB only when
		// -type is given.
		ConfigOption optionType = new ConfigOption("type", 1, 'T', "<servlet | ejb>", "Default is servlet.");
		addOption(optionType);

		ConfigOption optionImplClassName = new ConfigOption("implclass", 1, 'i', "<class name>", "Web service implementation class.");
		addOption(optionImplClassName);

		ConfigOption optionContextRoot = new ConfigOption("contextroot", 1, 'x', "<contextroot>", "Context root of the service.");
		addOption(optionContextRoot);

		ConfigOption optionPattern = new ConfigOption("urlpattern", 1, 'u', "<urlpattern>", "URLPattern of the service.");
		addOption(optionPattern);

	}

	@Override
	protected void defineArguments() {
		i argSEIName = new i("sei-class-name");
		addArgument(argSEIName);

		i argOutputJarName = new i("output-archive");
		addArgument(argOutputJarName);
	}

	@Override
	protected void parseOptions(String[] args) {

		String[] xoptions = getOptions(args);
		OptionParser getOpt = new OptionParser("wscreatewsdl", xoptions,
				getShortOptionString(), getOptions());

		int c;
		int xoptind = 0;
		// Loops until getopt returns -1. Letters without a case are ignored, and a repeated option
		// simply calls its setter again.
		while ((c = getOpt.getopt()) != -1) {
			switch (c) {
			case 'C':
				String classpath = getOpt.getOptarg();
				wsCreateServiceCommand.setClasspath(classpath);
				break;
			case 'n':
				String classPkgPrefixMapping = getOpt.getOptarg();
				// Accepts only exactly two parts. "com.acme=urn:acme" adds the pair, while
				// "com.acme", "com.acme=" (split drops the trailing empty string) or "a=b=c" are
				// skipped by continue.
				String[] classPkgPrefixMappings = classPkgPrefixMapping.split("=");
				if (classPkgPrefixMappings.length != 2) {
					continue;
				}
				wsCreateServiceCommand.addPkg2NsMapping(classPkgPrefixMappings[0], classPkgPrefixMappings[1]);
				break;
			case 'P':
				String portName = getOpt.getOptarg();
				wsCreateServiceCommand.setPortTypeName(portName);
				break;
			case 'B':
				String bindingName = getOpt.getOptarg();
				wsCreateServiceCommand.setBindingName(bindingName);
				break;
			case 'S':
				String serviceName = getOpt.getOptarg();
				wsCreateServiceCommand.setServiceName(serviceName);
				break;
			case 'x':
				String contextRoot = getOpt.getOptarg();
				wsCreateServiceCommand.setContextRoot(contextRoot);
				break;
			case 'T':
				String type = getOpt.getOptarg();
				// The comparison is case-insensitive, so "ejb" or "EJB" set EJB mode. Any other
				// value, including "servlet" or a typo such as "ejbs", sets it to false.
				if (type.equalsIgnoreCase("ejb")) {
					wsCreateServiceCommand.setEJB(true);
				} else {
					wsCreateServiceCommand.setEJB(false);
				}
				break;
			case 'i':
				// -implclass sets the implementation class, which is separate from the SEI class
				// name taken from the first argument.
				String implClassName = getOpt.getOptarg();
				wsCreateServiceCommand.setImplClassName(implClassName);
				break;
			case 't':
				String targetNS = getOpt.getOptarg();
				wsCreateServiceCommand.setTargetNamespace(targetNS);
				break;
			case 'u':
				String urlPattern = getOpt.getOptarg();
				wsCreateServiceCommand.setUrlPattern(urlPattern);
				break;
			}
		}

	}

	@Override
	protected void parseArguments(String[] args) {

		// Positions follow defineArguments: index 0 is the SEI class name and index 1 is the
		// output archive path.
		String seiClassName = args[0];
		wsCreateServiceCommand.setInputSEIName(seiClassName);

		File outputJar = new File(args[1]);
		wsCreateServiceCommand.setOutputArchive(outputJar);
	}

}
