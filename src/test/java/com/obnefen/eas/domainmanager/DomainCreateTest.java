/*
 * Writes a domain property file into a fresh temporary folder and runs the domain create command
 * in a child JVM with that file, the folder, a domain name and a server name. It then checks the
 * created tree: key stores, server and client configuration, a realm that accepts the
 * administrator password from the file, and preference nodes stored as prefs.properties files. The
 * child's output and error go together to out.txt, so no pipe has to be read, and every file is
 * checked only after the child has exited. tearDown deletes the whole folder.
 */
package com.obnefen.eas.domainmanager;

import com.obnefen.eas.cmdlinedrivers.Main;
import com.obnefen.eas.security.FileBasedEASRealm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * "obnefen domain create", run in its own JVM as bin/obnefen runs it, makes a domain from the
 * install folder's templates: the server's configuration files, the client configuration and the
 * domain's preferences, which the command writes out as it ends.
 */
public class DomainCreateTest extends TestCase {

	/**
	 * createTempFile reserves a unique name as a file; setUp deletes that file and makes a folder
	 * of the same name.
	 */
	private File baseDir;

	protected void setUp() throws Exception {
		baseDir = File.createTempFile("domaincreate", "");
		baseDir.delete();
		baseDir.mkdirs();
	}

	protected void tearDown() {
		delete(baseDir);
	}

	public void testCreateGivesServerFilesAndPreferences() throws Exception {
		File propertyFile = new File(baseDir, "domain.properties");
		FileWriter out = new FileWriter(propertyFile);
		out.write("administrator.password=secret\n");
		out.write("disable.systemapp.jsr77ejb=true\ndisable.systemapp.jsr77http=true\n");
		out.write("disable.systemapp.console=true\ndisable.systemapp.clientlauncher=true\n");
		out.close();

		Process p = new ProcessBuilder(new String[] {
				new File(new File(System.getProperty("java.home"), "bin"), "java").getPath(),
				"-Dobnefen.install.dir=" + System.getProperty("obnefen.install.dir"),
				"-cp", System.getProperty("java.class.path"), Main.class.getName(),
				"domain", "create", "-properties", propertyFile.getPath(), baseDir.getPath(), "d1", "s1" })
				.redirectErrorStream(true).redirectOutput(new File(baseDir, "out.txt")).start();
		// The exit status is not checked; the file assertions that follow are what fail if the
		// command did not do its work.
		p.waitFor();

		File domainDir = new File(baseDir, "d1");
		File serverConfig = new File(domainDir, "servers/s1/config");
		assertTrue(new File(serverConfig, "keystore.jks").isFile());
		assertTrue(new File(serverConfig, "cacerts.jks").isFile());
		assertTrue(new File(domainDir, "config/s1/server.properties").isFile());
		assertTrue(new File(domainDir, "config/s1/log4j-server.xml").isFile());
		assertTrue(new File(domainDir, "client-config/client.properties").isFile());

		// the administrator's password from the property file is set in the server's realm
		FileBasedEASRealm realm = new FileBasedEASRealm("default", new File(serverConfig, "default.realm"));
		// Authenticating with the password from the property file must give a principal named
		// administrator.
		assertEquals("administrator", realm.authenticate("administrator", "secret").getName());

		File serverPrefs = new File(domainDir, "preferences/systemPrefs/com.obnefen.eas/domains/d1/servers/s1");
		// Each preference node is a folder holding a prefs.properties file, and kernlet.classname
		// is read from the server node and from its kernlets/Security child.
		assertEquals("com.obnefen.eas.server.EASKernel", load(serverPrefs).getProperty("kernlet.classname"));
		assertEquals("com.obnefen.eas.security.SecurityModule",
				load(new File(serverPrefs, "kernlets/Security")).getProperty("kernlet.classname"));
	}

	private static Properties load(File prefsDir) throws Exception {
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(new File(prefsDir, "prefs.properties"));
		try {
			props.load(in);
		} finally {
			in.close();
		}
		return props;
	}

	/**
	 * Depth first: children are removed before their folder, because File.delete fails on a folder
	 * that is not empty. listFiles gives null for a plain file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}
}
