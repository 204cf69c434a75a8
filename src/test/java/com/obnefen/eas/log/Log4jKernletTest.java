/*
 * Writes a log4j XML file into the config directory of a freshly named server; the file sets the
 * category com.obnefen.eas.log.test to error. It then loads a kernel from in-memory preferences
 * whose only kernlet is Log4jKernlet, and checks that the category's level is unset before
 * kernel.init and ERROR after. The server name sits in the obnefen.server.name system property for
 * the run. The finally block puts back the previous value and deletes the file and its directory.
 */
package com.obnefen.eas.log;

import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.prefs.b;
import com.obnefen.eas.util.prefs.c;
import com.obnefen.kernlet.DefaultKernel;
import com.obnefen.kernlet.Kernel;
import com.obnefen.kernlet.PreferencesBasedKernelLoader;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The log kernlet configures log4j from the server's log4j-server.xml that
 * domain create copies to &lt;domain&gt;/config/&lt;server&gt;.
 */
public class Log4jKernletTest extends TestCase {

	public void testServerLogConfigurationIsApplied() throws Exception {
		// The domain directory falls back to the temporary directory when none is set.
		if (System.getProperty("obnefen.domain.dir") == null) {
			System.setProperty("obnefen.domain.dir", System.getProperty("java.io.tmpdir"));
		}
		// A name built from the current time keeps this run's config directory and preferences
		// node apart from earlier runs.
		String serverName = "log4jtest" + System.currentTimeMillis();
		String oldServerName = System.getProperty("obnefen.server.name");
		System.setProperty("obnefen.server.name", serverName);
		File configDir = new File(new File(Util.getDomainDir(), "config"), serverName);
		File file = new File(configDir, "log4j-server.xml");
		try {
			configDir.mkdirs();
			FileWriter out = new FileWriter(file);
			out.write("<?xml version=\"1.0\"?>\n<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">\n"
					+ "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n"
					+ "  <category name=\"com.obnefen.eas.log.test\"><priority value=\"error\"/></category>\n"
					+ "</log4j:configuration>\n");
			out.close();

			c.setPreferencesFactory("com.obnefen.eas.util.prefs.MemoryBasedObnefenPreferencesFactory");
			// The server node names the kernel class, and its kernlets/LOG child names the kernlet
			// the kernel loads.
			b server = c.systemRoot().node("com.obnefen.eas/domains/test/servers/" + serverName);
			server.put("kernlet.classname", DefaultKernel.class.getName());
			server.node("kernlets").node("LOG").put("kernlet.classname", Log4jKernlet.class.getName());
			// The loader is given the node's path without its first character.
			Kernel kernel = PreferencesBasedKernelLoader.load(server.absolutePath().substring(1));

			// Loading alone must not configure log4j; the level changes only with init.
			assertNull(Logger.getLogger("com.obnefen.eas.log.test").getLevel());
			kernel.init();
			assertEquals(Level.ERROR, Logger.getLogger("com.obnefen.eas.log.test").getLevel());
		} finally {
			// The file is deleted first because a directory must be empty to be deleted.
			file.delete();
			configDir.delete();
			if (oldServerName == null) {
				System.clearProperty("obnefen.server.name");
			} else {
				System.setProperty("obnefen.server.name", oldServerName);
			}
		}
	}
}
