/*
 * Configures a WSDL-generation command fetched from ToolCommandRegistry from one archive argument
 * and an output directory option. parseArguments opens the archive through buildMetaModel, which
 * chooses a DeploymentParser method by file suffix and, as a side effect, sets archiveType and
 * archiveDirHandle. Those two fields are read straight after the call and passed to the command
 * along with the model.
 */
package com.obnefen.eas.cmdlinedrivers.webservices;

import com.obnefen.eas.api.l.Tb;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.modelbuilder.DeploymentParser;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.OptionParser;

import java.io.File;
import java.util.Properties;

public class WebservicesGeneratewsdlTool extends d{

	protected Tb webservicesGeneratewsdlCommand;

	/**
	 * Becomes web, ejb or ear in buildMetaModel; keeps its earlier value when no branch matches.
	 */
	protected String archiveType;
	
	protected DirHandle archiveDirHandle;

	public WebservicesGeneratewsdlTool() {
		webservicesGeneratewsdlCommand = (Tb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.WebservicesGeneratewsdlCommand");
	}

	@Override
	protected b getManagementCommand() {
		return this.webservicesGeneratewsdlCommand;
	}

	@Override
	protected void defineOptions() {

		ConfigOption optionOutputFileName = new ConfigOption("wsdloutputdir", 1, 'w', "<output-dir>", null);
		addOption(optionOutputFileName);

		ConfigOption optionHost = new ConfigOption("host", 1, 'o', "<host>", "Default is localhost");
		addOption(optionHost);

		ConfigOption optionPort = new ConfigOption("port", 1, 'P', "<port>", "Default is 8080");
		addOption(optionPort);
	}

	@Override
	protected void defineArguments() {
		i argArchive = new i("archive");
		addArgument(argArchive);
	}

	@Override
	protected void parseOptions(String[] args) {

		String[] xoptions = getOptions(args);
		OptionParser getOpt = new OptionParser("webservicesgeneratewsdl", xoptions, getShortOptionString(), getOptions());

		int c;
		int xoptind = 0;
		while ((c = getOpt.getopt()) != -1) {
			switch (c) {

			// -w passes its value through as a String, unlike the stubs tool, which converts its
			// directory to an absolute File.
			case 'w':
				webservicesGeneratewsdlCommand.setWsdlOutputDir(getOpt.getOptarg());
				break;
			}
		}

	}

	@Override
	protected void parseArguments(String[] args) {

		// The archive path is used as given, not made absolute, so a relative path resolves
		// against the working directory when File operations use it.
		String archiveName = args[0];
		// build metamodel
		Namespace metaModelTopNode = buildMetaModel(new File(archiveName));
		webservicesGeneratewsdlCommand.setMetaModelTopNode(metaModelTopNode);
		webservicesGeneratewsdlCommand.setTopNodeType(archiveType);
		webservicesGeneratewsdlCommand.setArchive(archiveDirHandle);
		
	}

	protected Namespace buildMetaModel(File archiveFile) {
		DeploymentParser deplParser = new DeploymentParser();

		Properties props = new Properties();
		props.setProperty("volume.jar.inflate.strategy", "LAZY");
		props.setProperty("volume.jar.inflate.deflateOnClose", "true");

		try {
			com.obnefen.util.dir.Volume archiveVolume;

			// check if volume is already on disk
			if (archiveFile.exists()) {
				archiveVolume = com.obnefen.util.dir.Volume.openVolume(archiveFile, props);
			} else {
				// A path that does not exist goes to createVolume instead of being rejected.
				archiveVolume = com.obnefen.util.dir.Volume.createVolume(archiveFile, props);
			}

			// open a file handle to volume contents
			archiveDirHandle = archiveVolume.getRootDir();

		} catch (Exception e) {
			// Failures are logged and not rethrown, so the suffix checks still run afterwards.
			com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.error("Exception while opening file: " + archiveFile.getAbsolutePath(), e);
		}

		Namespace metaModel = null;

		// Suffixes are matched case-sensitively: "shop.ear" yields an ear model, while "shop.EAR"
		// reaches the final else and null is returned.
		if (archiveFile.getName().endsWith(".war")) {
			metaModel = deplParser.webJar2Model(archiveDirHandle, false, null);
			archiveType = "web";

		} else if (archiveFile.getName().endsWith(".jar")) {
			// For .jar files only the ejb-jar.xml descriptor is checked; a jar without it is
			// logged as unsupported and the method returns null.
			if (archiveDirHandle.openFile("META-INF" + File.separator + "ejb-jar.xml") != null) {
				metaModel = deplParser.ejbJar2Model(archiveDirHandle, false, null);
				archiveType = "ejb";
			} else {
				com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.error("Unsupported archive type: The archive is a jar file but is does not containe a ejb-jar.xml nor a application-client.xml file");
			}

		} else if (archiveFile.getName().endsWith(".ear")) {
			metaModel = deplParser.earJar2Model(archiveDirHandle, false, null);
			archiveType = "ear";

		} else {
			com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.error("Unsupported archive type");
		}
		return metaModel;

	}

}
