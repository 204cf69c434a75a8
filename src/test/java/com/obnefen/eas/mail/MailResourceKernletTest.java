/*
 * Runs MailResourceKernlet inside a BeanContextServicesSupport container that offers two services.
 * One is a NamingService proxy that records rebind and unbind calls in the names map; the other is
 * a J2EEManagementService handing out a fresh MBean server. setUp stores one mail configuration,
 * Support, under a fresh preferences node, then configures, adds, initialises and starts the
 * kernlet, and tearDown stops it. The tests turn bound objects back into JavaMail Sessions to
 * check their properties, and drive the kernlet's managed objects through the MBean server,
 * checking both the bindings and the preferences.
 */
package com.obnefen.eas.mail;

import com.obnefen.eas.api.container.NamingService;
import com.obnefen.eas.api.management.servermodel.Util;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.util.prefs.MemoryBasedObnefenPreferencesFactory;
import com.obnefen.eas.util.prefs.b;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.beans.beancontext.BeanContextServicesSupport;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.mail.Session;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.Referenceable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Mail kernlet binds a JavaMail session for each mail configuration of
 * the server, and the mail commands create, change and remove configurations
 * through its managed objects.
 */
public class MailResourceKernletTest {

	/** What the naming service holds, by name. */
	final Map names = new HashMap();

	/**
	 * Created in each setUp and returned by the management service, so managed objects registered
	 * in an earlier test are not present.
	 */
	MBeanServer mbeanServer;

	/**
	 * The kernlet's configuration node, read by the tests to check what the commands stored.
	 */
	b prefs;

	MailResourceKernlet kernlet;

	@BeforeClass
	public static void setUpServer() {
		System.setProperty("obnefen.local.host", "127.0.0.1");
		// managed objects are exported over the server's ORB; the commands call setters as operations
		System.setProperty("org.omg.CORBA.ORBClass", "dk.allavan.corba.core.ORB");
		System.setProperty("org.omg.CORBA.ORBSingletonClass", "dk.allavan.corba.core.SingletonORB");
		System.setProperty("javax.rmi.CORBA.UtilClass", "com.obnefen.rmi.impl.UtilImpl");
		System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "com.obnefen.rmi.impl.PortableRemoteObjectImpl");
		System.setProperty("javax.rmi.CORBA.StubClass", "com.obnefen.rmi.impl.StubImpl");
		System.setProperty("jmx.invoke.getters", "true");
	}

	/**
	 * A service provider that returns the same object for every request, ignores release and
	 * offers no selectors.
	 */
	static class Services implements BeanContextServiceProvider {
		Object service;

		Services(Object service) {
			this.service = service;
		}

		public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object selector) {
			return service;
		}

		public void releaseService(BeanContextServices bcs, Object requestor, Object service) {
		}

		public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass) {
			return new ArrayList().iterator();
		}
	}

	@Before
	public void setUp() throws Exception {
		BeanContextServicesSupport container = new BeanContextServicesSupport();
		container.addService(NamingService.class, new Services(Proxy.newProxyInstance(NamingService.class.getClassLoader(),
				new Class[] { NamingService.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
						// equals, hashCode and toString on the proxy run on the handler itself, so
						// the proxy can be compared, hashed or printed.
						if (m.getDeclaringClass() == Object.class)
							return m.invoke(this, args);
						// Only rebind and unbind change the map; every other NamingService call
						// returns null.
						if (m.getName().equals("rebind"))
							names.put(args[0], args[1]);
						else if (m.getName().equals("unbind"))
							names.remove(args[0]);
						return null;
					}
				})));
		mbeanServer = MBeanServerFactory.newMBeanServer();
		container.addService(J2EEManagementService.class, new Services(new J2EEManagementService() {
			public MBeanServer getMBeanServer() {
				return mbeanServer;
			}

			public String getDomainNamePart() {
				return "Obnefen";
			}

			// server1 matches the server name the tests pass to Util.createMailResourceName and
			// Util.createMailConfName.
			public String getServerNamePart() {
				return "server1";
			}

			public boolean isRemoteMBeanServerAvailable() {
				return false;
			}
		}));

		// A node named from System.nanoTime gives each test an empty configuration.
		prefs = (b) new MemoryBasedObnefenPreferencesFactory().systemRoot().node("Mail" + System.nanoTime());
		b support = prefs.node("mailConfs").node("Support");
		support.put("jndiName", "mail/Support");
		support.put("mailFrom", "support@example.org");
		support.put("mailUser", "support");
		support.put("mailHost", "smtp.example.org");

		// The kernlet is configured, then joined to the container that holds the two services,
		// then initialised and started.
		kernlet = new MailResourceKernlet();
		kernlet.configure(prefs);
		container.add(kernlet);
		kernlet.init();
		kernlet.start();
	}

	@After
	public void tearDown() throws Exception {
		kernlet.stop();
	}

	/** The session an application gets when it looks the name up. */
	private Session lookup(String name) throws Exception {
		// The bound object is a Referenceable whose Reference MailSession.getObjectInstance turns
		// into a Session, with no name, context or environment given.
		Referenceable bound = (Referenceable) names.get(name);
		return (Session) new MailSession().getObjectInstance(bound.getReference(), null, null, null);
	}

	@Test
	public void testConfiguredSessionIsBound() throws Exception {
		Session session = lookup("mail/Support");
		// The stored mailHost, mailFrom and mailUser come back as mail.smtp.host, mail.from and
		// mail.user.
		assertEquals("smtp.example.org", session.getProperty("mail.smtp.host"));
		assertEquals("support@example.org", session.getProperty("mail.from"));
		assertEquals("support", session.getProperty("mail.user"));
	}

	@Test
	public void testMailCommandsCreateChangeAndRemoveAConfiguration() throws Exception {
		ObjectName resource = new ObjectName(Util.createMailResourceName("MailResources", "server1", null));
		String s = String.class.getName();
		// Six strings: the configuration name Orders, an empty string, the JNDI name, the sender,
		// the user and the host.
		mbeanServer.invoke(resource, "createMailConf", new Object[] { "Orders", "", "mail/Orders", "orders@example.org",
				"orders", "mail.example.org" }, new String[] { s, s, s, s, s, s });
		assertEquals("mail.example.org", lookup("mail/Orders").getProperty("mail.smtp.host"));

		ObjectName conf = new ObjectName(Util.createMailConfName("Orders", "MailResources", "server1", null));
		// The setter is invoked as an operation, and the change must reach both the binding and
		// the stored preferences.
		mbeanServer.invoke(conf, "setMailHost", new Object[] { "relay.example.org" }, new String[] { s });
		assertEquals("relay.example.org", lookup("mail/Orders").getProperty("mail.smtp.host"));
		assertEquals("relay.example.org", prefs.node("mailConfs").node("Orders").get("mailHost", null));

		// Removing Orders unbinds it and deletes its preferences node but leaves Support bound.
		mbeanServer.invoke(conf, "remove", new Object[0], new String[0]);
		assertFalse(names.containsKey("mail/Orders"));
		assertFalse(prefs.node("mailConfs").nodeExists("Orders"));
		assertTrue(names.containsKey("mail/Support"));
	}
}
