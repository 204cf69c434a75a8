/*
 * Builds deployment bundles from an input war, ejb jar, ear, application client or rar, given as a
 * file or directory. execute hands the configured fields to bundle, which opens the input as a
 * Volume and installs a DirHandleClassLoader as the thread context loader. It then parses the
 * descriptors into a Namespace model and, depending on the type and flags, builds an IIOP stub
 * jar, one .tda bundle per application client and the server archive. Each builder collects a map
 * from source files, directories or streams to archive paths and passes it to makeBundle. Client
 * bundles must be built before the server archive, because they add their .tda files to
 * serverFilesToAdd, which the server archive then packs under clients/.
 */
package com.obnefen.eas.toolcommands.archive;

import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.l.Rb;
import com.obnefen.eas.api.l.a_2;
import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.Connector;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.api.metamodel.EmptyMetaModelVisitor;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.JSPComponent;
import com.obnefen.eas.api.metamodel.JavaDumpVisitor;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.SimplePrintVisitor;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.eas.api.metamodel.a.jb;
import com.obnefen.eas.e.BatchJavaCompiler;
import com.obnefen.eas.modelbuilder.DeploymentParser;
import com.obnefen.eas.modelbuilder.EjbJarModelDumper;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.toolcommands.LogCountingAppender;
import com.obnefen.eas.toolcommands.javac.JavacCommandImpl;
import com.obnefen.eas.toolcommands.javac.SunJavac;
import com.obnefen.eas.toolcommands.webservices.WebservicesGenClientFilesCommandImpl;
import com.obnefen.util.StreamUtil;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.DirHandleClassLoader;
import com.obnefen.util.dir.Volume;
import com.obnefen.util.dir.Handle;
import com.obnefen.util.k;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.w3c.dom.Document;

/**
 * Configured through its setters, checked by validate, then run by execute; serverFilesToAdd and
 * topNode are instance state overwritten by every bundle call.
 */
public class ArchiveBundleCommandImpl extends AbstractToolCommand implements a_2 {

	/**
	 * Set by the static block from the system property com.obnefen.jspc.max_compile, or 50 when
	 * that property is absent or not an integer; compileJSPs flushes a JSP batch once its counter
	 * passes this value.
	 */
	protected static int MAX_COMPILE_COUNT;
	/**
	 * Read once at class load from obnefen.deploy.javaversion with a default of "1.4", so it is
	 * never null; every JavacCommandImpl created here receives it.
	 */
	private static String sourceVersion = System.getProperty(
			"obnefen.deploy.javaversion", "1.4");
	protected File inputFile;
	protected File outputFile;
	/**
	 * Extra entries keyed by source File, with the path inside the archive as the File value;
	 * execute passes this map to bundle as additionalFiles.
	 */
	protected HashMap bundleFiles = new HashMap();
	/**
	 * Shallow copy of additionalFiles taken at the start of bundle; makeClientBundles adds each
	 * client .tda under clients/, and makeServerBundle writes the whole map into the server
	 * archive.
	 */
	protected HashMap serverFilesToAdd;
	/**
	 * One of web, ejb, ear, client or rar; null lets bundle call guessArchiveType.
	 */
	protected String type;
	/**
	 * Directory that receives the -iiop.jar stub archive and the client .tda files; bundle falls
	 * back to "." when it is null.
	 */
	protected File bundleDir;
	protected boolean xmlValidation = true;
	protected boolean inplaceClient = false;
	protected boolean inplaceServer = false;
	protected boolean jspCompilation = true;
	protected String descriptorFile;
	protected boolean iiop = false;
	protected boolean dumpXmlDescriptors = false;
	/**
	 * Model root from the most recent bundle call; it stays null when parsing produced no model.
	 */
	protected Namespace topNode;

	static {
		// With the property unset, Integer.parseInt(null) throws NumberFormatException, which
		// lands in the catch and selects 50.
		try {
			String s = System.getProperty("com.obnefen.jspc.max_compile");
			MAX_COMPILE_COUNT = Integer.parseInt(s);
		} catch (Exception e) {
			MAX_COMPILE_COUNT = 50;
		}
	}

	/**
	 * bundle catches Exception itself and logs it, so most failures show up in the command log
	 * rather than as an exception thrown from here.
	 */
	public void execute() throws Exception {
		bundle(getInputFile(), getType(), isIiop(), getOutputFile(),
				getDescriptorFile(), isXmlValidation(), isInplaceClient(),
				isInplaceServer(), getBundleDir(), getBundleFiles(),
				isJspCompilation(), isDumpXmlDescriptors());
	}

	/**
	 * A null type is accepted on purpose, because bundle then infers it from the file name or the
	 * descriptors present in the archive.
	 */
	public boolean validate() {
		if (getInputFile() == null) {
			commandLog.error("Input file not specified");
			return false;
		}

		if (getOutputFile() == null) {
			commandLog.error("Output file not specified");
			return false;
		}

		if ((getType() != null)
				&& (!getType().equals("web"))
				&& (!getType().equals("ejb"))
				&& (!getType().equals("ear"))
				&& (!getType().equals("client"))
				&& (!getType().equals("rar"))) {
			commandLog.error("Unknown argument type for option -type: "
					+ getType());
			return false;
		}

		return true;
	}

	/**
	 * Runs the whole pipeline for one input: open the volume, swap the context class loader, parse
	 * the descriptors into a model, build stubs and bundles in the order below, then record the
	 * model in topNode. The volume is closed and the loader restored in finally on every exit,
	 * including the early returns.
	 */
	protected void bundle(File inputFile, String type, boolean iiop,
			File outputFile, String descriptorFile, boolean xmlValidation,
			boolean inplaceClient, boolean inplaceServer, File bundleDir,
			HashMap additionalFiles, boolean jspCompilation, boolean dumpXml) {
		ClassLoader origClassLoader = null;
		DirHandle rootDir = null;
		try {
			// Callers may pass null; an empty map keeps the clone and the later put calls working.
			if (additionalFiles == null) {
				additionalFiles = new HashMap();
			}
			// Taken before makeClientStubs adds the IIOP jar to additionalFiles, so that jar
			// reaches the client bundles, which clone additionalFiles later, but not the server
			// archive.
			serverFilesToAdd = (HashMap) additionalFiles.clone();

			if (bundleDir == null) {
				bundleDir = new File(".");
			}
			File absFile = inputFile.getAbsoluteFile();
			// A missing input only logs and returns; rootDir is still null here, so finally has no
			// volume to close.
			if (absFile.exists() == false) {
				commandLog.error("Archive \"" + absFile
						+ "\" does not exist");

				return;
			}

			// The Volume behind rootDir is closed in finally through rootDir.getVolume().
			rootDir = Volume.openVolume(absFile,
					null).getRootDir();

			String userCP = System.getProperty("obnefen.user.classpath");
			// Lazily caches this class's Class object in a static field so the lookup by name runs
			// once per class loader.
			Class tmpClass = archiveBundleClass;
			if (tmpClass == null) {
				try {
					tmpClass = Class
							.forName("com.obnefen.eas.toolcommands.archive.ArchiveBundleCommandImpl");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				archiveBundleClass = tmpClass;
			}

			// Descriptor parsing resolves user classes through this loader, which chains to this
			// class's own loader and adds "obnefen.user.classpath".
			DirHandleClassLoader tmpClassLoader = new DirHandleClassLoader(
					tmpClass.getClassLoader());
			tmpClassLoader.appendClasspath(userCP);

			// The previous context loader is saved before the swap so finally can restore it; the
			// parser and the code it calls run with tmpClassLoader as context loader.
			origClassLoader = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(tmpClassLoader);
			Namespace top = null;
			DeploymentParser parser = new DeploymentParser();
			if (commandLog.isDebugEnabled()) {
				commandLog.debug("root dir: " + rootDir);
			}

			if (absFile != null) {
				if (type == null) {
					// Only used when no type was configured; a null result ends the run with
					// "Unknown file type".
					type = guessArchiveType(absFile, rootDir);
				}

				if (type == null) {
					commandLog.error("Unknown file type: "
							+ absFile.getPath());

					return;
				}

				commandLog.info("Reading and verifying descriptors...");

				File descriptorFileObj = null;

				if (descriptorFile != null) {
					descriptorFileObj = new File(descriptorFile);
				}

				// The "client" type is parsed with earJar2Model, the same as "ear", so client
				// bundles are always cut out of an enterprise archive model.
				if ("web".equals(type)) {
					top = parser.webJar2Model(rootDir, xmlValidation,
							descriptorFileObj);
				} else if ("ejb".equals(type)) {
					top = parser.ejbJar2Model(rootDir, xmlValidation,
							descriptorFileObj);
				} else if ("ear".equals(type)) {
					top = parser.earJar2Model(rootDir, xmlValidation,
							descriptorFileObj);
				} else if ("client".equals(type)) {
					top = parser.earJar2Model(rootDir, xmlValidation,
							descriptorFileObj);
				} else if ("rar".equals(type)) {
					top = parser.rar2Model(rootDir, xmlValidation,
							descriptorFileObj);
				} else {
					commandLog.error("Unknown file type: "
							+ absFile.getPath());

					return;
				}

				// When parsing yields null, no stubs or bundles are written, and topNode becomes
				// null.
				if (top != null) {
					// The inplace flag is recorded on the model before any model dump, so the
					// compiled Model.class carries it.
					if ((top instanceof J2EEModule)) {
						commandLog.debug("setting inplace property");

						((J2EEModule) top).setInplaceDeployed(inplaceServer);
					}

					if (commandLog.isDebugEnabled()) {
						top.accept(new SimplePrintVisitor());
					}

					// Casts to J2EEModule, so the parser result must be a module for this option.
					if (dumpXml) {
						dumpXmlDescriptors((J2EEModule) top);
					}

					// Stub generation runs first so the resulting jar, registered in
					// additionalFiles under "iiop.stubs", is copied into every client bundle built
					// next.
					if (iiop) {
						makeClientStubs(top, bundleDir, rootDir,
								additionalFiles);
					}

					// Must precede makeServerBundle, because each client .tda is added to
					// serverFilesToAdd and only makeServerBundle packs that map.
					if (("client".equals(type)) || ("ear".equals(type))) {
						commandLog.debug("Making client bundles");

						makeClientBundles(top, absFile, bundleDir, rootDir,
								additionalFiles, inplaceClient);
					}

					// Every type except "client" gets a server archive, written to outputFile.
					if (!("client".equals(type))) {
						commandLog.debug("Making server bundle");

						makeServerBundle(top, absFile, outputFile, type,
								rootDir, serverFilesToAdd, jspCompilation,
								inplaceServer);
					}
				}
				setTopNode(top);

				// Fallback deployed name is the input file name up to its first period, for
				// example "shop.v2.ear" gives "shop" and "app" stays "app". This runs after the
				// bundles are written, so the Model.java dumps were generated before this name was
				// set.
				if ((top != null)
						&& (((J2EEModule) top).getDeployedAppName() == null)) {
					String appName = "";

					int firstPeriod = absFile.getName().indexOf(".");

					if (firstPeriod > -1) {
						appName = absFile.getName().substring(0, firstPeriod);
					} else {
						appName = absFile.getName();
					}

					((J2EEModule) top).setDeployedAppName(appName);
				}

				return;
			}

			commandLog.error("No archive specified");
		} catch (Exception e) {
			// Any Exception from parsing or bundling ends up here, logged, and does not propagate
			// to execute.
			commandLog.error("Exception during bundle ", e);
		} finally {
			// An IOException while closing the volume is ignored so the class loader is still
			// restored.
			if (rootDir != null) {
				try {
					rootDir.getVolume().close();
				} catch (IOException e) {
				}
			}

			if (origClassLoader != null) {
				Thread.currentThread().setContextClassLoader(origClassLoader);
			}
		}
	}

	/**
	 * File extensions are checked first and win over the contents, for example "lib.jar" is "ejb"
	 * even without META-INF/ejb-jar.xml. Only when no extension matches are descriptors probed, in
	 * the order application.xml, ejb-jar.xml, web.xml, application-client.xml, ra.xml. The match
	 * is case-sensitive, so "APP.WAR" is typed by its descriptors; null means nothing matched.
	 */
	static String guessArchiveType(File inputFile, DirHandle rootDir) {
		String type = null;

		if (inputFile.getName().endsWith(".war")) {
			type = "web";
		} else if (inputFile.getName().endsWith(".jar")) {
			type = "ejb";
		} else if (inputFile.getName().endsWith(".ear")) {
			type = "ear";
		} else if (inputFile.getName().endsWith(".rar")) {
			type = "rar";
		} else if (rootDir.openFile("META-INF/application.xml") != null) {
			type = "ear";
		} else if (rootDir.openFile("META-INF/ejb-jar.xml") != null) {
			type = "ejb";
		} else if (rootDir.openFile("WEB-INF/web.xml") != null) {
			type = "web";
		} else if (rootDir.openFile("META-INF/application-client.xml") != null) {
			type = "client";
		} else if (rootDir.openFile("META-INF/ra.xml") != null) {
			type = "rar";
		}

		return type;
	}

	/**
	 * Recurses into nested modules of an enterprise archive. The Obnefen descriptor is dumped only
	 * for a module with no owner, that is, the top-level one.
	 */
	private void dumpXmlDescriptors(J2EEModule top) {
		// For an enterprise archive, every nested J2EEModule selected from the model is visited
		// recursively; nested modules have an owner, so only their portable descriptors are
		// handled.
		if ((top instanceof EnterpriseArchive)) {
			dumpPortableDescriptor((EnterpriseArchive) top);

			if (top.getOwner() == null) {
				dumpObnefenDescriptor((EnterpriseArchive) top);
			}
			// Same lazy Class cache as archiveBundleClass, here for the J2EEModule type passed to
			// TypePredicate.
			Class tmpClass = j2eeModuleClass;
			if (tmpClass == null) {
				try {
					tmpClass = Class
							.forName("com.obnefen.eas.api.metamodel.J2EEModule");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				j2eeModuleClass = tmpClass;
			}

			// The empty array argument fixes the runtime type of the returned array so it can be
			// cast to J2EEModule[].
			J2EEModule[] modules = (J2EEModule[]) top
					.selectModelElements(new TypePredicate(tmpClass),
							new J2EEModule[0]);

			for (int i = 0; i < modules.length; i++) {
				dumpXmlDescriptors(modules[i]);

				if (top.getOwner() == null) {
					dumpObnefenDescriptor((EnterpriseArchive) top);
				}
			}
		} else if ((top instanceof WebApplication)) {
			dumpPortableDescriptor((WebApplication) top);

			if (top.getOwner() == null) {
				dumpObnefenDescriptor((WebApplication) top);
			}
		} else if ((top instanceof EjbJar)) {
			dumpPortableDescriptor((EjbJar) top);

			if (top.getOwner() == null) {
				dumpObnefenDescriptor((EjbJar) top);
			}
		} else if ((top instanceof ApplicationClient)) {
			dumpPortableDescriptor((ApplicationClient) top);

			if (top.getOwner() == null) {
				dumpObnefenDescriptor((ApplicationClient) top);
			}
		} else if ((top instanceof Connector)) {
			dumpPortableDescriptor((Connector) top);

			if (top.getOwner() == null) {
				dumpObnefenDescriptor((Connector) top);
			}
		}
	}

	/**
	 * Requires an enterprise archive. It gathers remote and home interfaces of every non
	 * message-driven EJB, generates stub sources into a temporary directory, compiles them against
	 * the archive's referenced jars, the user class path and the JVM class path, and packs the
	 * classes into "<name>-iiop.jar" in bundleDir.
	 */
	protected void makeClientStubs(Namespace top, File bundleDir,
			DirHandle rootDir, Map additionalFiles) throws Exception {
		if (!(top instanceof EnterpriseArchive)) {
			commandLog
					.error("Not an enterprise archive: cannot extract client archive");

			return;
		}
		commandLog.info("Building client stubs...");

		String archivePostfix = null;
		// The jar name is derived from the volume name, for example "/tmp/shop.ear" gives
		// "shop.ear", then "shop", then "shop-iiop.jar". A name ending in the separator, such as
		// "/work/shop.ear/", is cut between the previous '/' and the trailing one.
		String filename = rootDir.getVolume().getName();

		if (filename.endsWith(File.separator)) {
			filename = filename.substring(
					filename.lastIndexOf('/', filename.length() - 2) + 1,
					filename.length() - 1);
		} else {
			filename = filename.substring(filename.lastIndexOf('/') + 1);
		}

		int idx = filename.lastIndexOf('.');

		if (idx != -1) {
			filename = filename.substring(0, idx);
		}
		String clientJarName = filename + "-iiop.jar";
		File clientArchive = new File(bundleDir, clientJarName);
		if (commandLog.isDebugEnabled()) {
			commandLog.debug("client stub archive: " + clientArchive);
		}
		// Configured here but only given its class path, directories and source files after the
		// stubs have been generated.
		JavacCommandImpl javac = new JavacCommandImpl();
		if (sourceVersion != null) {
			javac.setSourceVersion(sourceVersion);
		}
		javac.setManagementCommandLog(getManagementCommandLog());
		EnterpriseArchive ea = (EnterpriseArchive) top;
		ArrayList interfaces = new ArrayList();

		String classpathStr = "";
		J2EEModule[] modules = ea.getModules();

		for (int i = 0; i < modules.length; i++) {
			if ((modules[i] instanceof EjbJar)) {
				EjbJar ejbJar = (EjbJar) modules[i];
				if (commandLog.isDebugEnabled()) {
					commandLog.debug("Found EJB jar: " + ejbJar.getURI() + " ("
							+ ejbJar.getName() + ")");
				}
				Class tmpClass = ejbComponentClass;
				if (tmpClass == null) {
					try {
						tmpClass = Class
								.forName("com.obnefen.eas.api.metamodel.EjbComponent");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					ejbComponentClass = tmpClass;
				}
				EjbComponent[] comps = (EjbComponent[]) ejbJar
						.selectModelElements(new TypePredicate(tmpClass),
								new EjbComponent[0]);

				for (int j = 0; j < comps.length; j++) {
					EjbComponent comp = comps[j];
					// Message-driven beans are skipped, and a null remote or home interface is
					// skipped, so a jar of local-only beans adds nothing.
					if (!comp.isMessageDrivenComponent()) {
						if (comp.getRemoteInterfaceClass() != null) {
							interfaces.add(comp.getRemoteInterfaceClass());
						}
						if (comp.getHomeInterfaceClass() != null) {
							interfaces.add(comp.getHomeInterfaceClass());
						}
					}
				}
			}
		}

		// The last character of each referenced class path entry is dropped before opening it
		// relative to rootDir; entries that do not open are left out of classpathStr.
		String[] cp = ea.getMetaModelFactory().getReferencedClassPath();
		for (int i = 0; i < cp.length; i++) {
			Handle jar = rootDir.open(cp[i].substring(0,
					cp[i].length() - 1));
			if (jar != null) {
				if (classpathStr.length() > 0) {
					classpathStr = classpathStr + File.pathSeparator;
				}
				classpathStr += jar.getFile().getPath();
			}
		}

		// Returns before any temporary directory is created when no interface was found.
		if (interfaces.size() == 0) {
			commandLog.info("Archive contains no beans");

			return;
		}
		File tmpDir = null;
		try {
			tmpDir = k.createTempDir("BundleTool",
					".dir");

			// The returned names are used below as .java paths relative to tmpDir.
			Collection classNames = com.obnefen.rmi.impl.b
					.generateStubs(tmpDir, interfaces);
			// The JVM extension directories are passed to javac as its extension dir.
			String ejbJarDirs = System.getProperty("java.ext.dirs");

			String userClassPath = System.getProperty("obnefen.user.classpath");
			if (userClassPath != null) {
				classpathStr = classpathStr + File.pathSeparator
						+ userClassPath;
			}

			com.obnefen.eas.launcher.a pathLoader = new com.obnefen.eas.launcher.a(
					null);

			String classpath = System.getProperty("java.class.path");

			// The JVM class path is fed to pathLoader, and each File it returns is appended to
			// classpathStr as an absolute path.
			pathLoader.addClassPath(classpath);

			File[] jarFiles = pathLoader.getFiles();

			for (int i = 0; i < jarFiles.length; i++) {
				if (jarFiles.length > 0) {
					classpathStr = classpathStr + File.pathSeparator;
				}
				classpathStr += jarFiles[i].getAbsolutePath();
			}

			// Sources are both read from and compiled into tmpDir, so each .class lands beside its
			// .java.
			String clientSrcTmr = tmpDir.getPath();

			javac.setClassPath(classpathStr);
			javac.setDestDir(clientSrcTmr);
			javac.setExtDir(ejbJarDirs);
			javac.setSourcePath(clientSrcTmr);

			Iterator i = classNames.iterator();
			List srcList = new ArrayList();

			// The iterator is advanced once per size() step, turning each relative name into a
			// path under tmpDir.
			for (int counter = 0; counter < classNames.size(); counter++) {
				srcList.add(clientSrcTmr + File.separator + (String) i.next());
			}

			javac.setSourceFiles((String[]) srcList.toArray(new String[0]));
			javac.execute();
			Map stubMap = new TreeMap();

			// Each name loses its 5-character ".java" suffix and gains ".class", for example
			// "pkg/X.java" becomes "pkg/X.class"; the key is the compiled file in tmpDir and the
			// value is its path inside the jar.
			i = classNames.iterator();
			for (int counter = 0; counter < classNames.size(); counter++) {
				String name = (String) i.next();

				int theLength = name.length();

				// replace the ".java" suffix by ".class"
				name = name.substring(0, theLength - 5);
				name = name + ".class";
				stubMap.put(new File(tmpDir, name), new File(name));
			}

			makeBundle(rootDir, clientArchive, true, stubMap);

			// Registered in additionalFiles, which makeClientBundles clones, so each client bundle
			// carries the stub jar as "iiop.stubs".
			additionalFiles.put(clientArchive, new File("iiop.stubs"));
		} finally {
			// Runs even when generation or compilation throws, and tmpDir is handed to deleteDir
			// only if it was created.
			SunJavac.clearStaticRef();
			System.gc();
			if (tmpDir != null)
				k.deleteDir(tmpDir);
		}
	}

	/**
	 * For each application client module of the enterprise archive, writes a .tda bundle into
	 * bundleDir. It holds the compiled client model, either a stripped ear with the referenced
	 * class path entries or a .link file to the input, and any web service stubs. Each .tda is
	 * then queued in serverFilesToAdd.
	 */
	protected void makeClientBundles(Namespace top, File inputFile,
			File bundleDir, DirHandle rootDir, Map additionalFiles,
			boolean inplaceClient) throws Exception {
		// Cloned once before the loop, so this map is shared by all clients and keeps the IIOP jar
		// entry; the cast requires a HashMap.
		Map stubMap = (Map) ((HashMap) additionalFiles).clone();

		if (!(top instanceof EnterpriseArchive)) {
			commandLog
					.error("Not an enterprise archive: cannot extract client archive");

			return;
		}

		J2EEModule[] modules = ((EnterpriseArchive) top).getModules();

		boolean printedInfo = false;

		for (int i = 0; i < modules.length; i++) {
			if (!(modules[i] instanceof ApplicationClient)) {
				continue;
			}

			ApplicationClient ejbClient = (ApplicationClient) modules[i];
			String uri = ejbClient.getURI();
			if (commandLog.isDebugEnabled()) {
				commandLog.debug("Found app. client: " + uri + " ("
						+ ejbClient.getName() + ")");
			}
			if (!(printedInfo)) {
				commandLog.info("Building client bundles...");
				printedInfo = true;
			}

			// The client is detached from its owner while it is dumped and bundled; the owner is
			// set back after makeBundle.
			Namespace owner = ejbClient.getOwner();

			DirHandle ejbCRootDir = rootDir.openVolume(ejbClient.getURI(),
					null).getRootDir();

			// A fresh factory rooted at rootDir, with its class path expanded from the client URI
			// plus "!", replaces the client's factory so getReferencedClassPath below lists the
			// client's own entries.
			MetaModelFactory mmf = new jb();
			mmf.setRootDir(rootDir);
			mmf.expandClassPath(uri + "!");

			// the client is bundled on its own, detached from the enterprise archive
			ejbClient.setMetaModelFactory(mmf);
			ejbClient.setOwner(null);
			// Requires a period in the client jar name, for example "clients/app-client.jar" gives
			// "app-client.tda". If the server outputFile field is also named "app-client.tda", the
			// client gets "app-client-client.tda" so the names differ.
			String clientJarName = uri.substring(uri.lastIndexOf("/") + 1);
			String clientTDAName = clientJarName.substring(0, clientJarName
					.lastIndexOf(".")) + ".tda";
			if (outputFile.getName().equals(clientTDAName)) {
				clientTDAName = clientJarName.substring(0, clientJarName
						.lastIndexOf(".")) + "-client.tda";
			}
			if (commandLog.isDebugEnabled()) {
				commandLog.debug("client TDA: " + clientTDAName);
			}
			File tmpDir = null;
			try {
				tmpDir = k.createTempDir("BundleTool", ".dir");

				File clientTDAFile = new File(bundleDir, clientTDAName);

				// Dumped while the owner is null, so Model.class holds the client model on its
				// own.
				File modelDump = createModelDump(ejbClient, tmpDir);
				stubMap.put(modelDump, new File("Model.class"));
				// The stripped ear is named after the input, with ".map" replaced by ".ear"
				// ("shop.map" gives "shop.ear") or ".ear" appended ("shop" gives "shop.ear").
				if (!inplaceClient) {
					File strippedEA = File.createTempFile("stripped", "ear",
							tmpDir);
					Volume strippedArh = Volume.createVolume(
							strippedEA, null);
					String earName = inputFile.getName();
					if (earName.endsWith(".map")) {
						earName = earName.substring(0, earName.length() - 4);
						earName += ".ear";
					} else if (!earName.endsWith(".ear")) {
						earName += ".ear";
					}
					stubMap.put(strippedEA, new File(earName));

					String[] cp = mmf.getReferencedClassPath();
					// Each referenced class path entry loses its last character and is opened
					// relative to rootDir; entries that cannot be opened are skipped.
					for (int j = 0; j < cp.length; j++) {
						String jarLoc = cp[j].substring(0, cp[j].length() - 1);
						Handle jar = rootDir
								.open(jarLoc);
						if (jar == null) {
							commandLog.debug("Ignoring CP entry \"" + jarLoc
									+ "\"");

							continue;
						}
						DirHandle app = jar.getParent();
						StringBuffer path = new StringBuffer();

						// Walks up from the entry's parent to rootDir, building the relative
						// directory prefix, for example a jar at lib/ext/a.jar yields "lib/ext/"
						// with the platform separator.
						for (; (app != null) && (app != rootDir); app = app
								.getParent()) {
							commandLog.debug("Parent: " + app.getName());
							String name = app.getName();
							if (name.length() > 0) {
								path.insert(0, name + File.separator);
							}
						}
						if (jar != null) {
							if (commandLog.isDebugEnabled()) {
								commandLog.debug("Copying "
										+ (jar.isDirectory() ? "directory "
												: "file ") + jarLoc
										+ " into stripped .ear file, path: \""
										+ path + "\"");
							}
							// A directory entry is copied into a folder of its own name under the
							// prefix; a file is copied straight into the prefix folder.
							if (jar.isDirectory()) {
								path.append(jar.getName());
							}
							jar.copy(strippedArh.getRootDir().createDir(
									path.toString()));
						} else {
							commandLog
									.warn("Could not open referenced jar: \""
											+ jarLoc + "\"");
						}
					}
					// Closed here so the stripped ear is complete before makeBundle reads it.
					strippedArh.close();
				} else {
					// Inplace clients get a .link file with the input's canonical path instead of
					// a copy of the archive.
					File linkFile = createLinkFile(inputFile, tmpDir);

					stubMap.put(linkFile, new File(linkFile.getName()));
				}

				WebServiceReference[] wsr = ejbClient
						.getWebServiceReferences();
				// Stubs are only generated for clients that declare web service references.
				if ((wsr != null) && (wsr.length != 0)) {
					File wsStubsDir = new File(tmpDir, "wsstubs");
					if (!wsStubsDir.exists()) {
						wsStubsDir.mkdirs();
					}

					File wsdlDownloadDir = new File(tmpDir, "downloadedwsdl");
					if (!wsdlDownloadDir.exists()) {
						wsdlDownloadDir.mkdirs();
					}

					makeWebServicesStubs(ejbClient, "client", ejbCRootDir,
							wsStubsDir, wsdlDownloadDir, "wsstubs_"
									+ clientTDAName + ".jar");

					// downloadedwsdl is always mapped, and shouldAddModel ends up true in any
					// case, so a second Model.class entry from a dump taken after stub generation
					// is added.
					boolean shouldAddModel = false;
					String[] wsdlList = wsStubsDir.list();
					if ((wsdlList != null) && (wsdlList.length > 0)) {
						stubMap.put(wsStubsDir, new File("wsstubs"));
						shouldAddModel = true;
					}

					wsdlList = wsdlDownloadDir.list();

					stubMap.put(wsdlDownloadDir, new File("downloadedwsdl"));
					shouldAddModel = true;
					if (shouldAddModel) {
						stubMap.put(createModelDump(ejbClient, tmpDir),
								new File("Model.class"));
					}
				}

				// The server archive will carry this client as "clients/<name>.tda".
				serverFilesToAdd.put(clientTDAFile, new File("clients/"
						+ clientTDAFile.getName()));

				makeBundle(rootDir, clientTDAFile, true, stubMap);
				ejbClient.setOwner(owner);
			} finally {
				SunJavac.clearStaticRef();
				System.gc();
				if (tmpDir != null)
					k.deleteDir(tmpDir);
			}
		}
	}

	/**
	 * Writes the server archive to outputFile. It holds Model.class, Deploy.class, Undeploy.class,
	 * an "id" properties file with a fresh UID, compiled JSPs under genclasses, the input archive
	 * (as a copy, a rebuilt copy or a .link file), web service stubs and every entry already in
	 * fileMap, such as the client .tda files.
	 */
	protected void makeServerBundle(Namespace top, File inputFile,
			File outputFile, String type, DirHandle rootDir, Map fileMap,
			boolean jspCompilation, boolean inplaceServer) throws Exception {
		// Created before the try, so an early return after JSP errors skips the deleteDir in
		// finally.
		File tmpDir = k.createTempDir("BundleTool", ".dir");

		File modelTmpDir = createModelDump(top, tmpDir);
		File deployClass = new File(tmpDir, "Deploy.class");
		File undeployClass = new File(tmpDir, "Undeploy.class");

		File genClassDir = new File(tmpDir, "genclasses");
		File clientsDir = new File(tmpDir, "clients");

		File idProps = new File(tmpDir, "id");
		genClassDir.mkdirs();
		clientsDir.mkdirs();
		// The "uid" property comes from a new java.rmi.server.UID; if writing fails, the
		// IOException is ignored and no "id" entry is mapped.
		Properties p = new Properties();
		p.setProperty("uid", new UID().toString());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(idProps);

			p.store(fos, "");
			fileMap.put(idProps, new File("id"));
		} catch (IOException e) {
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
				}
		}
		// Deploy.class and Undeploy.class are compiled into tmpDir next to the model.
		createDeployUndeployScripts(top, deployClass, undeployClass);
		// Every ERROR event that reaches the root category during compileJSPs is counted; a single
		// one stops the method before any output archive is written.
		if (jspCompilation) {
			// counts the errors logged while compiling the JSPs
			LogCountingAppender errAppender = new LogCountingAppender();

			Category.getRoot().addAppender(errAppender);
			compileJSPs(top, rootDir, genClassDir);

			if (errAppender.getLogCount(Priority.ERROR) > 0) {
				return;
			}
		}

		commandLog.info("Saving model...");
		try {
			fileMap.put(modelTmpDir, new File("Model.class"));
			fileMap.put(deployClass, new File("Deploy.class"));
			fileMap.put(undeployClass, new File("Undeploy.class"));
			// Inplace servers reference the input through a .link file holding its canonical path
			// rather than copying it.
			if (inplaceServer) {
				File linkFile = createLinkFile(inputFile, tmpDir);

				fileMap.put(linkFile, new File(linkFile.getName()));
			} else {
				String archivePostfix = ((J2EEModule) top).getArchivePostfix();
				String filename = inputFile.getName();

				// A ".map" input is copied into a new archive named with the model's postfix, for
				// example "shop.map" with postfix ".war" gives "shop.war".
				if (filename.endsWith(".map")) {
					File nonMappedFile = File.createTempFile("nonMapped",
							archivePostfix, tmpDir);
					Volume strippedArh = Volume
							.createVolume(nonMappedFile, null);

					String fn = filename.substring(0, filename.length() - 4)
							+ archivePostfix;

					rootDir.copy(strippedArh.getRootDir());
					fileMap.put(nonMappedFile, new File(fn));
					strippedArh.close();
				} else {
					// Otherwise the input file itself is packed, with the postfix appended when
					// missing, so "shop" with postfix ".war" is stored as "shop.war".
					if (!filename.endsWith(archivePostfix)) {
						filename = filename + archivePostfix;
					}
					File input = inputFile;

					fileMap.put(input, new File(filename));
				}
			}

			fileMap.put(genClassDir, new File("genclasses"));

			File wsStubsDir = new File(tmpDir, "wsstubs");
			if (!wsStubsDir.exists()) {
				wsStubsDir.mkdirs();
			}
			File wsdlDownloadDir = new File(tmpDir, "downloadedwsdl");
			if (!wsdlDownloadDir.exists())
				wsdlDownloadDir.mkdirs();
			// In an ear, stubs are generated per web application that has references, and per EJB
			// component that has references, each time against the owning module's root; all write
			// into the same two directories.
			if ("ear".equals(type)) {
				WebApplication[] warArray = ((EnterpriseArchive) top)
						.getWebApplications();
				WebServiceReference[] webRefArray = (WebServiceReference[]) null;
				if (warArray != null) {
					for (int i = 0; i < warArray.length; i++) {
						webRefArray = warArray[i].getWebServiceReferences();
						if ((webRefArray != null) && (webRefArray.length != 0)) {
							DirHandle webTopDirHandle = rootDir.openVolume(
									warArray[i].getURI(), null).getRootDir();
							makeWebServicesStubs(warArray[i], "web",
									webTopDirHandle, wsStubsDir, wsdlDownloadDir,
									"wsstubs_" + getInputFile().getName() + ".jar");
						}
					}
				}
				EjbJar[] ejbArray = ((EnterpriseArchive) top).getEjbJars();
				WebServiceReference[] ejbRefArray;
				if (ejbArray != null) {
					for (int i = 0; i < ejbArray.length; i++) {
						EjbComponent[] ejbComponentArray = ejbArray[i]
								.getEjbComponents();
						for (int j = 0; j < ejbComponentArray.length; j++) {
							ejbRefArray = ejbComponentArray[j]
									.getWebServiceReferences();
							if ((ejbRefArray != null)
									&& (ejbRefArray.length != 0)) {
								DirHandle ejbTopDirHandle = rootDir.openVolume(
										ejbArray[i].getURI(), null).getRootDir();
								makeWebServicesStubs(ejbArray[i], "ejb",
										ejbTopDirHandle, wsStubsDir,
										wsdlDownloadDir, "wsstubs_"
												+ getInputFile().getName() + ".jar");
							}
						}
					}
				}
			} else {
				// For a single web or ejb module, one generation runs for the whole module; for
				// ejb, the loop stops at the first session component that has references.
				WebServiceReference[] wsRefArray = (WebServiceReference[]) null;
				EjbSessionComponent[] ejbComponentArray;
				if ("web".equals(type))
					wsRefArray = ((WebApplication) top)
							.getWebServiceReferences();
				else if ("ejb".equals(type)) {
					ejbComponentArray = ((EjbJar) top)
							.getEjbSessionComponents();
					for (int i = 0; i < ejbComponentArray.length; i++) {
						wsRefArray = ejbComponentArray[i]
								.getWebServiceReferences();
						if ((wsRefArray != null) && (wsRefArray.length != 0)) {
							break;
						}
					}
				}
				if ((wsRefArray != null) && (wsRefArray.length != 0)) {
					makeWebServicesStubs(top, type, rootDir, wsStubsDir,
							wsdlDownloadDir, "wsstubs_" + getInputFile().getName()
									+ ".jar");
				}
			}

			// the model is dumped again when web service files were generated
			boolean shouldAddModel = false;
			// Only non-empty stub and WSDL directories are mapped, and either one triggers a fresh
			// Model.class dump taken after stub generation.
			String[] wsdlList = wsdlDownloadDir.list();

			if ((wsdlList != null) && (wsdlList.length > 0)) {
				fileMap.put(wsdlDownloadDir, new File("downloadedwsdl"));
				shouldAddModel = true;
			}
			wsdlList = wsStubsDir.list();

			if ((wsdlList != null) && (wsdlList.length > 0)) {
				fileMap.put(wsStubsDir, new File("wsstubs"));
				shouldAddModel = true;
			}
			if (shouldAddModel) {
				fileMap.put(createModelDump(top, tmpDir),
						new File("Model.class"));
			}

			// fileMap also holds the client .tda entries and the caller's additional files, so all
			// of them land in outputFile.
			makeBundle(rootDir, outputFile, true, fileMap);
		} finally {
			SunJavac.clearStaticRef();
			System.gc();
			k.deleteDir(tmpDir);
		}
	}

	/**
	 * Configures the web service client generator for one module and runs it. If validate fails it
	 * returns without a message, and an execute failure is logged with only the jar name, so the
	 * caller always continues.
	 */
	protected void makeWebServicesStubs(Namespace top, String type,
			DirHandle rootDir, File wsdlClientStubArchiveDir,
			File wsdlDownloadDir, String wsStubsFileName) {
		commandLog
				.info("Generating webservices stubs for the archive: "
						+ top.getName());
		Rb wsGenStubTool = new WebservicesGenClientFilesCommandImpl();

		wsGenStubTool.setManagementCommandLog(getManagementCommandLog());

		wsGenStubTool.setArchive(rootDir);

		wsGenStubTool.setTopNodeType(type);

		wsGenStubTool.setMetaModelTopNode(top);

		wsGenStubTool.setOutputJarDir(wsdlClientStubArchiveDir);

		wsGenStubTool.setDownloadedWsdlDir(wsdlDownloadDir);

		wsGenStubTool.setOutputJarName(wsStubsFileName);
		if (!(wsGenStubTool.validate()))
			return;
		try {
			wsGenStubTool.execute();
		} catch (Exception e) {
			commandLog
					.error("Error while generating web service stubs archive: "
							+ wsStubsFileName);
		}
	}

	private void dumpPortableDescriptor(EnterpriseArchive top) {
	}

	/**
	 * The only dump overload with a body: writes ejb-jar.xml into the current working directory, a
	 * DOCTYPE line for EJB 2.0 followed by the root element's toString, whose form depends on the
	 * DOM implementation.
	 */
	private void dumpPortableDescriptor(EjbJar top) {
		EjbJarModelDumper mDumper = new EjbJarModelDumper();
		Document document = mDumper.dump(top);
		// A null document from the dumper means nothing is written.
		if (document == null) {
			return;
		}

		try {
			PrintWriter out = new PrintWriter(new FileOutputStream(
					"ejb-jar.xml"));
			out
					.println("<!DOCTYPE ejb-jar PUBLIC '-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN' 'http://java.sun.com/dtd/ejb-jar_2_0.dtd'>\n");
			out.write(document.getDocumentElement().toString());
			out.close();
		} catch (IOException ioe) {
			commandLog.error("dumpPortableDescriptor", ioe);
		}
	}

	private void dumpPortableDescriptor(WebApplication top) {
	}

	private void dumpPortableDescriptor(ApplicationClient top) {
	}

	private void dumpPortableDescriptor(Connector top) {
	}

	private void dumpObnefenDescriptor(EnterpriseArchive top) {
	}

	private void dumpObnefenDescriptor(WebApplication top) {
	}

	private void dumpObnefenDescriptor(EjbJar top) {
	}

	private void dumpObnefenDescriptor(ApplicationClient top) {
	}

	private void dumpObnefenDescriptor(Connector top) {
	}

	/**
	 * Writes the archive; the map keys are files, directories or input
	 * streams, the values give their paths inside the archive.
	 */
	protected void makeBundle(DirHandle container, File bundleArchiveFile,
			boolean removePackage, Map fileNameMap) throws Exception {
		// Opened before the loop and closed in finally, so the archive is finalized even when an
		// entry fails.
		Volume outArh = null;
		try {
			if (commandLog.isDebugEnabled()) {
				commandLog.debug("Bundle file: " + bundleArchiveFile);
			}
			outArh = Volume
					.createVolume(bundleArchiveFile, null);

			Iterator i = fileNameMap.keySet().iterator();
			while (i.hasNext()) {
				OutputStream os = null;
				InputStream is = null;
				try {
					// Regular files are streamed to the path from the value's getPath; InputStream
					// keys are copied and then closed here; a File that is neither a file nor a
					// directory is skipped without a message.
					Object fileOrStream = i.next();
					if (((fileOrStream instanceof File))
							&& (((File) fileOrStream).isFile())) {
						if (commandLog.isDebugEnabled()) {
							commandLog.debug("Input file: " + fileOrStream);
						}
						is = new FileInputStream((File) fileOrStream);
					} else if ((fileOrStream instanceof InputStream)) {
						commandLog.debug("Unknown InputStream");
						is = (InputStream) fileOrStream;
					}
					if (is != null) {
						// Uses the full relative path of the value, for example "clients/a.tda",
						// so nested entries are created.
						com.obnefen.util.dir.FileHandle outFile = outArh.getRootDir()
								.createFile(
										((File) fileNameMap.get(fileOrStream))
												.getPath());

						if (commandLog.isDebugEnabled()) {
							commandLog.debug("Output file: "
									+ outFile.getFile());
						}
						os = outFile.getOutputStream();
						StreamUtil.copyStream(is, os);
					}
					// Directories are copied into a folder named by only the last component of the
					// value, for example a value "x/wsstubs" becomes "wsstubs".
					if (((fileOrStream instanceof File))
							&& (((File) fileOrStream).isDirectory())) {
						Volume arhDir = Volume.openVolume(
								(File) fileOrStream, null);

						DirHandle dir = arhDir.getRootDir();
						DirHandle destDir = outArh.getRootDir().createDir(
								((File) fileNameMap.get(fileOrStream))
										.getName());

						dir.copy(destDir);
					}
				} finally {
					// Both streams are closed per entry, so a failing entry does not leak its
					// streams into the next one.
					if (os != null) {
						os.close();
					}

					if (is != null) {
						is.close();
					}
				}
			}
		} catch (IOException ioe) {
			// Only IOException is logged; other exceptions reach the caller after outArh is
			// closed.
			commandLog.error("Exception caught processing file: "
					+ bundleArchiveFile, ioe);
		} finally {
			if (outArh != null)
				outArh.close();
		}
	}

	/**
	 * Writes the model as Model.java and compiles it against the class path plus
	 * install/lib/kernel.jar. Returns null only when "obnefen.install.dir" is unset. A compile
	 * failure is logged, and the Model.class path is still returned.
	 */
	File createModelDump(Namespace ns, File tmpDir) throws IOException {
		File outJavaFile = new File(tmpDir, "Model.java");
		PrintWriter pw = new PrintWriter(new FileOutputStream(outJavaFile));
		// Model.java is written before the install directory is checked, so it exists even when
		// the method returns null.
		new JavaDumpVisitor(pw).applyTo(ns);

		// Locates lib/kernel.jar for the compile class path through obnefen.install.dir.
		String s = System.getProperty("obnefen.install.dir");

		if (s == null) {
			commandLog.error("Install dir not set");

			return null;
		}

		File installDir = new File(s);

		if (commandLog.isDebugEnabled()) {
			commandLog.debug("Install dir: \"" + installDir.getPath() + "\"");
		}

		JavacCommandImpl javac = new JavacCommandImpl();
		if (sourceVersion != null) {
			javac.setSourceVersion(sourceVersion);
		}
		try {
			// The JVM class path plus install/lib/kernel.jar, for example
			// "<cp>:/opt/x/lib/kernel.jar" on systems with ':' as separator.
			javac.setClassPath(System.getProperty("java.class.path")
					+ File.pathSeparator + installDir.getPath()
					+ File.separator + "lib" + File.separator + "kernel.jar");

			javac.setDestDir(tmpDir.getPath());
			javac.setExtDir(System.getProperty("java.ext.dirs"));
			javac.setSourceFiles(new String[] { outJavaFile.getPath() });

			// When validate fails, nothing is compiled and nothing is logged, yet the Model.class
			// path is still returned.
			if (javac.validate()) {
				javac.execute();
			}
		} catch (Exception ex) {
			commandLog.error("Error compiling model", ex);
		}

		return new File(tmpDir, "Model.class");
	}

	/**
	 * Generates a class named after outJavaFile without its extension, for example "Deploy.class"
	 * gives class Deploy in Deploy.java in the same directory. The model is dumped with methodDef
	 * appended, then compiled into that directory against launcher.jar and kernel.jar, so the
	 * .class appears where the caller expects it. Failures are logged, not thrown.
	 */
	void createDeployUndeployScript(Namespace top, File outJavaFile, String methodDef) {
		try
		{
			String cls = outJavaFile.getName().substring(0, outJavaFile.getName().lastIndexOf("."));
			File java = new File(outJavaFile.getParentFile(), cls + ".java");
			JavaDumpVisitor v = new JavaDumpVisitor(new PrintWriter(new FileOutputStream(java)), cls);
			v.addExtra(methodDef);
			v.applyTo(top);
			String s = System.getProperty("obnefen.install.dir");
			// Without an install dir the source is left uncompiled and the expected .class file
			// never appears.
			if (s == null) {
				commandLog.error("Install dir not set");
				return;
			}
			File installDir = new File(s);
			if (commandLog.isDebugEnabled()) {
				commandLog.debug("Install dir: \"" + installDir.getPath() + "\"");
			}
			JavacCommandImpl javac = new JavacCommandImpl();
			if (sourceVersion != null) {
				javac.setSourceVersion(sourceVersion);
			}
			javac.setClassPath(
					installDir.getPath() + File.separator + "lib" + File.separator + "launcher.jar" + File.pathSeparator + installDir.getPath() + File.separator + "lib" + File.separator + "kernel.jar");

			javac.setDestDir(outJavaFile.getParentFile().getAbsolutePath());
			javac.setExtDir(System.getProperty("java.ext.dirs"));

			javac.setSourceFiles(new String[] { java.getPath() });
			if (javac.validate()) {
				javac.execute();
			}
		} catch (Exception ex) {
			commandLog.error("Error compiling model", ex);
		}
	}

	/**
	 * Writes "<input name>.link", for example "shop.ear.link", containing one line with the
	 * input's canonical path.
	 */
	File createLinkFile(File linkTarget, File strippedArhDir) throws IOException {
		File linkFile = new File(strippedArhDir, linkTarget.getName() + ".link");
		PrintWriter pw = new PrintWriter(new FileWriter(linkFile));
		pw.println(linkTarget.getCanonicalPath());
		pw.close();
		return linkFile;
	}

	/**
	 * Collects every JSPComponent in the model, mangles its class name and feeds it to a
	 * BatchJavaCompiler bound to its web application. A batch is compiled when the web application
	 * changes, when the counter passes MAX_COMPILE_COUNT, and once at the end. Output goes to
	 * outputDir, the genclasses folder of the server bundle.
	 */
	void compileJSPs(Namespace top, DirHandle rootArh, File outputDir) {
		ArrayList jspComponents = new ArrayList();
		class JspComponentCollector extends EmptyMetaModelVisitor {
			public void visit(JSPComponent node) {
				jspComponents.add(node);
			}
		}
		JspComponentCollector jspCollector = new JspComponentCollector();
		jspCollector.applyTo(top);
		JSPComponent[] jspArray = (JSPComponent[]) jspComponents
				.toArray(new JSPComponent[0]);

		int jcount = 0;
		BatchJavaCompiler jspCompiler = null;
		if (jspArray.length > 0) {
			commandLog.info("Compiling JSPs...");
		}
		for (int i = 0; i < jspArray.length; i++) {
			if (commandLog.isDebugEnabled()) {
				commandLog.debug("Compiling jsp file: "
						+ jspArray[i].getJSPFilename());
			}
			JSPComponent jspComponent = jspArray[i];
			// The JSP's owner must be a WebApplication; the cast fails otherwise.
			WebApplication webApp = (WebApplication) jspComponent.getOwner();
			// one compiler per web application, flushed every MAX_COMPILE_COUNT pages
			if ((jspCompiler == null) || (jspCompiler.getWebApp() != webApp)) {
				if (jspCompiler != null) {
					jspCompiler.performCompile();
				}
				jspCompiler = new BatchJavaCompiler(webApp);
			}
			jcount++;
			if (jcount > MAX_COMPILE_COUNT) {
				jspCompiler.performCompile();
				jspCompiler = new BatchJavaCompiler(webApp);
				jcount = 0;
			}
			String jspFilename = jspComponent.getJSPFilename();

			String jspURIPath = jspFilename;
			// The class name is mangled from the filename as given, before the leading slash is
			// removed below.
			jspComponent.setClassname(jspComponent.mangleClassName(jspURIPath));

			if (commandLog.isDebugEnabled()) {
				commandLog.debug("Mangled class name: "
						+ jspComponent.getClassname());
			}
			DirHandle parent = webApp.getRootDir();

			BufferedInputStream jsp = null;
			try {
				// Paths are opened relative to the web application root, so "/pages/index.jsp"
				// becomes "pages/index.jsp".
				if (jspURIPath.startsWith("/")) {
					jspURIPath = jspURIPath.substring(1);
				}
				if (commandLog.isDebugEnabled()) {
					commandLog.debug("Opening \"" + jspURIPath + "\" in "
							+ parent);
				}
				com.obnefen.util.dir.FileHandle jspFile = parent.openFile(jspURIPath);

				// A missing JSP is logged as an error and skipped; that error also makes
				// makeServerBundle stop after compilation.
				if (jspFile == null) {
					commandLog.error("Could not open \"" + jspURIPath + "\" in "
							+ parent);

					continue;
				}
				jsp = new BufferedInputStream(jspFile.getInputStream());
			} catch (IOException ioe) {
				commandLog.error("compileJSPs", ioe);

				continue;
			}
			try {
				jspCompiler.compileJsp(webApp,
						jspComponent.getClassname(), jsp, jspFilename,
						null, null, outputDir, true);
			} catch (Exception ex) {
				if (commandLog.isDebugEnabled()) {
					commandLog.debug("Exception in jspCompiler", ex);
				}
				// Logged at ERROR, which the counting appender in makeServerBundle turns into an
				// aborted bundle.
				commandLog.error("Exception during JSP compilation");
			} finally {
				if (jsp != null) {
					try {
						jsp.close();
					} catch (IOException ioe) {
						commandLog.error("compileJSPs", ioe);
					}
				}
			}
		}
		// Compiles whatever the last batch still holds; nothing runs when the model has no JSPs.
		if (jspCompiler != null)
			jspCompiler.performCompile();
	}

	/**
	 * Copies each TableLayout's name, data source JNDI name and create/delete flags into fresh
	 * layouts inside a generic namespace, then generates Deploy with an empty execute and Undeploy
	 * with an execute that drops every table flagged for deletion on undeploy. The original
	 * layouts' owners are captured first and reassigned at the end.
	 */
	void createDeployUndeployScripts(Namespace top, File deployClass,
			File undeployClass) throws IOException {
		ArrayList tableArray = new ArrayList();
		class TableLayoutCollector extends EmptyMetaModelVisitor {
			public void visit(TableLayout node) {
				tableArray.add(node);
			}
		}
		TableLayoutCollector tableLayoutCollector = new TableLayoutCollector();
		tableLayoutCollector.applyTo(top);
		TableLayout[] tableLayoutArray = new TableLayout[tableArray.size()];
		tableArray.toArray(tableLayoutArray);
		TableLayout tableLayout;
		MetaModelFactory mmf = ((J2EEModule) top).getMetaModelFactory();
		Namespace namespace = mmf.createGenericNamespace();
		Namespace[] parents = new Namespace[tableLayoutArray.length];

		// copy the table layouts into a generic namespace, remembering their owners
		for (int i = 0; i < tableLayoutArray.length; i++) {
			tableLayout = tableLayoutArray[i];
			parents[i] = tableLayout.getOwner();
			TableLayout tl = mmf.createTableLayout();

			tl.setName(tableLayout.getName());
			tl.setDataSourceJndiName(tableLayout.getDataSourceJndiName());
			tl.setDeleteOnUndeploy(tableLayout.getDeleteOnUndeploy());
			tl.setCreateOnDeploy(tableLayout.getCreateOnDeploy());
			namespace.addModelElement(tl);
		}

		createDeployUndeployScript(namespace, deployClass,
				"    public void execute() throws Exception {\n"
						+ "    }");
		// The generated Undeploy casts each loaded element to both TableLayout and TableManager,
		// so the loaded model's elements must implement both.
		createDeployUndeployScript(namespace, undeployClass,
				"    public void execute() throws Exception {\n"
						+ "        Namespace top = load();\n"
						+ "        ModelElement[] tables = top.getModelElements();\n"
						+ "        for (int i = 0; i < tables.length; i++) {\n"
						+ "            if (((TableLayout)tables[i]).getDeleteOnUndeploy()) {\n"
						+ "                ((TableManager)tables[i]).dropTable();\n"
						+ "            }\n" + "        }\n" + "    }");

		for (int i = 0; i < tableLayoutArray.length; i++) {
			tableLayoutArray[i].setOwner(parents[i]);
		}
	}

	/**
	 * Returns false on any IOException from opening or copying; close failures are ignored.
	 */
	protected boolean copyFile(File sourceFile, File targetFile) {
		boolean retval = true;

		InputStream inStrm = null;
		OutputStream outStrm = null;
		try {
			inStrm = new FileInputStream(sourceFile);
			outStrm = new FileOutputStream(targetFile);
			StreamUtil.copyStream(inStrm, outStrm);
		} catch (IOException e) {
			retval = false;
		} finally {
			try {
				if (inStrm != null) {
					inStrm.close();
				}
				if (outStrm != null) {
					outStrm.close();
				}
			} catch (Exception e) {
			}
		}
		return retval;
	}

	public String getSynopsis() {
		return "bundle <options> <bundle-name>";
	}

	/**
	 * A second call with an equal source File replaces the earlier archive path.
	 */
	public void addBundleFile(File file, File name) {
		bundleFiles.put(file, name);
	}

	/**
	 * Returns the live map, so changes by the caller affect the next execute.
	 */
	public HashMap getBundleFiles() {
		return bundleFiles;
	}

	public File getBundleDir() {
		return bundleDir;
	}

	public String getDescriptorFile() {
		return descriptorFile;
	}

	public boolean isIiop() {
		return iiop;
	}

	public boolean isInplaceClient() {
		return inplaceClient;
	}

	public boolean isInplaceServer() {
		return inplaceServer;
	}

	public File getInputFile() {
		return inputFile;
	}

	public boolean isJspCompilation() {
		return jspCompilation;
	}

	public File getOutputFile() {
		return outputFile;
	}

	public String getType() {
		return type;
	}

	public boolean isXmlValidation() {
		return xmlValidation;
	}

	public void setBundleDir(File dir) {
		bundleDir = dir;
	}

	public void setDescriptorFile(String file) {
		descriptorFile = file;
	}

	public void setIiop(boolean iiop) {
		this.iiop = iiop;
	}

	public void setInplaceClient(boolean inplaceClient) {
		this.inplaceClient = inplaceClient;
	}

	public void setInplaceServer(boolean inplaceServer) {
		this.inplaceServer = inplaceServer;
	}

	public void setInputFile(File input) {
		inputFile = input;
	}

	public void setJspCompilation(boolean jspCompilation) {
		this.jspCompilation = jspCompilation;
	}

	public void setOutputFile(File output) {
		outputFile = output;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setXmlValidation(boolean xmlValidation) {
		this.xmlValidation = xmlValidation;
	}

	protected void setTopNode(Namespace top) {
		topNode = top;
	}

	public Namespace getTopNode() {
		return topNode;
	}

	/**
	 * Always false for this command.
	 */
	public boolean requiresManagementEJB() {
		return false;
	}

	public boolean isDumpXmlDescriptors() {
		return dumpXmlDescriptors;
	}

	public void setDumpXmlDescriptors(boolean dumpXmlDescriptors) {
		this.dumpXmlDescriptors = dumpXmlDescriptors;
	}

	/**
	 * Lazily filled by Class.forName on first use and shared by all instances.
	 */
	static Class archiveBundleClass;
	static Class j2eeModuleClass;
	static Class ejbComponentClass;
}
