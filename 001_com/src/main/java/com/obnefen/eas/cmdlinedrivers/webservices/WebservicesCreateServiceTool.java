package com.obnefen.eas.cmdlinedrivers.webservices;

import com.obnefen.eas.api.l.Pb;
import com.obnefen.eas.api.l.a.a;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.g;
import com.obnefen.eas.util.i;
import com.obnefen.util.l;

import java.io.File;

/**
 * Command-line driver for the create-service command: the SEI class name and output archive are
 * positional, and everything else comes from options.
 */
public class WebservicesCreateServiceTool extends d {

	protected Pb wsCreateServiceCommand;

	public WebservicesCreateServiceTool() {
		wsCreateServiceCommand = (Pb) a.getToolCommand("com.obnefen.eas.api.tools.WebservicesCreateServiceCommand");
	}

	@Override
	protected b getManagementCommand() {
		return wsCreateServiceCommand;
	}

	@Override
	protected void defineOptions() {
		g optionPkg2NsMapping = new g("pkg2ns", 1,'n', "<package=namespace>", "Multiple instances of this option is allowed.");
		addOption(optionPkg2NsMapping);

		g optionClasspath = new g("classpath", 1, 'C', "<classpath>", "Additional classpath for sei class file.");
		addOption(optionClasspath);

		g optionTargetNS = new g("tns", 1, 't', "<target namespace>", "Target namespace of the specified service.");
		addOption(optionTargetNS);

		g optionPortName = new g("port", 1, 'P', "<name>", "Name of the WSDL port and port type.");
		addOption(optionPortName);

		g optionBindingName = new g("binding", 1, 'B', "<name>", "Name of the WSDL binding.");
		addOption(optionBindingName);

		g optionServiceName = new g("service", 1, 'S', "<name>", "Name of the WSDL Service.");
		addOption(optionServiceName);

		g optionType = new g("type", 1, 'T', "<servlet | ejb>", "Default is servlet.");
		addOption(optionType);

		g optionImplClassName = new g("implclass", 1, 'i', "<class name>", "Web service implementation class.");
		addOption(optionImplClassName);

		g optionContextRoot = new g("contextroot", 1, 'x', "<contextroot>", "Context root of the service.");
		addOption(optionContextRoot);

		g optionPattern = new g("urlpattern", 1, 'u', "<urlpattern>", "URLPattern of the service.");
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
		l getOpt = new l("wscreatewsdl", xoptions,
				getShortOptionString(), getOptions());

		int c;
		int xoptind = 0;
		while ((c = getOpt.getopt()) != -1) {
			switch (c) {
			case 'C':
				String classpath = getOpt.getOptarg();
				wsCreateServiceCommand.setClasspath(classpath);
				break;
			case 'n':
				String classPkgPrefixMapping = getOpt.getOptarg();
				// Exactly one '=' is required. For example "a=b" maps package a to namespace b,
				// while "a" or "a=b=c" is dropped.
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
				// Only "ejb", in any letter case, selects EJB. Any other value, including a typo,
				// selects servlet.
				if (type.equalsIgnoreCase("ejb")) {
					wsCreateServiceCommand.setEJB(true);
				} else {
					wsCreateServiceCommand.setEJB(false);
				}
				break;
			case 'i':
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

		// Index 0 is the SEI class name and index 1 the output archive, in the order they are
		// defined.
		String seiClassName = args[0];
		wsCreateServiceCommand.setInputSEIName(seiClassName);

		File outputJar = new File(args[1]);
		wsCreateServiceCommand.setOutputArchive(outputJar);
	}

}
