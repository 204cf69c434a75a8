/*
 * Builds a server domain directory tree, or adds servers to an existing one, by running a fixed
 * chain of boolean steps chosen by commandType: directories, preferences, copied template files,
 * system-app layouts, start scripts and, on Windows, a service.ini. Each step returns false on
 * failure, which stops the chain and leaves earlier output on disk. createDirectories must run
 * first because it sets domainDir, preferencesDir and serversDir, which every later step builds
 * paths from. The "disable.*" options in configuration gate the same features in the directory,
 * deployment and preference steps, so they must be kept in step across all of them.
 */
package com.obnefen.eas.domainmanager.a;

import com.obnefen.eas.security.FileBasedEASRealm;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.Versions;
import com.obnefen.eas.util.prefs.b;
import com.obnefen.eas.util.prefs.c;
import com.obnefen.eas.util.prefs.d;
import com.obnefen.util.dir.DirHandle;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * Runs a domain creation or add-server command against the fields it inherits (installDir,
 * domainName, servers, commandType and the derived directories), using the supplied Properties for
 * every option.
 */
public class i extends a implements com.obnefen.eas.domainmanager.a.b._anonymous_ {
	private static final Category log = Category.getInstance(i.class);

	/**
	 * These strings are compared with commandType to choose the step chain. The clusters value is
	 * also written as domainType and later matched against the literal "Domain with clusters" in
	 * createServerPreferences, so changing this text means changing those literals too.
	 */
	public static String SINGLE_SERVER_DOMAIN = "Domain with a single server";
	public static String DOMAIN_WITH_SERVERS = "Domain with servers";
	public static String DOMAIN_WITH_CLUSTERS = "Domain with clusters";
	public static String ADD_SERVER_TO_DOMAIN = "Add server to domain";

	/**
	 * Read only through getProperty with a default. A "disable.*" option counts as set only when
	 * its value equals "true" ignoring case, so "yes" or "1" leave the feature on.
	 */
	protected Properties configuration;

	/**
	 * A null argument is replaced by an empty Properties, so no later getProperty call needs a
	 * null check. The field is assigned before initialize is called.
	 */
	public i(Properties configuration) {
		this.configuration = configuration;

		if (this.configuration == null) {
			this.configuration = new Properties();
		}

		initialize();
	}

	/**
	 * Any command type other than ADD_SERVER_TO_DOMAIN runs the full creation chain. This includes
	 * the single-server, servers and clusters values.
	 */
	@Override
	public boolean execute() {
		if (commandType == ADD_SERVER_TO_DOMAIN) {
			return executeAddServerToDomain();

		} else
			return executeCreateDomain();
	}

	/**
	 * Runs the steps that add per-server content to an existing domain. It leaves out the client
	 * files, the JDBC driver copy, the version file and the CVS cleanup. The log line reads
	 * servers.get(0), so at least one server must have been added before this runs. Otherwise an
	 * IndexOutOfBoundsException is thrown before any step.
	 */
	protected boolean executeAddServerToDomain() {

		log.info("Adding server to existing domain; domain name=" + domainName
				+ ", server name=" + ((a._anonymous_) servers.get(0)).name + ", install dir = "
				+ installDir);

		// Must come first: besides creating folders, this sets the domainDir, preferencesDir and
		// serversDir fields that the later steps combine with server names.
		if (!createDirectories()) {
			log.error("Failed to create server directories");
			return false;
		}

		// Preferences are written before generateScripts on purpose. createServerPreferences sets
		// isInClusterDomain on each server, and setupScriptGenerator reads that flag when adding
		// to a cluster domain.
		if (!createPreferences()) {
			log.error("Failed to create server preferences");
			return false;
		}

		if (!copyServerFiles()) {
			log.error("Failed to copy server files");
			return false;
		}

		if (!deploySystemApps()) {
			log.error("Failed to deploy system applications");
			return false;
		}

		if (!generateScripts()) {
			log.error("Failed to generate server srcipts");
			return false;
		}

		if (!installApps()) {
			log.error("Failed to install applications");
			return false;
		}

		// Only when os.name contains "win". The file is written for the first server in the list
		// only.
		if (shouldCreateServiceIni()) {
			log.info("Generating service.ini");
			if (!createServiceIni()) {
				log.error("Failed to create service.ini");
				return false;
			}
		}

		return true;
	}

	/**
	 * Runs every creation step in order, then the optional version write, then removes CVS folders
	 * from the new tree. The first false return ends the chain and leaves a partly built domain in
	 * installDir.
	 */
	protected boolean executeCreateDomain() {
		log.info("Creating domain; domain name = " + domainName
				+ ", domain dir = " + installDir);

		log.info("Creating directories");
		if (!createDirectories()) {
			log.error("Failed to create domain directories");
			return false;
		}

		log.info("Creating preferences");
		if (!createPreferences()) {
			log.error("Failed to create preferences");
			return false;
		}

		log.info("Copying server files");
		if (!copyServerFiles()) {
			log.error("Failed to create server files");
			return false;
		}

		log.info("Copying client container files");
		// Client files land in client-config, which createDirectories creates only for this chain.
		if (!copyClientFiles()) {
			log.error("Failed to copy client container files");
			return false;
		}

		log.info("Installing JDBC drivers");
		if (!copyDataDirectFiles()) {
			log.error("Failed to install JDBC drivers");
			return false;
		}

		log.info("Deploying system applications");
		if (!deploySystemApps()) {
			log.error("Failed to deploy system applications");
			return false;
		}

		log.info("Generate scripts");
		if (!generateScripts()) {
			log.error("Failed to generate scripts");
			return false;
		}

		log.info("Installing applications");
		if (!installApps()) {
			log.error("Failed to install applications");
			return false;
		}

		if (shouldCreateServiceIni()) {
			log.info("Generating service.ini");
			if (!createServiceIni()) {
				log.error("Failed to create service.ini");
				return false;
			}
		}

		// The command type test repeats the choice execute already made. It matters only when this
		// method is called directly.
		if (Util.isProductionRelease()
				&& commandType != ADD_SERVER_TO_DOMAIN) {

			log.info("Writing version information to the domain");
			if (!writeVersion()) {
				log.error("Failed to write version information to the domain");
				return false;
			}
		}

		// remove all CVS directories from the new domain
		try {
			// Walks every entry that rlist reports under the domain root. An entry is removed only
			// when its last path segment is exactly "CVS": "lib/CVS" passes, "lib/MyCVS" ends with
			// CVS but fails the segment test, and a bare top-level "CVS" has no separator, so idx
			// is -1 and it is skipped.
			DirHandle root = com.obnefen.util.dir.Volume.openVolume(new File(installDir),
					null).getRootDir();
			String[] flist = root.rlist();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].endsWith("CVS")) {
					String s = flist[i];
					// Separators are normalised to '/' first, so the same segment test works for
					// Windows and Unix style entries.
					int idx = s.replace(File.separatorChar, '/').lastIndexOf(
							'/');
					if (idx != -1) {
						s = s.substring(idx + 1);
						if (s.equals("CVS")) {
							DirHandle dh = root.openDir(flist[i]);
							if (dh != null)
								dh.remove();
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure here makes the whole creation report false, even though all earlier
			// steps have already written the domain.
			log.warn(ex.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Writes version.properties at the top of installDir. An exception from Versions is swallowed
	 * and turned into false without being logged; the caller logs the failure instead.
	 */
	boolean writeVersion() {
		File versionPropertyFile = new File(this.installDir, "version.properties");

		if (log.isDebugEnabled()) {
			log.debug("Writing version property file " + versionPropertyFile.getAbsolutePath());
		}

		try {
			Versions.storeVersionProperties(versionPropertyFile);
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

	/**
	 * For a new domain, creates the shared tree under installDir (bin, applicationrepository,
	 * logs, config, lib/share/ext, client-config, preferences, servers) and then the per-server
	 * folders. When adding a server, only the per-server folders are created, on the rule that the
	 * shared tree already exists. The File objects for logs, config, lib and servers are built in
	 * both cases because the loop needs them as parents.
	 */
	boolean createDirectories() {
		try {
			// A null installDir makes this constructor throw NullPointerException; the catch below
			// turns that into false.
			this.domainDir = new File(this.installDir);

			if ((commandType != ADD_SERVER_TO_DOMAIN)
					&& !createDirectory(this.domainDir)) {
				return false;
			}

			if ((commandType != ADD_SERVER_TO_DOMAIN)
					&& !createDirectory(new File(this.domainDir, "bin"))) {
				return false;
			}

			if ((commandType != ADD_SERVER_TO_DOMAIN)
					&& !createDirectory(new File(this.domainDir,
							"applicationrepository"))) {
				return false;
			}

			File logsDir = new File(this.domainDir, "logs");

			if ((commandType != ADD_SERVER_TO_DOMAIN)
					&& !createDirectory(logsDir)) {
				return false;
			}

			File configDir = new File(this.domainDir, "config");

			if ((commandType != ADD_SERVER_TO_DOMAIN)
					&& !createDirectory(configDir)) {
				return false;
			}

			File libDir = new File(domainDir, "lib");

			if ((commandType != ADD_SERVER_TO_DOMAIN)
					&& !createDirectory(libDir)) {
				return false;
			}

			File shareLibDir = new File(libDir, "share");

			if ((commandType != ADD_SERVER_TO_DOMAIN)
					&& !createDirectory(shareLibDir)) {
				return false;
			}

			File extDir = new File(shareLibDir, "ext");

			if ((commandType != ADD_SERVER_TO_DOMAIN)
					&& !createDirectory(extDir)) {
				return false;
			}

			if ((commandType != ADD_SERVER_TO_DOMAIN)
					&& !createDirectory(new File(this.domainDir,
							"client-config"))) {
				return false;
			}

			// preferencesDir and serversDir are assigned in both command modes; createPreferences
			// and copyServerFiles depend on them.
			this.preferencesDir = new File(this.domainDir, "preferences");

			if ((commandType != ADD_SERVER_TO_DOMAIN)
					&& !this
							.createDirectory(this.preferencesDir)) {
				return false;
			}

			if (log.isDebugEnabled()) {
				log.debug("Creating server directories");
			}

			this.serversDir = new File(this.domainDir, "servers");

			if ((commandType != ADD_SERVER_TO_DOMAIN)
					&& !createDirectory(serversDir)) {
				return false;
			}

			// create per server directories
			for (Iterator it = servers.iterator(); it.hasNext();) {
				a._anonymous_ serverDef = (a._anonymous_) it
						.next();

				// create log directory
				File serverLogDir = new File(logsDir, serverDef.name);

				if (!createDirectory(serverLogDir)) {
					return false;
				}

				// create server specific libraries
				File serverLibDir = new File(libDir, serverDef.name);

				if (!createDirectory(serverLibDir)) {
					return false;
				}

				File serverExtLibDir = new File(serverLibDir, "ext");

				if (!createDirectory(serverExtLibDir)) {
					return false;
				}

				if (!createDirectory(new File(configDir, serverDef.name))) {
					return false;
				}

				File serverDir = new File(this.serversDir, serverDef.name);

				if (!createDirectory(serverDir)) {
					return false;
				}

				// create repository
				File repoDir = new File(serverDir, "repo");

				if (!createDirectory(repoDir)) {
					return false;
				}

				// create config directory
				File serverConfigDir = new File(serverDir, "config");

				if (!createDirectory(serverConfigDir)) {
					return false;
				}

				// create embedded db directory
				File embeddedDbDir = new File(serverDir, "db");

				if (!createDirectory(embeddedDbDir)) {
					return false;
				}

				// The same option also drops the autodeploy system container and the AutoDeploy
				// kernlet in createDefaultKernlets, so the folder and its configuration appear
				// together.
				if (!"true".equalsIgnoreCase(configuration.getProperty("disable.systemapp.autodeploy",
						"false"))) {
					// create auto deploy directory
					File autoDeployDir = new File(serverDir, "autodeploy");

					if (!createDirectory(autoDeployDir)) {
						return false;
					}
				}

				// create recovery directory
				File recoveryDir = new File(serverDir, "recovery");

				if (!createDirectory(recoveryDir)) {
					return false;
				}
			}

		}
		catch (Exception e) {
			log.warn(e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Copies the per-server files from the template folder config/templates/config under the
	 * product installation into each server's folders. It stops at the first server whose copy
	 * fails.
	 */
	boolean copyServerFiles() {
		if (log.isDebugEnabled()) {
			log.debug("Copying server files ...");
		}

		// This local installDir is the product installation location and hides the field of the
		// same name, which holds the domain target directory.
		File installDir = Util.getFile("obnefen.install.dir");
		File resourceTemplateDir = new File(installDir, "config");
		resourceTemplateDir = new File(resourceTemplateDir, "templates");
		resourceTemplateDir = new File(resourceTemplateDir, "config");

		for (Iterator it = servers.iterator(); it.hasNext();) {
			a._anonymous_ serverDef = (a._anonymous_) it
					.next();

			if (!copyServerFiles(serverDef.name, resourceTemplateDir)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Places default.realm, cacerts.jks and keystore.jks in servers/<name>/config, and
	 * server.properties and log4j-server.xml in config/<name>. It then copies the template public
	 * tree into servers/<name>/public. Each copy returns false on failure and nothing after it
	 * runs. It needs serversDir and domainDir, so createDirectories must have run.
	 */
	boolean copyServerFiles(String serverName, File resourceTemplateDir) {
		// create resource directory
		File resourceDir = new File(this.serversDir, serverName);
		resourceDir = new File(resourceDir, "config");

		// copy default realm
		File defaultRealmFile = new File(resourceTemplateDir, "default.realm");
		File defaultRealmTargetFile = new File(resourceDir, "default.realm");

		if (!copy(defaultRealmFile, defaultRealmTargetFile)) {
			return false;
		}

		// if the administrator.password property is set in properties then
		// set the administrator password in the copied realm
		String administratorPassword = configuration.getProperty(
				"administrator.password", null);

		// The password is applied to the realm built on the copied target file, after the copy, so
		// the template realm file is left unchanged. Without the option the copied realm keeps its
		// template contents.
		if (administratorPassword != null) {
			FileBasedEASRealm realm = new FileBasedEASRealm("default",
					defaultRealmTargetFile);

			realm.setPassword(
					realm.getUserPrincipal("administrator"),
					administratorPassword);
		}

		// copy cacerts file
		File truststoreFile = new File(resourceTemplateDir, "cacerts.jks");
		File targetTruststoreFile = new File(resourceDir, "cacerts.jks");

		if (!copy(truststoreFile, targetTruststoreFile)) {
			return false;
		}

		// copy keystore file
		File keystoreFile = new File(resourceTemplateDir, "keystore.jks");
		File targetKeystoreFile = new File(resourceDir, "keystore.jks");

		if (!copy(keystoreFile, targetKeystoreFile)) {
			return false;
		}

		resourceDir = new File(this.domainDir, "config");
		resourceDir = new File(resourceDir, serverName);

		// copy server properties
		File serverPropertiesFile = new File(resourceTemplateDir,
				"server.properties");
		File targetServerPropertiesFile = new File(resourceDir,
				"server.properties");

		if (!copy(serverPropertiesFile, targetServerPropertiesFile)) {
			return false;
		}

		// copy server Log4j properties
		File serverLog4jFile = new File(resourceTemplateDir,
				"log4j-server.xml");
		File targetServerLog4jFile = new File(resourceDir,
				"log4j-server.xml");

		if (!copy(serverLog4jFile, targetServerLog4jFile)) {
			return false;
		}

		resourceDir = new File(this.serversDir, serverName);

		try {
			File fromFile = new File(resourceTemplateDir, "public");
			File toFile = new File(resourceDir, "public");

			// Both folders are created so that each exists before it is opened. A template without
			// a public folder gets an empty one created inside the installation tree.
			fromFile.mkdirs();
			toFile.mkdirs();

			DirHandle fromDir = com.obnefen.util.dir.Volume.openVolume(fromFile,
							null).getRootDir();
			DirHandle toDir = com.obnefen.util.dir.Volume.openVolume(toFile,
							null).getRootDir();

			fromDir.copy(toDir);
		}
		catch (Exception e) {
			// Exceptions from opening or copying the public tree become false with no log entry;
			// the caller logs the generic failure message.
			return false;
		}

		return true;
	}

	/**
	 * Copies client.properties and log4j-client.xml from the installation's
	 * config/templates/client-config into the domain's client-config folder.
	 */
	boolean copyClientFiles() {
		// copy client files
		File installDir = Util.getFile("obnefen.install.dir");
		File clientConfigDir = new File(installDir, "config");
		clientConfigDir = new File(clientConfigDir, "templates");
		clientConfigDir = new File(clientConfigDir, "client-config");

		return copyClientFiles(clientConfigDir);
	}

	boolean copyClientFiles(File clientConfigDir) {
		File targetDir = new File(this.domainDir, "client-config");

		File clientPropertiesFile = new File(clientConfigDir,
				"client.properties");
		File targetClientPropertiesFile = new File(targetDir,
				"client.properties");

		if (!copy(clientPropertiesFile, targetClientPropertiesFile)) {
			return false;
		}

		// copy client Log4j properties
		File clientLog4jFile = new File(clientConfigDir,
				"log4j-client.xml");
		File targetClientLog4jFile = new File(targetDir,
				"log4j-client.xml");

		if (!copy(clientLog4jFile, targetClientLog4jFile)) {
			return false;
		}

		return true;
	}

	boolean copyDataDirectFiles() {
		File installDir = Util.getFile("obnefen.install.dir");
		File clientConfigDir = new File(installDir, "config");
		clientConfigDir = new File(clientConfigDir, "templates");
		clientConfigDir = new File(clientConfigDir, "lib");

		return copyDataDirectFiles(clientConfigDir);
	}

	/**
	 * Copies each entry of the templates lib folder into the domain's lib/share. File.list does
	 * not return "." or "..", so in practice only the CVS entry is filtered out. It stops at the
	 * first failed copy.
	 */
	boolean copyDataDirectFiles(File clientConfigDir) {
		File targetDir = new File(this.domainDir, "lib");
		targetDir = new File(targetDir, "share");

		String[] files = clientConfigDir.list();

		for (int i = 0; i < files.length; i++) {
			String fileName = files[i];

			if ((!fileName.equals("..")) && (!fileName.equals("."))
					&& (!fileName.equals("CVS"))) {
				File sourceFile = new File(clientConfigDir, fileName);
				File targetFile = new File(targetDir, fileName);

				if (!copy(sourceFile, targetFile)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Two generators are given the same settings and run in turn. An exception from the first
	 * stops the second, and the message is logged as a start-script failure.
	 */
	boolean generateScripts() {
		if (log.isDebugEnabled()) {
			log.debug("Generating scripts");
		}

		try {
			f scriptGenerator = null;

			scriptGenerator = new k();
			setupScriptGenerator(scriptGenerator);
			scriptGenerator.generateScripts();

			scriptGenerator = new l();
			setupScriptGenerator(scriptGenerator);
			scriptGenerator.generateScripts();

		}
		catch (Exception e) {
			log.error("Failed to generate start scripts: " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Collects the server names in list order and marks the domain as clustered if any server has
	 * isInClusterDomain set. For a clusters domain the flag is always set. When adding a server,
	 * the flag depends on what createServerPreferences found in the existing domain's domainType,
	 * so that step must have run before scripts are generated.
	 */
	void setupScriptGenerator(f scriptGenerator) {
		boolean isClusterDomain = false;
		String[] serverNames = new String[servers.size()];
		int i = 0;

		for (Iterator it = servers.iterator(); it.hasNext(); ++i) {
			a._anonymous_ serverDef = (a._anonymous_) it
					.next();

			serverNames[i] = serverDef.name;
			if (serverDef.isInClusterDomain) {
				isClusterDomain = true;
			}
		}

		scriptGenerator.setServerNames(serverNames);
		scriptGenerator.setDomainDir(this.domainDir);
		scriptGenerator.setDomainName(this.domainName);
		scriptGenerator
				.setScriptDir(new File(this.domainDir, "bin"));
		scriptGenerator.setInstallDir(this.serverInstallDir);

		if (getCommandType().equals(DOMAIN_WITH_CLUSTERS)) {
			scriptGenerator.setClusterDomain(true);
		} else if (getCommandType().equals(ADD_SERVER_TO_DOMAIN)) {
			if (isClusterDomain) {
				scriptGenerator.setClusterDomain(true);
			}
		}
	}

	boolean installApps() {
		return true;
	}

	/**
	 * Lays out the four system applications for every server in turn. Any exception, including one
	 * from the cast of servers, ends the loop and returns false, so later servers get no
	 * applications.
	 */
	boolean deploySystemApps() {
		try {
			for (a._anonymous_ serverDef : (ArrayList<a._anonymous_>) servers) {
				deployManagementApp(serverDef.name);
				deployManagementConsoleApp(serverDef.name);
				deployClientLauncher(serverDef.name);
				deployPublicApp(serverDef.name);
			}
		}
		catch (Exception e) {
			log.error("Failed to deploy system apps. Exception = <classname="
					+ e.getClass().getName() + ", msg=" + e.getMessage() + ">");
			return false;
		}

		return true;
	}

	/**
	 * Skipped only when both JSR77 options are set; if either is off, the management folder is
	 * created and only the enabled applications are placed in it. Each application gets
	 * <app>/initial/<app>.tda plus <app>/active.properties naming "initial". The return values of
	 * createDirectory and copy are ignored, so a failure shows up only if something throws.
	 */
	void deployManagementApp(String serverName) throws Exception {
		if ("true".equalsIgnoreCase(configuration.getProperty("disable.systemapp.jsr77ejb", "false"))
				&& "true".equalsIgnoreCase(configuration.getProperty("disable.systemapp.jsr77http", "false"))) {
			return;
		}

		log.info("Predeploying J2EE management applications to server: "
				+ serverName);

		// The repository path is built from the domain's installDir field, giving
		// applicationrepository/<server>/management.
		File appRepoDir = new File(this.installDir,
				"applicationrepository");

		File serverAppRepoDir = new File(appRepoDir, serverName);

		// create server specific application repository directory
		createDirectory(serverAppRepoDir);

		// create directory for system apps on server
		File managementDir = new File(serverAppRepoDir, "management");
		createDirectory(managementDir);

		// depoly JSR77 EJB
		if (!"true".equalsIgnoreCase(configuration.getProperty("disable.systemapp.jsr77ejb", "false"))) {
			// create directory for JSR77 EJB app
			File jsr77Dir = new File(managementDir, "jsr77");
			createDirectory(jsr77Dir);

			// create directory for JSR77 EJB app version
			File jsr77VerDir = new File(jsr77Dir, "initial");
			createDirectory(jsr77VerDir);

			// create properties file
			createActiveProperties(jsr77Dir, "initial");

			// copy application tda file
			if (log.isDebugEnabled()) {
				log.debug("copying jsr77.tda");
			}
			copy(new File(this.serverInstallLibDir, "jsr77.tda"), new File(
							jsr77VerDir, "jsr77.tda"));
		}

		// depoly JSR77 HTTP Interface
		if (!"true".equalsIgnoreCase(configuration.getProperty("disable.systemapp.jsr77http", "false"))) {
			// create directory for HTTP/MEJB app
			File httpmejbDir = new File(managementDir, "httpmejb");
			createDirectory(httpmejbDir);

			File httpmejbVerDir = new File(httpmejbDir, "initial");
			createDirectory(httpmejbVerDir);

			// create properties file
			createActiveProperties(httpmejbDir, "initial");

			// copy application tda file
			if (log.isDebugEnabled()) {
				log.debug("copying httpmejb.tda");
			}
			copy(new File(this.serverInstallLibDir, "httpmejb.tda"),
					new File(httpmejbVerDir, "httpmejb.tda"));
		}
	}

	/**
	 * Produces applicationrepository/<server>/console/console/initial/console.tda with
	 * active.properties beside the initial folder, unless the console option is set. As in the
	 * other deploy methods, createDirectory and copy results are not checked.
	 */
	void deployManagementConsoleApp(String serverName) throws Exception {

		if ("true".equalsIgnoreCase(configuration.getProperty("disable.systemapp.console", "false"))) {
			return;
		}

		log.info("Predeploying J2EE management console to server: "
				+ serverName);

		File appRepoDir = new File(installDir,
				"applicationrepository");

		File serverAppRepoDir = new File(appRepoDir, serverName);

		// create server specific application repository directory
		createDirectory(serverAppRepoDir);

		// create a dir for the system application
		File pluginsDir = new File(serverAppRepoDir, "console");
		createDirectory(pluginsDir);

		// create directory for console application
		File consoleDir = new File(pluginsDir, "console");
		createDirectory(consoleDir);

		// create directory for initial version
		File consoleVerDir = new File(consoleDir, "initial");
		createDirectory(consoleVerDir);

		// create properties file
		createActiveProperties(consoleDir, "initial");

		// copy application tda file
		if (log.isDebugEnabled()) {
			log.debug("copying console.tda");
		}
		copy(new File(this.serverInstallLibDir, "console.tda"), new File(
						consoleVerDir, "console.tda"));
	}

	/**
	 * Builds the same layout as the console under clientlauncher/clientlauncher. The source
	 * archive clientlauncher-server.tda is stored under the shorter name clientlauncher.tda.
	 */
	void deployClientLauncher(String serverName) throws Exception {
		if ("true".equalsIgnoreCase(configuration.getProperty("disable.systemapp.clientlauncher", "false"))) {
			return;
		}

		log.info("Predeploying Obnefen ClientLauncher to server: "
				+ serverName);

		File appRepoDir = new File(installDir,
				"applicationrepository");

		File serverAppRepoDir = new File(appRepoDir, serverName);

		// create server specific application repository directory
		createDirectory(serverAppRepoDir);

		// create a dir for the system application
		File pluginsDir = new File(serverAppRepoDir, "clientlauncher");
		createDirectory(pluginsDir);

		// create directory for client launcher application
		File launcherDir = new File(pluginsDir, "clientlauncher");
		createDirectory(launcherDir);

		// create directory for initial version
		File launcherVerDir = new File(launcherDir, "initial");
		createDirectory(launcherVerDir);

		// create properties file
		createActiveProperties(launcherDir, "initial");

		// copy application tda file
		if (log.isDebugEnabled()) {
			log.debug("copying clientlauncer-server.tda");
		}
		copy(new File(this.serverInstallLibDir,
				"clientlauncher-server.tda"), new File(launcherVerDir,
				"clientlauncher.tda"));
	}

	/**
	 * Has no disable option: every server always gets public/public/initial/public.tda. This
	 * matches the public system container that createDefaultKernlets always registers.
	 */
	void deployPublicApp(String serverName) throws Exception {
		log.info("Predeploying public web application to server: "
				+ serverName);

		File appRepoDir = new File(installDir,
				"applicationrepository");

		File serverAppRepoDir = new File(appRepoDir, serverName);

		// create server specific application repository directory
		createDirectory(serverAppRepoDir);

		// create a dir for the system application
		File pluginsDir = new File(serverAppRepoDir, "public");
		createDirectory(pluginsDir);

		// create directory for public application
		File publicDir = new File(pluginsDir, "public");
		createDirectory(publicDir);

		// create directory for initial version
		File publicVerDir = new File(publicDir, "initial");
		createDirectory(publicVerDir);

		// create properties file
		createActiveProperties(publicDir, "initial");

		// copy application tda file
		if (log.isDebugEnabled()) {
			log.debug("copying public.tda");
		}
		copy(new File(this.serverInstallLibDir, "public.tda"), new File(
				publicVerDir, "public.tda"));
	}

	/**
	 * Writes active.properties into the given folder with the single key active set to the version
	 * folder name, for example active=initial. Properties.store also adds the comment line and a
	 * date line. Write errors propagate to the deploy method and from there to deploySystemApps.
	 */
	void createActiveProperties(File to, String active) throws Exception {
		Properties props = new Properties();

		props.put("active", active);

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {
			fos = new FileOutputStream(new File(to, "active.properties"));
			bos = new BufferedOutputStream(fos);

			props.store(bos, "Do not modify this file, it is auto generated");
		}
		finally {
			if (bos != null) {
				try {
					bos.close();
				}
				catch (Exception e) {
				}
			}

			if (fos != null) {
				try {
					fos.close();
				}
				catch (Exception e) {
				}
			}
		}
	}

	// Generic Preferences related methods

	boolean createPreferences() {
		// Sets the preferences factory both as a system property and through c before any
		// preferences are read, and points d at preferences/systemPrefs. These are process-wide
		// settings, so they affect any other preferences use in the same JVM. Domain-level
		// preferences are written only for a new domain; server preferences are written for each
		// listed server.
		log.info("Creating preferences");

		final String preferencesClass = "com.obnefen.eas.util.prefs.FileSystemBasedObnefenPreferencesFactory";

		System.setProperty("obnefen.prefs.factory", preferencesClass);
		c.setPreferencesFactory(preferencesClass);
		d.setSystemRootDir(new File(
				this.preferencesDir, "systemPrefs"));

		try {
			if (commandType != ADD_SERVER_TO_DOMAIN) {
				createDomainPreferences(domainName);
			}

			for (Iterator it = this.servers.iterator(); it.hasNext();) {
				a._anonymous_ serverDef = (a._anonymous_) it
						.next();
				createServerPreferences(domainName, serverDef);
			}
		}
		catch (Exception e) {
			log.error("Failed to generate preferences. Exception=<classname="
					+ e.getClass().getName() + ", msg=" + e.getMessage() + ">");

			e.printStackTrace();

			return false;
		}

		return true;
	}

	/**
	 * Writes the domain node at domains/<name> under the eas node of the system root. The node
	 * holds activeDomainManager when getDomainManagerServer returns a value, domainType only for a
	 * clusters domain, and an empty servers child. A null domain name is logged and nothing is
	 * written. The flush is called on the eas node that contains the new domain.
	 */
	protected void createDomainPreferences(String domainName)
			throws com.obnefen.eas.util.prefs.a {
		log.info("Creating domain definition. Domain name: " + domainName
				+ ", Domain type: " + getCommandType());

		if (domainName == null) {
			log.error("domain name must not be empty");
			return;
		}

		b systemRootPrefs = c
				.systemRoot();
		b easRootPrefs = systemRootPrefs.node("com.obnefen.eas");
		b domainMgmtPrefs = easRootPrefs.node("domains");
		b domPrefs = domainMgmtPrefs.node(domainName);
		String domainManager = getDomainManagerServer();

		if (domainManager != null) {
			domPrefs.put("activeDomainManager", domainManager);
		}

		if (getCommandType().equals(DOMAIN_WITH_CLUSTERS)) {
			domPrefs.put("domainType", "Domain with clusters");
		}

		domPrefs.node("servers");
		easRootPrefs.flush();
	}

	/**
	 * Creates domains/<domain>/servers/<server>, stores the kernel class, server name and domain
	 * name, and syncs. It then fills the kernlets subtree. Afterwards it reads domainType back
	 * from the domain node, which for an add-server run was written by the earlier creation. If
	 * that value is the clusters text, it sets isInClusterDomain on serverDef for
	 * setupScriptGenerator to see.
	 */
	protected void createServerPreferences(String domainName,
			a._anonymous_ serverDef)
			throws com.obnefen.eas.util.prefs.a {
		// create the server preferences node
		String systemPropName = serverDef.name;

		b sysRootPrefs = c
				.systemRoot();
		b domainPrefs = sysRootPrefs.node("com.obnefen.eas/domains/"
				+ domainName + "/servers");

		b serverPrefs = domainPrefs.node(systemPropName);

		// add default server settings
		serverPrefs.put("kernlet.classname",
				"com.obnefen.eas.server.EASKernel");
		serverPrefs.put("servername", systemPropName);
		serverPrefs.put("domainname", domainName);
		serverPrefs.sync();

		serverPrefs.node("kernlets");

		createDefaultKernlets(serverPrefs);

		// Check if this new server is part of a cluster
		b domainRootPrefs = c
				.systemRoot().node(
						"com.obnefen.eas/domains/" + domainName);
		String domainType = domainRootPrefs.get("domainType", null);

		if ((domainType != null) && domainType.equals("Domain with clusters")) {
			serverDef.isInClusterDomain = true;
		}
	}

	/**
	 * Registers every default kernlet under serverKernletRoot/kernlets, each holding at least
	 * kernlet.classname, and fills in their settings. Optional kernlets and system containers
	 * follow the same disable options as the directory and deploy steps, so the three must be
	 * changed together.
	 */
	private void createDefaultKernlets(b serverKernletRoot) {
		b threadPoolPrefs = createKernlet(
				serverKernletRoot, "ThreadPool",
				"com.obnefen.eas.threadpool.ThreadPoolKernlet");
		b threadPoolRootPrefs = threadPoolPrefs
				.node("threadpools");

		b defaultThreadPoolPrefs = threadPoolRootPrefs.node("DefaultThreadPool");
		defaultThreadPoolPrefs.put("name", "DefaultThreadPool");
		defaultThreadPoolPrefs.put("description",
				"Default ThreadPool used by the server");

		b httpThreadPoolPrefs = threadPoolRootPrefs.node("DefaultHTTPThreadPool");
		httpThreadPoolPrefs.put("name", "DefaultHTTPThreadPool");
		httpThreadPoolPrefs.put("description",
				"Default ThreadPool used by the server for HTTP");

		b jmsThreadPoolPrefs = threadPoolRootPrefs.node("DefaultJMSThreadPool");
		jmsThreadPoolPrefs.put("name", "DefaultJMSThreadPool");
		jmsThreadPoolPrefs.put("description",
				"Default ThreadPool used by the server for JMS");

		b corbaThreadPoolPrefs = threadPoolRootPrefs.node("DefaultCORBAThreadPool");
		corbaThreadPoolPrefs.put("name", "DefaultCORBAThreadPool");
		corbaThreadPoolPrefs.put("description",
				"Default ThreadPool used by the server for CORBA");
		// Only the two CORBA pools carry a maxThreadCount (50 and 100); the other pools get just a
		// name and description.
		corbaThreadPoolPrefs.put("maxThreadCount", "50");

		b corbaAcceptorThreadPoolPrefs = threadPoolRootPrefs.node("DefaultCORBAAcceptorThreadPool");
		corbaAcceptorThreadPoolPrefs.put("name", "DefaultCORBAAcceptorThreadPool");
		corbaAcceptorThreadPoolPrefs.put("description",
				"Default ThreadPool used by the server for CORBA Acceptor");
		corbaAcceptorThreadPoolPrefs.put("maxThreadCount", "100");

		b recoveryPrefs = createKernlet(serverKernletRoot,
				"RecoveryManager",
				"com.obnefen.eas.recovery.RecoveryKernlet");
		recoveryPrefs.put("dir", "recovery");

		b domainMgmtPrefs = createKernlet(
				serverKernletRoot, "DomainManager",
				"com.obnefen.eas.domainmanager.kernlet.DomainManagerKernlet");
		domainMgmtPrefs.put("customServiceClassnames",
				"com.obnefen.eas.domainmanager.applicationrepository.DomainManagerService");

		b mngmtKernletPrefs = createKernlet(
				serverKernletRoot, "ManagementKernlet",
				"com.obnefen.eas.management.kernlet.ManagementKernlet");

		b nameKernletPrefs = createKernlet(
				serverKernletRoot, "NamingKernlet",
				"com.obnefen.eas.naming.COSINSBasedNamingModule");
		nameKernletPrefs.putBoolean("hostExternalNamingManager", true);
		nameKernletPrefs.putBoolean("cosBinding", true);

		b serverBusKernletPrefs = createKernlet(
				serverKernletRoot, "ServerBus",
				"com.obnefen.eas.serverbus.kernlet.ServerBusKernlet");

		b embeddedDbPrefs = createKernlet(
				serverKernletRoot, "EmbeddedDB",
				"com.obnefen.eas.hsqldb.HSQLDBKernlet");
		// The enabled key is written only to switch the embedded database off; when the option is
		// absent no enabled entry exists.
		if ("true".equalsIgnoreCase(configuration.getProperty("disable.embeddeddb", "false"))) {
			embeddedDbPrefs.putBoolean("enabled", false);
		}

		// The port is stored as an int only if it parses. For example "9002" becomes 9002, while
		// "abc" is silently ignored and leaves no port key.
		String embeddedDbPort = configuration.getProperty("embeddeddb.port", null);
		if (embeddedDbPort != null) {
			try {
				embeddedDbPrefs.putInt("port",
						Integer.parseInt(configuration.getProperty("embeddeddb.port")));
			}
			catch (NumberFormatException e) {
			}
		}

		b jtsKernletPrefs = createKernlet(
				serverKernletRoot, "JTS",
				"com.obnefen.eas.jts.JTSKernlet");
		jtsKernletPrefs.put("JTSName", "com/obnefen/JTS");

		b jtaKernletPrefs = createKernlet(
				serverKernletRoot, "JTA",
				"com.obnefen.eas.jta.JTAKernlet");
		jtaKernletPrefs.put("JTSName", "com/obnefen/JTS");

		b repoKernletPrefs = createKernlet(
				serverKernletRoot, "Repository",
				"com.obnefen.eas.repository.RepositoryModule");

		b securityKernletPrefs = createKernlet(
				serverKernletRoot, "Security",
				"com.obnefen.eas.security.SecurityModule");

		// Three realms are defined under realms: the file-based default and two LDAP-style demos.
		// Each demo holds its directory search settings; the second names default as its fallback
		// realm.
		b realmRootPrefs = securityKernletPrefs.node("realms");

		b realmPrefs = realmRootPrefs.node("default");
		realmPrefs.put("realmClass",
				"com.obnefen.eas.security.FileBasedEASRealm");
		realmPrefs.put("description", "The default internal file based security realm.");

		realmPrefs = realmRootPrefs.node("ldap-demo");
		realmPrefs.put("realmClass",
				"com.obnefen.eas.security.auth.service.LDAPRealm");
		realmPrefs.put("description", "LDAP based demo realm.");

		realmPrefs.put("providerURL", "ldap://localhost:389/dc=acme,dc=example");
		realmPrefs.put("userBaseDN", "ou=People,dc=acme,dc=example");
		realmPrefs.put("userNameAttribute", "cn");
		realmPrefs.put("groupBaseDN", "ou=Groups");
		realmPrefs.put("groupNameAttribute", "cn");
		realmPrefs.put("groupMemberAttribute", "member");
		realmPrefs.put("fallbackToDefaultFilebasedRealm", "");

		realmPrefs = realmRootPrefs.node("ad-demo");
		realmPrefs.put("realmClass",
				"com.obnefen.eas.security.auth.service.ActiveDirectoryRealm");
		realmPrefs.put("description", "Active Directory over LDAP demo realm.");

		realmPrefs.put("logonDomain", "acme");
		realmPrefs.put("providerURL", "ldap://localhost:389/");
		realmPrefs.put("userBaseDN", "OU=User administration,DC=acme,DC=example");
		realmPrefs.put("userNameAttribute", "sAMAccountName");
		realmPrefs.put("groupBaseDN", "OU=Groups,DC=acme,DC=example");
		realmPrefs.put("groupNameAttribute", "cn");
		realmPrefs.put("groupMemberAttribute", "member");
		realmPrefs.put("searchUserSubtree", "true");
		realmPrefs.put("fallbackToDefaultFilebasedRealm", "default");
		realmPrefs.put("acceptBlankPassword", "false");

		// The path values are the file names that copyServerFiles places in servers/<name>/config,
		// so renaming a copied store means changing these entries as well.
		b keystoreRootPrefs = securityKernletPrefs.node("keystores");

		b keystorePrefs = keystoreRootPrefs.node("defaultkeystore");
		b truststorePrefs = keystoreRootPrefs.node("defaulttruststore");

		keystorePrefs.put("path", "keystore.jks");
		keystorePrefs.put("local", "true");
		keystorePrefs.put("isTrustStore", "false");

		truststorePrefs.put("path", "cacerts.jks");
		truststorePrefs.put("local", "true");
		truststorePrefs.put("isTrustStore", "true");

		b securityPrefs = securityKernletPrefs.node("ssl");

		securityPrefs.put("obnefen.security.keymanager", "SunX509");
		securityPrefs.put("obnefen.ssl.protocol", "TLS");
		securityPrefs.put("obnefen.ssl.require_confidentiality", "false");
		securityPrefs.put("obnefen.ssl.require_integrity", "false");
		securityPrefs.put("obnefen.ssl.require_trust_in_server", "false");
		securityPrefs.put("obnefen.ssl.require_trust_in_client", "false");
		securityPrefs
				.put("obnefen.ssl.key_exchange",
						"RSA RSA_EXPORT DHE_DSS DHE_DSS_EXPORT DH_anon DH_anon_EXPORT NULL");
		securityPrefs.put("obnefen.ssl.hash", "SHA MD5 NULL");
		securityPrefs.put("obnefen.ssl.crypt",
				"DES_CBC 3DES_EDE_CBC DES40_CBC RC4_128 RC4_40 NULL");

		b httpPrefs = createKernlet(serverKernletRoot,
				"HTTP", "com.obnefen.eas.http.HTTPKernlet");
		b endpointHTTPRootPrefs = httpPrefs.node("endpoints");

		b defaultEndpointPrefs = endpointHTTPRootPrefs.node("DEFAULT_ENDPOINT");
		defaultEndpointPrefs.put("name", "DEFAULT_ENDPOINT");
		// Each endpoint value comes from configuration with a default. With no overrides,
		// DEFAULT_ENDPOINT gets http enabled on 8080, https enabled on 8443 and AJP off.
		defaultEndpointPrefs.put("httpEnabled", configuration.getProperty("httpendpoint.default.http.enabled", "true"));
		defaultEndpointPrefs.put("httpPort", configuration.getProperty("httpendpoint.default.http.port", "8080"));
		defaultEndpointPrefs.put("httpsEnabled", configuration.getProperty("httpendpoint.default.https.enabled", "true"));
		defaultEndpointPrefs.put("httpsPort", configuration.getProperty("httpendpoint.default.https.port", "8443"));
		defaultEndpointPrefs.put("ajpv13Enabled", configuration.getProperty("httpendpoint.default.ajp.enabled", "false"));
		defaultEndpointPrefs.put("description", "Default HTTP Endpoint");

		// Reads the same httpendpoint.default keys as DEFAULT_ENDPOINT, so overriding the default
		// HTTP port moves both endpoints. Only the https-enabled default differs here (false).
		b rmiEndpointPrefs = endpointHTTPRootPrefs.node("RMI_CLASS_DOWNLOADING");
		rmiEndpointPrefs.put("name", "RMI_CLASS_DOWNLOADING");
		rmiEndpointPrefs.put("httpEnabled", configuration.getProperty("httpendpoint.default.http.enabled", "true"));
		rmiEndpointPrefs.put("httpPort", configuration.getProperty("httpendpoint.default.http.port", "8080"));
		rmiEndpointPrefs.put("httpsEnabled", configuration.getProperty("httpendpoint.default.https.enabled", "false"));
		rmiEndpointPrefs.put("httpsPort", configuration.getProperty("httpendpoint.default.https.port", "8443"));
		rmiEndpointPrefs.put("ajpv13Enabled", configuration.getProperty("httpendpoint.default.ajp.enabled", "false"));
		rmiEndpointPrefs.put("description", "RMI class downloading endpoint");

		// Has its own httpendpoint.console keys, with HTTP defaulting to 8090.
		b consoleEndpointPrefs = endpointHTTPRootPrefs.node("CONSOLE_ENDPOINT");
		consoleEndpointPrefs.put("name", "CONSOLE_ENDPOINT");
		consoleEndpointPrefs.put("httpEnabled", configuration.getProperty("httpendpoint.console.http.enabled", "true"));
		consoleEndpointPrefs.put("httpPort", configuration.getProperty("httpendpoint.console.http.port", "8090"));
		consoleEndpointPrefs.put("httpsEnabled", configuration.getProperty("httpendpoint.console.https.enabled", "true"));
		consoleEndpointPrefs.put("httpsPort", configuration.getProperty("httpendpoint.console.https.port", "8443"));
		consoleEndpointPrefs.put("ajpv13Enabled", configuration.getProperty("httpendpoint.console.ajp.enabled", "false"));
		consoleEndpointPrefs.put("description", "Management Console HTTP Endpoint");

		// Defaults to HTTP on 8070 with https off. The https port option is stored under the
		// ajpv13Port key.
		b jsr77EndpointPrefs = endpointHTTPRootPrefs.node("JSR77_ENDPOINT");
		jsr77EndpointPrefs.put("name", "JSR77_ENDPOINT");
		jsr77EndpointPrefs.put("httpEnabled", configuration.getProperty("httpendpoint.jsr77.http.enabled", "true"));
		jsr77EndpointPrefs.put("httpPort", configuration.getProperty("httpendpoint.jsr77.http.port", "8070"));
		jsr77EndpointPrefs.put("httpsEnabled", configuration.getProperty("httpendpoint.jsr77.https.enabled", "false"));
		jsr77EndpointPrefs.put("ajpv13Port", configuration.getProperty("httpendpoint.jsr77.https.port", "8443"));
		jsr77EndpointPrefs.put("ajpv13Enabled", configuration.getProperty("httpendpoint.jsr77.ajp.enabled", "false"));
		jsr77EndpointPrefs.put("description", "JSR77 MEJB HTTP Endpoint");

		b tcpPrefs = createKernlet(serverKernletRoot, "TCP",
				"com.obnefen.eas.tcp.TCPKernlet");

		b ejbTimerPrefs = createKernlet(
				serverKernletRoot, "EJB Timer",
				"com.obnefen.eas.ejbtimer.EjbTimerKernlet");

		b sysmgrPrefs = createKernlet(
				serverKernletRoot, "SystemManager",
				"com.obnefen.eas.systemcontainer.DefaultSystemManager");
		// System containers are created with createKernlet on the SystemManager node, so they sit
		// in that node's own kernlets child rather than beside the top-level kernlets.
		b syscontPrefs;

		// Registered only when neither JSR77 option is set.
		if (!"true".equalsIgnoreCase(configuration.getProperty("disable.systemapp.jsr77ejb", "false"))
				&& !"true".equalsIgnoreCase(configuration.getProperty("disable.systemapp.jsr77http", "false"))) {
			syscontPrefs = createKernlet(
					sysmgrPrefs, "management",
					"com.obnefen.eas.systemcontainer.DefaultSystemContainer");

			syscontPrefs.put("containerName", "management");
			syscontPrefs.put("description",
					"System container for the JSR77 Management EJB");
		}

		if (!"true".equalsIgnoreCase(configuration.getProperty("disable.systemapp.console", "false"))) {
			syscontPrefs = createKernlet(
					sysmgrPrefs, "console",
					"com.obnefen.eas.systemcontainer.DefaultSystemContainer");

			syscontPrefs.put("containerName", "console");
			syscontPrefs.put("description",
					"System container for the Obnefen T4 Management console");
		}

		// Always registered, matching deployPublicApp, which has no disable option.
		syscontPrefs = createKernlet(
				sysmgrPrefs, "public",
				"com.obnefen.eas.systemcontainer.DefaultSystemContainer");
		syscontPrefs.put("containerName", "public");
		syscontPrefs.put("description",
				"System container for the inplace deployed public test application");

		if (!"true".equalsIgnoreCase(configuration.getProperty("disable.systemapp.clientlauncher", "false"))) {
			syscontPrefs = createKernlet(
					sysmgrPrefs, "clientlauncher",
					"com.obnefen.eas.systemcontainer.DefaultSystemContainer");
			syscontPrefs.put("containerName", "clientlauncher");
			syscontPrefs.put("description",
					"System container for the server part of the client launcer system");
		}

		if (!"true".equalsIgnoreCase(configuration.getProperty("disable.systemapp.default", "false"))) {
			syscontPrefs = createKernlet(
					sysmgrPrefs, "default",
					"com.obnefen.eas.systemcontainer.DefaultSystemContainer");
			syscontPrefs.put("containerName", "default");
			syscontPrefs.put("description",
					"System container for the default web application");
		}

		if (!"true".equalsIgnoreCase(configuration.getProperty("disable.systemapp.autodeploy", "false"))) {
			syscontPrefs = createKernlet(
					sysmgrPrefs, "autodeploy",
					"com.obnefen.eas.systemcontainer.DefaultSystemContainer");
			syscontPrefs.put("containerName", "autodeploy");
			syscontPrefs.put("description",
					"System container for the autodeploy directory");
		}

		b jdbcPoolPrefs = createKernlet(
				serverKernletRoot, "JDBCPool",
				"com.obnefen.eas.jdbcpool.JdbcPoolKernlet");
		// Data sources are loaded at startup from the pool definitions that createDefaultJdbcPool
		// writes below.
		jdbcPoolPrefs.putBoolean("loadDataSourcesOnStartup", true);

		createDefaultJdbcPool(jdbcPoolPrefs);

		b orbPrefs = createKernlet(
				serverKernletRoot, "ORB",
				"com.obnefen.eas.orb.DefaultOrbKernlet");
		// The ORB initializer classes form one colon-separated value.
		orbPrefs.put(
				"orbInitializerClasses",
				"com.obnefen.eas.jts.JTSLoader:com.obnefen.eas.csi.CSILoader:com.obnefen.rmi.impl.RMIInterceptor:com.obnefen.eas.naming.corba.Loader:com.obnefen.eas.jta.CurrentImplRegistrar:com.obnefen.rmi.impl.RMIClusteringInterceptor");

		b log4jPrefs = createKernlet(
				serverKernletRoot, "LOG",
				"com.obnefen.eas.log.Log4jKernlet");

		// With JMS disabled, neither the kernlet nor its default connection factories are written.
		if (!"true".equalsIgnoreCase(configuration.getProperty("disable.jms", "false"))) {
			b jmsPrefs = createKernlet(
					serverKernletRoot, "JMS",
					"com.obnefen.eas.jms.JMSKernlet");
			createDefaultJMSFactories(jmsPrefs);
		}

		b mailPrefs = createKernlet(
				serverKernletRoot, "Mail",
				"com.obnefen.eas.mail.MailResourceKernlet");

		if (!"true".equalsIgnoreCase(configuration.getProperty("disable.systemapp.autodeploy", "false"))) {
			b autoDeployPrefs = createKernlet(serverKernletRoot,
					"AutoDeploy",
					"com.obnefen.eas.autodeploy.AutoDeployKernlet");
		}

		b appClientAdminKernlet = createKernlet(
				serverKernletRoot, "AppClientAdmin",
				"com.obnefen.eas.appclientadmin.server.AppClientAdminKernlet");

		b statisticsKernletPrefs = createKernlet(serverKernletRoot,
				"StatisticsKernlet",
				"com.obnefen.eas.management3.kernlet.StatisticsKernlet");
	}

	/**
	 * Returns the node kernlets/<name> under root after storing the class name. It is used both on
	 * the server node and on the SystemManager node, which is what nests the system containers.
	 */
	private b createKernlet(b root, String name,
			String kernletClassname) {
		b kernletsRoot = root.node("kernlets");

		b kernletPrefs = kernletsRoot.node(name);
		kernletPrefs.put("kernlet.classname", kernletClassname);
		return kernletPrefs;
	}

	/**
	 * Builds poolDef with three children: dataSources, poolEntries and cmpTypeMappings. Two data
	 * sources are defined: the embedded HyperSonic one and a PostgreSQL template with placeholder
	 * connection values. The SystemDB and default CMP pool entries both point at the embedded data
	 * source's JNDI name, with maxConnections 0. Each cmpTypeMapping value on a data source names
	 * a mapping node written further down.
	 */
	protected void createDefaultJdbcPool(b jdbcPoolPrefs) {
		b poolDefPrefs = jdbcPoolPrefs.node("poolDef");
		b dataSourcePrefs = poolDefPrefs.node("dataSources");
		b poolEntriesPrefs = poolDefPrefs.node("poolEntries");
		b cmpTypeMappings = poolDefPrefs.node("cmpTypeMappings");

		b internalDataSourcePrefs = createDataSource(
				dataSourcePrefs, "InternalDB",
				"Embedded HSQLDB", "jdbc/InternalHypersonicDB", "HyperSonic",
				"org.hsqldb.jdbcDriver");

		// These keys go on the node createDataSource returns, which is the dataSourceProperties
		// child, not the data source node itself.
		internalDataSourcePrefs.put("url", "jdbc:hsqldb:hsql://localhost");
		internalDataSourcePrefs.put("user", "sa");
		internalDataSourcePrefs.put("password", "");
		internalDataSourcePrefs.put("jdbc.get_column_name", "false");

		b pgSqlDataSourcePrefs = createDataSource(dataSourcePrefs,
				"PostgreSQL", "PostgreSQL driver", "jdbc/PhysicalPostgreSQLDB",
				"PostgreSQL", "org.postgresql.Driver");

		pgSqlDataSourcePrefs.put("url",
				"jdbc:postgresql://server_name:5432/database_name");
		pgSqlDataSourcePrefs.put("user", "username");
		pgSqlDataSourcePrefs.put("password", "password");

		b systemDBPrefs = poolEntriesPrefs.node("SystemDB");
		systemDBPrefs.put("description",
				"SystemDB, pool used by internally by the Obnefen server");
		systemDBPrefs.putInt("maxConnections", 0);
		systemDBPrefs.put("dataSourceJndiName", "jdbc/InternalHypersonicDB");
		systemDBPrefs.put("jndiName", "jdbc/SystemDB");

		b defaultDBPrefs = poolEntriesPrefs.node("ObnefenDB");
		defaultDBPrefs
				.put("description", "ObnefenDB, default datasource for CMP beans");
		defaultDBPrefs.putInt("maxConnections", 0);
		defaultDBPrefs
				.put("dataSourceJndiName", "jdbc/InternalHypersonicDB");
		defaultDBPrefs.put("jndiName", "jdbc/ObnefenDB");

		// cmpTypeMappings
		b hypersonicPrefs = cmpTypeMappings.node("HyperSonic");
		hypersonicPrefs.put("description", "Default Mapping for HyperSonic");
		b hsMapPrefs = hypersonicPrefs.node("map");

		hsMapPrefs.put("java.lang.Boolean", "BIT");
		hsMapPrefs.put("java.lang.Integer", "INT");
		hsMapPrefs.put("java.lang.Float", "FLOAT");
		hsMapPrefs.put("java.lang.Double", "DOUBLE");
		hsMapPrefs.put("java.math.BigDecimal", "DOUBLE");

		hsMapPrefs.put("java.lang.Long", "BIGINT");
		hsMapPrefs.put("java.lang.Short", "SMALLINT");
		hsMapPrefs.put("java.lang.Byte", "TINYINT");

		hsMapPrefs.put("java.lang.Character", "CHAR");
		hsMapPrefs.put("java.lang.String", "LONGVARCHAR");

		hsMapPrefs.put("java.util.Date", "TIMESTAMP");
		hsMapPrefs.put("java.sql.Date", "TIMESTAMP");
		hsMapPrefs.put("java.sql.Timestamp", "TIMESTAMP");

		hsMapPrefs.put("java.io.Serializable", "VARBINARY");

		hsMapPrefs.put("abs(1)", "ABS (?1)");
		hsMapPrefs.put("concat(2)", "(?1 + ?2)");
		hsMapPrefs.put("length(1)", "LEN (?1)");
		hsMapPrefs.put("locate(2)", "CHARINDEX (?1, ?2)");
		hsMapPrefs.put("locate(3)", "CHARINDEX (?1, ?2, ?3)");
		hsMapPrefs.put("mod(2)", "(?1 % ?2)");
		hsMapPrefs.put("sqrt(1)", "SQRT (?1)");
		hsMapPrefs.put("substring(3)", "SUBSTRING (?1, ?2, ?3)");

		b msSqlPrefs = cmpTypeMappings.node("MicrosoftSQLServer");
		msSqlPrefs.put("description", "Default Mapping for Microsoft SQL Server 6.0 and above");
		b msMapPrefs = msSqlPrefs.node("map");

		msMapPrefs.put("java.lang.Boolean", "INTEGER");
		msMapPrefs.put("java.lang.Integer", "INTEGER");
		msMapPrefs.put("java.lang.Float", "FLOAT");
		msMapPrefs.put("java.lang.Double", "FLOAT");
		msMapPrefs.put("java.math.BigDecimal", "FLOAT");

		msMapPrefs.put("java.lang.Long", "BIGINT");
		msMapPrefs.put("java.lang.Short", "INTEGER");
		msMapPrefs.put("java.lang.Byte", "INTEGER");

		msMapPrefs.put("java.lang.Character", "CHAR");
		msMapPrefs.put("java.lang.String", "VARCHAR(4000)");

		msMapPrefs.put("java.util.Date", "DATETIME");
		msMapPrefs.put("java.sql.Date", "DATETIME");
		msMapPrefs.put("java.sql.Timestamp", "TIMESTAMP");

		msMapPrefs.put("java.io.Serializable", "VARBINARY(4000)");

		msMapPrefs.put("abs(1)", "ABS (?1)");
		msMapPrefs.put("concat(2)", "(?1 + ?2)");
		msMapPrefs.put("length(1)", "LEN (?1)");
		msMapPrefs.put("locate(2)", "CHARINDEX (?1, ?2)");
		msMapPrefs.put("locate(3)", "CHARINDEX (?1, ?2, ?3)");
		msMapPrefs.put("mod(2)", "(?1 % ?2)");
		msMapPrefs.put("sqrt(1)", "SQRT (?1)");
		msMapPrefs.put("substring(3)", "SUBSTRING (?1, ?2, ?3)");

		b cloudSqlPrefs = cmpTypeMappings.node("Cloudscape");
		cloudSqlPrefs.put("description", "Default Mapping for Cloudscape");
		b cloudMapPrefs = cloudSqlPrefs.node("map");

		cloudMapPrefs.put("java.lang.Boolean", "INTEGER");
		cloudMapPrefs.put("java.lang.Integer", "INTEGER");
		cloudMapPrefs.put("java.lang.Float", "FLOAT");
		cloudMapPrefs.put("java.lang.Double", "FLOAT");
		cloudMapPrefs.put("java.math.BigDecimal", "FLOAT");

		cloudMapPrefs.put("java.lang.Long", "LONGINT");
		cloudMapPrefs.put("java.lang.Short", "INTEGER");
		cloudMapPrefs.put("java.lang.Byte", "INTEGER");

		cloudMapPrefs.put("java.lang.Character", "CHAR");
		cloudMapPrefs.put("java.lang.String", "VARCHAR(2000)");

		cloudMapPrefs.put("java.util.Date", "TIMESTAMP");
		cloudMapPrefs.put("java.sql.Date", "TIMESTAMP");
		cloudMapPrefs.put("java.sql.Timestamp", "TIMESTAMP");

		cloudMapPrefs.put("java.io.Serializable", "BIT VARYING (8192)");

		cloudMapPrefs.put("abs(1)", "ABS (?1)");
		cloudMapPrefs.put("concat(2)", "(?1 + ?2)");
		cloudMapPrefs.put("length(1)", "LEN (?1)");
		cloudMapPrefs.put("locate(2)", "CHARINDEX (?1, ?2)");
		cloudMapPrefs.put("locate(3)", "CHARINDEX (?1, ?2, ?3)");
		cloudMapPrefs.put("mod(2)", "(?1 % ?2)");
		cloudMapPrefs.put("sqrt(1)", "SQRT (?1)");
		cloudMapPrefs.put("substring(3)", "SUBSTRING (?1, ?2, ?3)");

		b oracleSqlPrefs = cmpTypeMappings.node("Oracle");
		oracleSqlPrefs.put("description", "Default Mapping for Oracle");
		b oraMapPrefs = oracleSqlPrefs.node("map");

		oraMapPrefs.put("java.lang.Boolean", "NUMBER(1, 0)");
		oraMapPrefs.put("java.lang.Integer", "NUMBER(10, 0)");
		oraMapPrefs.put("java.lang.Float", "REAL");
		oraMapPrefs.put("java.lang.Double", "NUMBER(25, 15)");
		oraMapPrefs.put("java.math.BigDecimal", "NUMBER(25, 15)");

		oraMapPrefs.put("java.lang.Long", "NUMBER(19, 0)");
		oraMapPrefs.put("java.lang.Short", "NUMBER(5, 0)");
		oraMapPrefs.put("java.lang.Byte", "NUMBER(3, 0)");

		oraMapPrefs.put("java.lang.Character", "CHAR");
		oraMapPrefs.put("java.lang.String", "VARCHAR2(1500)");

		oraMapPrefs.put("java.util.Date", "DATE");
		oraMapPrefs.put("java.sql.Date", "DATE");
		oraMapPrefs.put("java.sql.Timestamp", "TIMESTAMP");

		oraMapPrefs.put("java.io.Serializable", "BLOB");

		oraMapPrefs.put("abs(1)", "ABS (?1)");
		oraMapPrefs.put("concat(2)", "(?1 || ?2)");
		oraMapPrefs.put("length(1)", "LENGTH (?1)");
		// In this mapping the arguments are swapped: locate(a, b) becomes INSTR (b, a).
		oraMapPrefs.put("locate(2)", "INSTR (?2, ?1)");
		oraMapPrefs.put("locate(3)", "INSTR (?2, ?1, ?3)");
		oraMapPrefs.put("mod(2)", "MOD(?1, ?2)");
		oraMapPrefs.put("sqrt(1)", "SQRT (?1)");
		oraMapPrefs.put("substring(3)", "SUBSTR (?1, ?2, ?3)");

		b sybaseSqlPrefs = cmpTypeMappings.node("SyBase");
		sybaseSqlPrefs.put("description", "Default Mapping for SyBase");
		b sybaseMapPrefs = sybaseSqlPrefs.node("map");

		sybaseMapPrefs.put("java.lang.Boolean", "BIT");
		sybaseMapPrefs.put("java.lang.Integer", "INTEGER");
		sybaseMapPrefs.put("java.lang.Float", "REAL");
		sybaseMapPrefs.put("java.lang.Double", "FLOAT");
		sybaseMapPrefs.put("java.math.BigDecimal", "FLOAT");

		sybaseMapPrefs.put("java.lang.Long", "INTEGER");
		sybaseMapPrefs.put("java.lang.Short", "SMALLINT");
		sybaseMapPrefs.put("java.lang.Byte", "TINYINT");

		sybaseMapPrefs.put("java.lang.Character", "NCHAR");
		sybaseMapPrefs.put("java.lang.String", "TEXT");

		sybaseMapPrefs.put("java.util.Date", "DATETIME");
		sybaseMapPrefs.put("java.sql.Date", "DATETIME");
		sybaseMapPrefs.put("java.sql.Timestamp", "SMALLDATETIME");

		sybaseMapPrefs.put("java.io.Serializable", "IMAGE");

		sybaseMapPrefs.put("abs(1)", "ABS (?1)");
		sybaseMapPrefs.put("concat(2)", "(?1 + ?2)");
		sybaseMapPrefs.put("length(1)", "LEN (?1)");
		sybaseMapPrefs.put("locate(2)", "CHARINDEX (?1, ?2)");
		sybaseMapPrefs.put("locate(3)", "CHARINDEX (?1, ?2, ?3)");
		sybaseMapPrefs.put("mod(2)", "(?1 % ?2)");
		sybaseMapPrefs.put("sqrt(1)", "SQRT (?1)");
		sybaseMapPrefs.put("substring(3)", "SUBSTRING (?1, ?2, ?3)");

		b db2SqlPrefs = cmpTypeMappings.node("DB2");
		db2SqlPrefs.put("description", "Default Mapping for DB2");
		b db2MapPrefs = db2SqlPrefs.node("map");

		db2MapPrefs.put("java.lang.Boolean", "INTEGER");
		db2MapPrefs.put("java.lang.Integer", "INTEGER");
		db2MapPrefs.put("java.lang.Float", "REAL");
		db2MapPrefs.put("java.lang.Double", "DOUBLE");

		db2MapPrefs.put("java.lang.Long", "BIGINT");
		db2MapPrefs.put("java.lang.Short", "SMALLINT");
		db2MapPrefs.put("java.lang.Byte", "INTEGER");

		db2MapPrefs.put("java.lang.Character", "CHAR(1)");
		db2MapPrefs.put("java.lang.String", "LONG VARCHAR");

		db2MapPrefs.put("java.util.Date", "DATE");
		db2MapPrefs.put("java.sql.Date", "DATE");
		db2MapPrefs.put("java.sql.Timestamp", "TIMESTAMP");

		db2MapPrefs.put("java.io.Serializable", "LONG VARCHAR FOR BIT DATA");

		db2MapPrefs.put("abs(1)", "ABS (?1)");
		db2MapPrefs.put("concat(2)", "(?1 + ?2)");
		db2MapPrefs.put("length(1)", "LEN (?1)");
		db2MapPrefs.put("locate(2)", "CHARINDEX (?1, ?2)");
		db2MapPrefs.put("locate(3)", "CHARINDEX (?1, ?2, ?3)");
		db2MapPrefs.put("mod(2)", "(?1 % ?2)");
		db2MapPrefs.put("sqrt(1)", "SQRT (?1)");
		db2MapPrefs.put("substring(3)", "SUBSTRING (?1, ?2, ?3)");

		// This mapping defines column types only; no function templates are written for it.
		b mySqlPrefs = cmpTypeMappings.node("MySQL");
		mySqlPrefs.put("description", "Default Mapping for MySQL");
		b myMapPrefs = mySqlPrefs.node("map");

		myMapPrefs.put("java.lang.Boolean", "BOOL");
		myMapPrefs.put("java.lang.Integer", "INTEGER");
		myMapPrefs.put("java.lang.Float", "FLOAT");
		myMapPrefs.put("java.lang.Double", "DOUBLE");
		myMapPrefs.put("java.math.BigDecimal", "DOUBLE");

		myMapPrefs.put("java.lang.Long", "BIGINT");
		myMapPrefs.put("java.lang.Short", "SMALLINT");
		myMapPrefs.put("java.lang.Byte", "TINYINT");

		myMapPrefs.put("java.lang.Character", "CHAR");
		myMapPrefs.put("java.lang.String", "VARCHAR(200)");

		myMapPrefs.put("java.util.Date", "DATETIME");
		myMapPrefs.put("java.sql.Date", "DATETIME");
		myMapPrefs.put("java.sql.Timestamp", "TIMESTAMP");

		myMapPrefs.put("java.io.Serializable", "MEDIUMBLOB");

		// This mapping also maps java.sql.Time, and its substring template uses the FROM and FOR
		// keyword form.
		b pointBasePrefs = cmpTypeMappings.node("PointBase");
		pointBasePrefs.put("description", "Default Mapping for PointBase");
		b pbMapPrefs = pointBasePrefs.node("map");

		pbMapPrefs.put("java.lang.Boolean", "BOOLEAN");
		pbMapPrefs.put("java.lang.Integer", "INTEGER");
		pbMapPrefs.put("java.lang.Float", "FLOAT(32)");
		pbMapPrefs.put("java.lang.Double", "FLOAT(64)");
		pbMapPrefs.put("java.math.BigDecimal", "FLOAT(64)");

		pbMapPrefs.put("java.lang.Long", "BIGINT");
		pbMapPrefs.put("java.lang.Short", "INTEGER");
		pbMapPrefs.put("java.lang.Byte", "SMALLINT");

		pbMapPrefs.put("java.lang.Character", "CHAR");
		pbMapPrefs.put("java.lang.String", "VARCHAR(2000)");

		pbMapPrefs.put("java.util.Date", "TIMESTAMP");
		pbMapPrefs.put("java.sql.Date", "DATE");
		pbMapPrefs.put("java.sql.Timestamp", "TIMESTAMP");
		pbMapPrefs.put("java.sql.Time", "TIME");

		pbMapPrefs.put("java.io.Serializable", "BLOB");

		pbMapPrefs.put("mod(2)", "MOD(?1, ?2)");
		pbMapPrefs.put("locate(2)", "POSITION (?1 IN ?2)");
		pbMapPrefs.put("substring(3)", "SUBSTRING (?1 FROM ?2 FOR ?3)");
		pbMapPrefs.put("abs(1)", "ABS (?1)");

		pbMapPrefs.put("length(1)", "LEN (?1)");
		pbMapPrefs.put("concat(2)", "?1 || ?2");
		pbMapPrefs.put("locate(3)", "CHARINDEX (?1, ?2, ?3)");

		// Its node name matches the cmpTypeMapping value given to the PostgreSQL data source
		// above.
		b postgreSqlPrefs = cmpTypeMappings.node("PostgreSQL");
		postgreSqlPrefs.put("description", "Default Mapping for PostgreSQL");
		b postgreSqlMapPrefs = postgreSqlPrefs.node("map");

		postgreSqlMapPrefs.put("java.lang.Boolean", "INTEGER");
		postgreSqlMapPrefs.put("java.lang.Integer", "INTEGER");
		postgreSqlMapPrefs.put("java.lang.Float", "FLOAT");
		postgreSqlMapPrefs.put("java.lang.Double", "FLOAT");

		postgreSqlMapPrefs.put("java.lang.Long", "BIGINT");
		postgreSqlMapPrefs.put("java.lang.Short", "SMALLINT");
		postgreSqlMapPrefs.put("java.lang.Byte", "SMALLINT");

		postgreSqlMapPrefs.put("java.lang.Character", "CHAR");
		postgreSqlMapPrefs.put("java.lang.String", "VARCHAR");

		postgreSqlMapPrefs.put("java.util.Date", "TIMESTAMP");
		postgreSqlMapPrefs.put("java.sql.Date", "DATE");
		postgreSqlMapPrefs.put("java.sql.Timestamp", "TIMESTAMP");

		postgreSqlMapPrefs.put("java.io.Serializable", "BYTEA");

		postgreSqlMapPrefs.put("abs(1)", "ABS (?1)");
		postgreSqlMapPrefs.put("concat(2)", "(?1 + ?2)");
		postgreSqlMapPrefs.put("length(1)", "LENGTH (?1)");
		postgreSqlMapPrefs.put("locate(2)", "CHARINDEX (?1, ?2)");
		postgreSqlMapPrefs.put("locate(3)", "CHARINDEX (?1, ?2, ?3)");
		postgreSqlMapPrefs.put("mod(2)", "(?1 % ?2)");
		postgreSqlMapPrefs.put("sqrt(1)", "SQRT (?1)");
		postgreSqlMapPrefs.put("substring(3)", "SUBSTRING (?1, ?2, ?3)");
	}

	/**
	 * Creates dataSources/<name> with a description, JNDI name and mapping name, plus a
	 * dataSourceLoader child. That child names the generic loader class and the driver class. The
	 * method returns the dataSourceProperties child, so the caller's url, user and password end up
	 * there.
	 */
	protected b createDataSource(b dataSourcePrefs,
			String name, String description, String jndiName,
			String cmpTypeMapping, String jdbcLoaderClass) {
		b pgSqlDataSourcePrefs = dataSourcePrefs
				.node(name);
		pgSqlDataSourcePrefs.put("description", description);
		pgSqlDataSourcePrefs.put("jndiName", jndiName);
		pgSqlDataSourcePrefs.put("cmpTypeMapping", cmpTypeMapping);

		b dsLoaderPrefs = pgSqlDataSourcePrefs
				.node("dataSourceLoader");
		dsLoaderPrefs
				.put("obnefen.loaderClassname",
						"com.obnefen.eas.jdbcpool.GenericDataSourceLoader");
		dsLoaderPrefs.put("class", jdbcLoaderClass);

		b dataSourcePropsPrefs = pgSqlDataSourcePrefs
				.node("dataSourceProperties");
		return dataSourcePropsPrefs;
	}

	/**
	 * Writes a queue factory and a topic factory under resource/connectionFactories. Each has a
	 * type, a description, credentials and a jms/ JNDI name.
	 */
	protected void createDefaultJMSFactories(b jmsPrefs) {
		b resourcePrefs = jmsPrefs.node("resource");
		b connectionFactoryPrefs = resourcePrefs
				.node("connectionFactories");

		b queueConFactoryPrefs = connectionFactoryPrefs
				.node("jms_DefaultQueueConnectionFactory");
		queueConFactoryPrefs.put("type", "javax.jms.QueueConnectionFactory");
		queueConFactoryPrefs.put("description", "Default queue connection factory");
		queueConFactoryPrefs.put("userName", "j2ee");
		queueConFactoryPrefs.put("password", "j2ee");
		queueConFactoryPrefs.put("jndiName", "jms/DefaultQueueConnectionFactory");

		b topicConFactoryPrefs = connectionFactoryPrefs
				.node("jms_DefaultTopicConnectionFactory");
		topicConFactoryPrefs.put("type", "javax.jms.TopicConnectionFactory");
		topicConFactoryPrefs.put("description", "Default topic connection factory");
		topicConFactoryPrefs.put("userName", "j2ee");
		topicConFactoryPrefs.put("password", "j2ee");
		topicConFactoryPrefs.put("jndiName", "jms/DefaultTopicConnectionFactory");
	}

	/**
	 * Lowercases os.name and looks for "win" anywhere in it: "Windows Server" gives true and
	 * "Linux" gives false.
	 */
	public boolean shouldCreateServiceIni() {
		String osname = System.getProperty("os.name");

		osname = osname.toLowerCase();
		int idx = osname.indexOf("win");

		if (idx != -1) {
			return true;
		}

		return false;
	}

	public boolean createServiceIni() {
		return createSpecificServiceIni("service.ini", "service.ini");
	}

	/**
	 * Reads the template from lib/javaservice under the product installation and writes the result
	 * to bin/service/<first server>/<targetName> in the domain. All lines are read first, then
	 * each line is passed through replaceToken, then everything is written with the platform
	 * default encoding. A missing template or any other IOException is logged and returns false.
	 */
	public boolean createSpecificServiceIni(String templateName,
			String targetName) {
		Map tokenMap = new HashMap();

		prepareTokens(tokenMap);

		ArrayList lCurrentLines = new ArrayList();
		ArrayList lOutputLines = new ArrayList();
		File templateFile = new File(
				new File(Util.getFile("obnefen.install.dir"),
						"lib"), "javaservice");
		templateFile = new File(templateFile, templateName);

		// Only the first server in the list is used; others in the same run get no service file.
		String serverName = ((a._anonymous_) servers.get(0)).name;
		File targetDir = new File(domainDir, "bin");
		targetDir = new File(targetDir, "service");
		targetDir = new File(targetDir, serverName);

		try {
			targetDir.mkdirs();
		}
		catch (Exception e) {
			log.error("Exception creating directory for service.ini", e);
			return false;
		}

		File target = new File(targetDir, targetName);

		FileInputStream source = null;
		InputStreamReader sourceReader = null;
		BufferedReader in = null;
		FileOutputStream out = null;
		OutputStreamWriter outWriter = null;
		BufferedWriter w = null;
		String strLine = "";

		try {
			source = new FileInputStream(templateFile);
			sourceReader = new InputStreamReader(source);
			in = new BufferedReader(sourceReader);

			// strLine starts as an empty string so the loop body runs once before the first
			// readLine. A null from readLine marks the end and is not stored.
			while (strLine != null) {
				strLine = in.readLine();

				if (strLine != null) {
					lCurrentLines.add(strLine);
				}
			}

			for (Iterator it = lCurrentLines.iterator(); it.hasNext();) {
				String element = (String) it.next();

				lOutputLines.add(replaceToken(tokenMap, element));
			}

			out = new FileOutputStream(target);
			outWriter = new OutputStreamWriter(out);
			w = new BufferedWriter(outWriter);

			for (Iterator iter = lOutputLines.iterator(); iter.hasNext();) {
				Object element = iter.next();

				w.write(element.toString());
				w.newLine();
			}

			w.flush();
			return true;
		}
		catch (IOException e) {
			log.error("Exception caught creating service.ini", e);
		}
		finally {
			if (source != null) {
				try {
					source.close();
				}
				catch (Exception e) {
				}
			}

			if (out != null) {
				try {
					out.close();
				}
				catch (Exception e) {
				}
			}
		}

		return false;
	}

	/**
	 * Builds Windows-style paths with backslashes. For a domain at C:\d1 and first server s1,
	 * {STDOUT} becomes C:\d1\logs\s1\vm.stdout.log and {WORKINGDIR} becomes C:\d1\logs\s1.
	 */
	protected void prepareTokens(Map m) {
		String serverName = ((a._anonymous_) servers.get(0)).name;

		m.put("{STDOUT}", domainDir.getAbsolutePath() + "\\logs\\"
				+ serverName + "\\vm.stdout.log");
		m.put("{STDERR}", domainDir.getAbsolutePath() + "\\logs\\"
				+ serverName + "\\vm.stderr.log");
		m.put("{WORKINGDIR}", domainDir.getAbsolutePath() + "\\logs\\"
				+ serverName);
		m.put("{TRIFORKDOMAINNAME}", domainName);
		m.put("{TRIFORKSERVERNAME}", serverName);
		m.put("{TRIFORKDOMAINDIR}", domainDir.getAbsolutePath());
	}

	/**
	 * Scans the tokens in the map's iteration order. It replaces the first occurrence of the first
	 * token found in the line and then stops, so each call changes at most one occurrence. A line
	 * without any token is returned unchanged.
	 */
	protected String replaceToken(Map m, String stringIn) {
		try {
			Set mapSet = m.entrySet();

			for (Iterator it = mapSet.iterator(); it.hasNext();) {
				Map.Entry me = (Map.Entry) it.next();
				String token = (String) me.getKey();
				int tokenIndex = stringIn.indexOf(token);

				if (tokenIndex != -1) {
					String replacement = (String) me.getValue();

					stringIn = stringIn.substring(0, tokenIndex)
							+ replacement
							+ stringIn.substring(tokenIndex + token.length());
					break;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return stringIn;
	}

	/**
	 * Must be set before execute; preference node paths, script settings and service tokens all
	 * use it.
	 */
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	/**
	 * Must be set before execute; createDirectories turns it into domainDir, and the deploy
	 * methods build the application repository path from it.
	 */
	public void setInstallDir(String installDir) {
		this.installDir = installDir;
	}

	/**
	 * Appends to servers, so the first server added is the one used by the add-server log line and
	 * by service.ini generation.
	 */
	public void addServerDef(String serverName, boolean isDomainManager) {
		a._anonymous_ serverDef = new a._anonymous_();
		serverDef.name = serverName;
		serverDef.isDomainManager = isDomainManager;
		this.servers.add(serverDef);
	}

	public String getCommandType() {
		return commandType;
	}

}
