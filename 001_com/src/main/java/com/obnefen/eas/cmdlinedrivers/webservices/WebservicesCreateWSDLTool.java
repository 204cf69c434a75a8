/*
 * Gathers settings for a WSDL-generation command fetched from ToolCommandRegistry and stores them
 * on wsCreateWSDLCommand. parseOptions handles the seven declared options with one case each, and
 * parseArguments supplies the SEI class name and the output WSDL file. The command itself is
 * returned by getManagementCommand.
 */
package com.obnefen.eas.cmdlinedrivers.webservices;

import com.obnefen.eas.api.l.Qb;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.io.File;

public class WebservicesCreateWSDLTool extends d {

	/**
	 * Set once in the constructor and filled in by both parse methods.
	 */
	protected Qb wsCreateWSDLCommand;

	public WebservicesCreateWSDLTool() {
		wsCreateWSDLCommand = (Qb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.WebservicesCreateWSDLCommand");
	}

	@Override
	protected b getManagementCommand() {
		return wsCreateWSDLCommand;
	}

	@Override
	protected void defineOptions() {
		ConfigOption optionPkg2NsMapping = new ConfigOption("pkg2ns", 1, 'n', "<package=namespace>", "Multiple instances of this option is allowed.");
		addOption(optionPkg2NsMapping);

		ConfigOption optionClasspath = new ConfigOption("classpath", 1, 'C', "<classpath>", "Additional classpath for sei class file.");
		addOption(optionClasspath);

		ConfigOption optionTargetNS = new ConfigOption("tns", 1, 't', "<target namespace>", "Target namespace of the specified service.");
		addOption(optionTargetNS);

		// The location value is passed on as given; nothing here checks that it is an HTTP URL.
		ConfigOption optionLocation = new ConfigOption("location", 1, 'l', "<HTTP URL>", "The location of the web service.");
		addOption(optionLocation);

		// The long name here is porttype, unlike port in the service tools, but the same -P letter
		// feeds setPortTypeName.
		ConfigOption optionPortTypeName = new ConfigOption("porttype", 1, 'P', "<Name>", "Name of the WSDL port type.");
		addOption(optionPortTypeName);

		ConfigOption optionBindingName = new ConfigOption("binding", 1, 'B', "<Name>", "Name of the WSDL binding.");
		addOption(optionBindingName);

		ConfigOption optionServiceName = new ConfigOption("service", 1, 'S', "<Name>", "Name of the WSDL Service.");
		addOption(optionServiceName);

	}

	@Override
	protected void defineArguments() {
		i argSEIName = new i("sei-class-name");
		addArgument(argSEIName);

		i argOutputWSDLName = new i("output-wsdl-file");
		addArgument(argOutputWSDLName);
	}

	@Override
	protected void parseOptions(String[] args) {

		String[] xoptions = getOptions(args);
		OptionParser getOpt = new OptionParser("wscreatewsdl", xoptions, getShortOptionString(), getOptions());

		int c;
		int xoptind = 0;
		// Reads options until getopt returns -1; letters without a case are ignored.
		while ((c = getOpt.getopt()) != -1) {
			switch (c) {
			case 'C':
				String classpath = getOpt.getOptarg();
				wsCreateWSDLCommand.setClasspath(classpath);
				break;
			case 'n':
				String classPkgPrefixMapping = getOpt.getOptarg();
				// Only a two-part split is added. "com.acme=urn:acme" becomes the pair (com.acme,
				// urn:acme), while input with no "=", a trailing "=" or several "=" is skipped.
				String[] classPkgPrefixMappings = classPkgPrefixMapping.split("=");
				if (classPkgPrefixMappings.length != 2) {
					continue;
				}
				wsCreateWSDLCommand.addPkg2NsMapping(classPkgPrefixMappings[0], classPkgPrefixMappings[1]);
				break;
			case 'P':
				String portTypeName = getOpt.getOptarg();
				wsCreateWSDLCommand.setPortTypeName(portTypeName);
				break;
			case 'B':
				String bindingName = getOpt.getOptarg();
				wsCreateWSDLCommand.setBindingName(bindingName);
				break;
			case 'S':
				String serviceName = getOpt.getOptarg();
				wsCreateWSDLCommand.setServiceName(serviceName);
				break;
			case 'l':
				String location = getOpt.getOptarg();
				wsCreateWSDLCommand.setLocation(location);
				break;
			case 't':
				String targetNS = getOpt.getOptarg();
				wsCreateWSDLCommand.setTargetNamespace(targetNS);
				break;
			}
		}

	}

	@Override
	protected void parseArguments(String[] args) {

		// Index 0 is the SEI class name, and index 1 is the output WSDL path, which is wrapped in
		// a File.
		String seiClassName = args[0];
		wsCreateWSDLCommand.setInputSEIName(seiClassName);

		File outputWSDLFile = new File(args[1]);
		wsCreateWSDLCommand.setOutputWSDLFile(outputWSDLFile);
	}

}
