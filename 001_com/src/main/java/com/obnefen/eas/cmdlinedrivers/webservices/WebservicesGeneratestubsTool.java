/*
 * Prepares a stub-generation command fetched from ToolCommandRegistry. Options set the output
 * directory and whether generated classes are kept, and the single archive argument is opened as a
 * volume and parsed into a metamodel. buildMetaModel picks a DeploymentParser method from the file
 * suffix and, as a side effect, fills archiveType and archiveDirHandle. parseArguments reads those
 * fields right after the call, so buildMetaModel must run first. The command then receives the
 * model, its type and the archive root.
 */
package com.obnefen.eas.cmdlinedrivers.webservices;

import com.obnefen.eas.api.l.Sb;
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

public class WebservicesGeneratestubsTool extends d {

	protected Sb webservicesGeneratestubsCommand;

	/**
	 * Set by buildMetaModel to web, ejb, client or ear; left unchanged when the archive type is
	 * not recognised.
	 */
	protected String archiveType;

	/**
	 * Root directory of the opened archive volume, assigned inside the try block of
	 * buildMetaModel.
	 */
	protected DirHandle archiveDirHandle;

	public WebservicesGeneratestubsTool() {
		webservicesGeneratestubsCommand = (Sb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.WebservicesGeneratestubsCommand");
	}

	@Override
	protected b getManagementCommand() {
		return this.webservicesGeneratestubsCommand;
	}

	@Override
	protected void defineOptions() {
		ConfigOption optionOutputDir = new ConfigOption("outputdir", 1, 'j', "<dir-name>", "Default is current working directory");
		addOption(optionOutputDir);

		// The help text embeds the java.io.tmpdir value as read at the time the options are
		// defined.
		ConfigOption optionKeepGeneratedClasses = new ConfigOption("keepgeneratedclasses", 0, 'k', null, "Stored in " + System.getProperty("java.io.tmpdir") + File.separator + "wsdlstubs");
		addOption(optionKeepGeneratedClasses);

	}

	@Override
	protected void defineArguments() {
		i argArchive = new i("archive");
		addArgument(argArchive);
	}

	@Override
	protected void parseOptions(String[] args) {

		String[] xoptions = getOptions(args);
		OptionParser getOpt = new OptionParser("webservicesgeneratestubs", xoptions, getShortOptionString(), getOptions());

		int c;
		int xoptind = 0;
		while ((c = getOpt.getopt()) != -1) {
			switch (c) {

			case 'j':
				// A relative directory is resolved against the current working directory before it
				// reaches the command.
				webservicesGeneratestubsCommand.setOutputJarDir(new File(getOpt.getOptarg()).getAbsoluteFile());
				break;
			case 'k':
				webservicesGeneratestubsCommand.setKeepGeneratedClasses(true);
				break;

			}
		}

	}

	@Override
	protected void parseArguments(String[] args) {

		String archiveName = args[0];
		File archiveFile = new File(archiveName).getAbsoluteFile();
		// The jar name is derived from the archive's file name, so "/work/shop.ear" gives
		// "wsstubs_shop.ear.jar".
		webservicesGeneratestubsCommand.setOutputJarName("wsstubs_" + archiveFile.getName() + ".jar");
		// build metamodel
		Namespace metaModelTopNode = buildMetaModel(archiveFile);
		webservicesGeneratestubsCommand.setMetaModelTopNode(metaModelTopNode);
		webservicesGeneratestubsCommand.setTopNodeType(archiveType);
		webservicesGeneratestubsCommand.setArchive(archiveDirHandle);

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
				// A path that does not exist is passed to createVolume rather than rejected.
				archiveVolume = com.obnefen.util.dir.Volume.createVolume(archiveFile, props);
			}

			// open a file handle to volume contents
			archiveDirHandle = archiveVolume.getRootDir();

		} catch (Exception e) {
			// Errors are logged and not rethrown, so the suffix checks below still run.
			com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.error("Exception while opening file: " + archiveFile.getAbsolutePath(), e);
		}

		Namespace metaModel = null;

		// Suffix checks are case-sensitive, so "APP.WAR" falls to the unsupported branch and null
		// is returned.
		if (archiveFile.getName().endsWith(".war")) {
			metaModel = deplParser.webJar2Model(archiveDirHandle, false, null);
			archiveType = "web";

		} else if (archiveFile.getName().endsWith(".jar")) {
			// A jar holding both descriptors is treated as ejb, because that check comes first.
			if (archiveDirHandle.openFile("META-INF" + File.separator + "ejb-jar.xml") != null) {
				metaModel = deplParser.ejbJar2Model(archiveDirHandle, false, null);
				archiveType = "ejb";
			} else if (archiveDirHandle.openFile("META-INF" + File.separator + "application-client.xml") != null) {
				metaModel = deplParser.clientJar2Model(archiveDirHandle, false);
				archiveType = "client";
			} else {
				com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.error("Unsupported archive type: The archive is a jar file but is does not containe a ejb-jar.xml nor a application-client.xml file");
			}

		} else if (archiveFile.getName().endsWith(".ear")) {
			metaModel = deplParser.earJar2Model(archiveDirHandle, false, null);
			archiveType = "ear";

		} else {
			com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.error("Unsupported archive type: " + archiveFile.getName());
		}
		return metaModel;

	}

}
