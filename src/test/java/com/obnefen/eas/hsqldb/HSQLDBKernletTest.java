/*
 * setUpDomain points the domain and server system properties at a new temporary folder before any
 * test runs. startKernel writes server and EmbeddedDB kernlet preferences into the memory-based
 * preferences store, loads a kernel from the server node, and initializes and starts it. The first
 * test writes a row, stops the kernel, checks for the database script file, restarts on the same
 * port and reads the row back. The second starts the kernlet disabled and expects no connection.
 */
package com.obnefen.eas.hsqldb;

import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.prefs.b;
import com.obnefen.eas.util.prefs.c;
import com.obnefen.kernlet.DefaultKernel;
import com.obnefen.kernlet.Kernel;
import com.obnefen.kernlet.PreferencesBasedKernelLoader;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The EmbeddedDB kernlet, loaded as the domain manager lays it out, runs the
 * server's HSQLDB database in its db directory on the configured port, and
 * the data is there again after a restart.
 */
public class HSQLDBKernletTest {

	@BeforeClass
	public static void setUpDomain() {
		// The current time in the folder name keeps runs apart, so a run finds no data left from
		// an earlier one.
		File domain = new File(System.getProperty("java.io.tmpdir"), "hsqldbtest-" + System.currentTimeMillis());
		System.setProperty("obnefen.domain.dir", domain.getPath());
		System.setProperty("obnefen.server.name", "server1");
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed again so the database
	 * can bind that port.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private static Kernel startKernel(int port, boolean enabled) throws Exception {
		// The memory-based factory is chosen before systemRoot is called, so the nodes below exist
		// only in this JVM.
		c.setPreferencesFactory("com.obnefen.eas.util.prefs.MemoryBasedObnefenPreferencesFactory");
		b server = c.systemRoot().node("com.obnefen.eas/domains/test/servers/server1");
		server.put("kernlet.classname", DefaultKernel.class.getName());
		b prefs = server.node("kernlets").node("EmbeddedDB");
		prefs.put("kernlet.classname", HSQLDBKernlet.class.getName());
		prefs.putInt("port", port);
		prefs.putBoolean("enabled", enabled);

		// absolutePath starts with a slash, which substring(1) removes before the path is given to
		// the loader.
		Kernel kernel = PreferencesBasedKernelLoader.load(server.absolutePath().substring(1));
		kernel.init();
		kernel.start();
		return kernel;
	}

	@Test(timeout = 60000)
	public void testDatabaseRunsOnTheConfiguredPortAndKeepsItsData() throws Exception {
		int port = freePort();
		String url = "jdbc:hsqldb:hsql://localhost:" + port;

		Kernel kernel = startKernel(port, true);
		Connection con = DriverManager.getConnection(url, "SA", "");
		con.createStatement().execute("CREATE TABLE T (ID INT)");
		con.createStatement().execute("INSERT INTO T VALUES (7)");
		con.close();
		kernel.stop();
		// The script file in the database folder shows that stopping the kernel wrote the data
		// out.
		assertTrue(new File(Util.getFile(Util.DATABASE_DIR), "hypersonic.script").isFile());

		// Same port and same domain folder, so the second kernel opens the files the first one
		// wrote.
		kernel = startKernel(port, true);
		con = DriverManager.getConnection(url, "SA", "");
		ResultSet rs = con.createStatement().executeQuery("SELECT ID FROM T");
		assertTrue(rs.next());
		assertEquals(7, rs.getInt(1));
		con.close();
		kernel.stop();
	}

	@Test(timeout = 60000)
	public void testDisabledDatabaseDoesNotListen() throws Exception {
		int port = freePort();
		Kernel kernel = startKernel(port, false);
		boolean connected;
		try {
			// Any exception counts as not listening; the kernel is stopped before the assertion,
			// so it is stopped even when the check fails.
			DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + port, "SA", "").close();
			connected = true;
		}
		catch (Exception e) {
			connected = false;
		}
		kernel.stop();
		assertFalse(connected);
	}
}
