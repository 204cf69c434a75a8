/*
 * Lays out in-memory preferences for server1 of domain test with three kernlets under a
 * DefaultKernel: a ManagementKernlet and a disabled HSQLDB kernlet named EmbeddedDB. It starts the
 * kernel once for the whole class and picks the MBean server whose default domain is test. Both
 * tests work through the J2EEServer object test:j2eeType=J2EEServer,name=server1. One reads its
 * resources, enables the database through the object named there and connects over JDBC; the other
 * installs, lists and uninstalls a kernlet by operation. Both share the one running kernel, which
 * stopServer stops.
 */
package com.obnefen.eas.management.kernlet;

import com.obnefen.eas.hsqldb.HSQLDBKernlet;
import com.obnefen.eas.util.prefs.b;
import com.obnefen.eas.util.prefs.c;
import com.obnefen.kernlet.DefaultKernel;
import com.obnefen.kernlet.Kernel;
import com.obnefen.kernlet.PreferencesBasedKernelLoader;

import java.io.File;
import java.net.ServerSocket;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The management kernlet, loaded as the domain manager lays it out, holds the
 * server's MBean server: the J2EEServer object answers for the server and the
 * other kernlets' managed objects are reached through it, as the management
 * commands reach them.
 */
public class ManagementKernletTest {

	/**
	 * Points the domain, domain name, server name and host properties at a new temporary domain
	 * holding servers/server1, and names the ORB and RMI classes.
	 */
	private static void setUpServer() {
		File domain = new File(System.getProperty("java.io.tmpdir"), "managementtest-" + System.currentTimeMillis());
		new File(domain, "servers/server1").mkdirs();
		System.setProperty("obnefen.domain.dir", domain.getPath());
		System.setProperty("obnefen.domain.name", "test");
		System.setProperty("obnefen.server.name", "server1");
		System.setProperty("obnefen.local.host", "127.0.0.1");
		// as install/config/default.properties sets it for the server
		System.setProperty("jmx.invoke.getters", "true");
		// managed objects are exported over the server's ORB
		System.setProperty("org.omg.CORBA.ORBClass", "dk.allavan.corba.core.ORB");
		System.setProperty("org.omg.CORBA.ORBSingletonClass", "dk.allavan.corba.core.SingletonORB");
		System.setProperty("javax.rmi.CORBA.UtilClass", "com.obnefen.rmi.impl.UtilImpl");
		System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "com.obnefen.rmi.impl.PortableRemoteObjectImpl");
		System.setProperty("javax.rmi.CORBA.StubClass", "com.obnefen.rmi.impl.StubImpl");
	}

	/**
	 * A port found free at start-up, given to the database kernlet and used in the JDBC URL.
	 */
	private static int port;

	/**
	 * The EmbeddedDB preferences node, read after setEnabled to check the stored flag.
	 */
	private static b db;

	private static Kernel kernel;

	private static MBeanServer mbs;

	private static ObjectName j2eeServer;

	@BeforeClass
	public static void startServer() throws Exception {
		setUpServer();
		// Binding to port 0 lets the system pick a free port, and the socket is closed so the
		// database can take that port.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();

		c.setPreferencesFactory("com.obnefen.eas.util.prefs.MemoryBasedObnefenPreferencesFactory");
		b server = c.systemRoot().node("com.obnefen.eas/domains/test/servers/server1");
		server.put("kernlet.classname", DefaultKernel.class.getName());
		server.node("kernlets").node("ManagementKernlet").put("kernlet.classname", ManagementKernlet.class.getName());
		db = server.node("kernlets").node("EmbeddedDB");
		db.put("kernlet.classname", HSQLDBKernlet.class.getName());
		db.putInt("port", port);
		// The database starts disabled, so testManagedObjectsOfTheServer can show that setEnabled
		// starts it.
		db.putBoolean("enabled", false);

		// The loader is given the node's path without its first character.
		kernel = PreferencesBasedKernelLoader.load(server.absolutePath().substring(1));
		kernel.init();
		kernel.start();
		// The management kernlet's MBean server is recognised by its default domain, test, the
		// obnefen.domain.name set earlier; if none matches, mbs stays null.
		for (Iterator i = MBeanServerFactory.findMBeanServer(null).iterator(); i.hasNext();) {
			MBeanServer next = (MBeanServer) i.next();
			if ("test".equals(next.getDefaultDomain()))
				mbs = next;
		}
		j2eeServer = new ObjectName("test:j2eeType=J2EEServer,name=server1");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		kernel.stop();
	}

	private String[] listKernlets() throws Exception {
		return (String[]) mbs.invoke(j2eeServer, "listKernlets", new Object[0], new String[0]);
	}

	@Test(timeout = 60000)
	public void testManagedObjectsOfTheServer() throws Exception {
		assertEquals(Boolean.TRUE, mbs.invoke(j2eeServer, "ping", new Object[0], new String[0]));
		String[] resources = (String[]) mbs.getAttribute(j2eeServer, "resources");
		// EmbeddedDB is the only resource here, so exactly one name is expected.
		assertEquals(1, resources.length);
		assertTrue(mbs.isRegistered(new ObjectName("test:j2eeType=JVM,name=" + System.getProperty("java.vm.name")
				+ ",J2EEServer=server1")));

		// what the hypersonic command does
		ObjectName dbName = new ObjectName(resources[0]);
		assertEquals("EmbeddedDB", dbName.getKeyProperty("j2eeType"));
		// Boolean.TYPE's name, boolean, is the signature type for a primitive boolean parameter.
		mbs.invoke(dbName, "setEnabled", new Object[] { Boolean.TRUE }, new String[] { Boolean.TYPE.getName() });
		// The connection succeeds only if enabling started the database on the chosen port; SA
		// with an empty password are the credentials used.
		DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + port, "SA", "").close();
		// Enabling is also stored in the kernlet's preferences.
		assertTrue(db.getBoolean("enabled", false));
	}

	/** What the kernlet install, list and uninstall commands do. */
	@Test(timeout = 60000)
	public void testKernletsAreInstalledInTheServersPreferences() throws Exception {
		assertEquals(Arrays.asList(new String[] { "EmbeddedDB", "ManagementKernlet" }), Arrays.asList(listKernlets()));

		Properties properties = new Properties();
		properties.setProperty("port", "9002");
		String[] signature = new String[] { String.class.getName(), String.class.getName(), Properties.class.getName(),
				Boolean.TYPE.getName() };
		// The arguments are the kernlet name, its class, its preference values (port 9002) and a
		// false flag.
		mbs.invoke(j2eeServer, "installKernlet", new Object[] { "SecondDB", HSQLDBKernlet.class.getName(), properties,
				Boolean.FALSE }, signature);
		assertEquals(Arrays.asList(new String[] { "EmbeddedDB", "ManagementKernlet", "SecondDB" }),
				Arrays.asList(listKernlets()));
		try {
			mbs.invoke(j2eeServer, "installKernlet", new Object[] { "SecondDB", HSQLDBKernlet.class.getName(),
					properties, Boolean.FALSE }, signature);
			fail("installed twice");
		}
		catch (RuntimeMBeanException expected) {
			// The MBean server wraps the operation's runtime exception, so the cause shows that a
			// second install under the same name is refused with IllegalArgumentException.
			assertTrue(expected.getCause() instanceof IllegalArgumentException);
		}

		// Uninstalling gives back the original list.
		mbs.invoke(j2eeServer, "uninstallKernlet", new Object[] { "SecondDB" }, new String[] { String.class.getName() });
		assertEquals(Arrays.asList(new String[] { "EmbeddedDB", "ManagementKernlet" }), Arrays.asList(listKernlets()));
	}
}
