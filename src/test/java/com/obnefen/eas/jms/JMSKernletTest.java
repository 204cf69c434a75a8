/*
 * Each test starts a JMS kernlet in a bean context that offers it services built here: naming kept
 * in the shared names map, management over a new MBean server, an object of class i under s, and a
 * proxy of a that does nothing. Clients reach the same map through MapContextFactory, and logins
 * go through a JAAS configuration whose only module is PasswordLogin. setUp also copies RMI-IIOP
 * system properties from the install folder's defaults and binds a per-test in-memory HSQLDB data
 * source. tearDown stops the kernlet and restores the login configuration and context factory.
 */
package com.obnefen.eas.jms;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.beans.beancontext.BeanContextServicesSupport;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.JMSSecurityException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.spi.LoginModule;

import com.obnefen.eas.api.comm.AbstractInvocation;
import com.obnefen.eas.api.comm.bFactory;
import com.obnefen.eas.api.container.NamingService;
import com.obnefen.eas.api.service.a;
import com.obnefen.eas.api.service.k;
import com.obnefen.eas.api.service.s;
import com.obnefen.eas.jmsswitch.JMSSwitchKernlet;
import com.obnefen.util.i;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.util.prefs.MemoryBasedObnefenPreferencesFactory;
import com.obnefen.eas.util.prefs.b;

import junit.framework.TestCase;

/**
 * The JMS kernlet, started as its container starts it, runs the provider on the server's
 * database; clients connect through the connection factories it binds, log in, and exchange
 * messages through queues and topics.
 */
public class JMSKernletTest extends TestCase {

	/**
	 * Shared by the kernlet's naming service and every client InitialContext, so a name the
	 * kernlet binds can be looked up by clients. setUp clears it, so each test starts with only
	 * the data source.
	 */
	static final Map names = Collections.synchronizedMap(new HashMap());

	BeanContextServicesSupport container;

	JMSKernlet kernlet;

	/**
	 * The JAAS configuration in force before setUp, or null if none could be read; tearDown puts
	 * it back.
	 */
	Configuration savedLogin;

	/**
	 * Earlier value of the context factory property; null means it was unset, and tearDown then
	 * removes it.
	 */
	String savedContextFactory;

	protected void setUp() throws Exception {
		// the server's RMI-IIOP settings, as it starts with them
		Properties config = new Properties();
		// Only keys starting with javax.rmi. or org.omg. are copied into the system properties,
		// where the RMI-IIOP and ORB classes read them.
		config.load(new FileInputStream(new File(System.getProperty("obnefen.install.dir"), "config/default.properties")));
		for (Iterator i = config.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (key.startsWith("javax.rmi.") || key.startsWith("org.omg."))
				System.setProperty(key, config.getProperty(key));
		}
		// Uses the temporary folder as the domain folder when the run gives none.
		if (System.getProperty("obnefen.domain.dir") == null)
			System.setProperty("obnefen.domain.dir", System.getProperty("java.io.tmpdir"));
		savedContextFactory = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MapContextFactory.class.getName());
		try {
			// getConfiguration throws SecurityException when no configuration can be loaded, and
			// savedLogin then stays null.
			savedLogin = Configuration.getConfiguration();
		}
		catch (SecurityException none) {
		}
		// The same entry is returned for every application name, so PasswordLogin is required
		// whatever login name the kernlet uses.
		Configuration.setConfiguration(new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry(PasswordLogin.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap()) };
			}

			public void refresh() {
			}
		});
		org.hsqldb.jdbc.JDBCDataSource ds = new org.hsqldb.jdbc.JDBCDataSource();
		// The test name in the in-memory database URL gives each test its own database, so
		// messages stored by one test do not reach the next.
		ds.setUrl("jdbc:hsqldb:mem:jms" + getName());
		ds.setUser("SA");
		ds.setPassword("");
		names.clear();
		names.put("jdbc/SystemDB", ds);

		container = new BeanContextServicesSupport();
		// Services returns the same object for every request; the naming proxy passes each call to
		// MapNaming over the names map.
		container.addService(NamingService.class, new Services(Proxy.newProxyInstance(NamingService.class.getClassLoader(),
				new Class[] { NamingService.class }, new MapNaming())));
		final MBeanServer mbeanServer = MBeanServerFactory.newMBeanServer();
		container.addService(J2EEManagementService.class, new Services(new J2EEManagementService() {
			public MBeanServer getMBeanServer() {
				return mbeanServer;
			}

			public String getDomainNamePart() {
				return "Obnefen";
			}

			public String getServerNamePart() {
				return "server1";
			}

			public boolean isRemoteMBeanServerAvailable() {
				return false;
			}
		}));
		container.addService(s.class, new Services(new i(2, "DefaultJMSThreadPool")));
		container.addService(a.class, new Services(Proxy.newProxyInstance(a.class.getClassLoader(), new Class[] { a.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
						// no transactions: every call is a no-op
						return m.getDeclaringClass() == Object.class ? m.invoke(this, args) : null;
					}
				})));
		// the default connection factory, as the domain manager configures it
		b prefs = (b) new MemoryBasedObnefenPreferencesFactory().systemRoot().node("JMS" + getName());
		// One connection factory of queue type, bound at jms/DefaultQueueConnectionFactory, with
		// the user and password that PasswordLogin accepts.
		b qcf = prefs.node("resource").node("connectionFactories").node("jms_DefaultQueueConnectionFactory");
		qcf.put("type", "javax.jms.QueueConnectionFactory");
		qcf.put("userName", "j2ee");
		qcf.put("password", "j2ee");
		qcf.put("jndiName", "jms/DefaultQueueConnectionFactory");

		// The kernlet is configured and added to the container, so it can find the container's
		// services, before init and start.
		kernlet = new JMSKernlet();
		kernlet.configure(prefs);
		container.add(kernlet);
		kernlet.init();
		kernlet.start();
	}

	protected void tearDown() throws Exception {
		try {
			kernlet.stop();
		}
		finally {
			// Running in finally restores the JVM-wide settings even when stop throws, so later
			// tests in the same JVM find the original login and naming setup.
			Configuration.setConfiguration(savedLogin);
			if (savedContextFactory == null)
				System.getProperties().remove(Context.INITIAL_CONTEXT_FACTORY);
			else
				System.setProperty(Context.INITIAL_CONTEXT_FACTORY, savedContextFactory);
		}
	}

	public void testQueueDeliversSentMessage() throws Exception {
		kernlet.createQueue("jms/Orders", "name=orders");
		Context ctx = new javax.naming.InitialContext();
		QueueConnectionFactory qcf = (QueueConnectionFactory) ctx.lookup("jms/DefaultQueueConnectionFactory");
		Queue queue = (Queue) ctx.lookup("jms/Orders");

		QueueConnection connection = qcf.createQueueConnection();
		QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		TextMessage sent = session.createTextMessage("order 1");
		sent.setIntProperty("quantity", 5);
		session.createSender(queue).send(sent);
		// A connection delivers nothing until it is started, so the message sent before this waits
		// in the queue.
		connection.start();
		// The selector quantity > 3 matches the int property 5; receive waits at most five seconds
		// and gives null on timeout.
		TextMessage got = (TextMessage) session.createReceiver(queue, "quantity > 3").receive(5000);
		assertNotNull("no message delivered", got);
		assertEquals("order 1", got.getText());
		assertEquals(DeliveryMode.PERSISTENT, got.getJMSDeliveryMode());
		// The message was sent with the default persistent mode; after it was received and
		// acknowledged automatically, the database holds no message for the queue.
		assertEquals(0, kernlet.provider.getDBManager().loadQueueMessages((JmsQueue) queue).size());
		connection.close();

		try {
			// With the wrong password the login fails, and the connection is refused with
			// JMSSecurityException.
			qcf.createQueueConnection("j2ee", "wrong");
			fail("wrong password accepted");
		}
		catch (JMSSecurityException expected) {
		}
	}

	public void testDurableSubscriptionKeepsMessagesWhileAway() throws Exception {
		// The property string gives a user, a password and a client id; a durable subscription
		// needs a client id on its connection.
		kernlet.createTopicConnectionFactory("jms/TCF", "user=j2ee;password=j2ee;clientId=reader");
		kernlet.createTopic("jms/News", null);
		Context ctx = new javax.naming.InitialContext();
		TopicConnectionFactory tcf = (TopicConnectionFactory) ctx.lookup("jms/TCF");
		Topic topic = (Topic) ctx.lookup("jms/News");

		TopicConnection connection = tcf.createTopicConnection();
		TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		connection.start();
		// Both subscribers share one session, and each gets its own copy of every message
		// published on the topic.
		TopicSubscriber durable = session.createDurableSubscriber(topic, "news");
		TopicSubscriber plain = session.createSubscriber(topic);
		TopicPublisher publisher = session.createPublisher(topic);
		publisher.publish(session.createTextMessage("first"));
		assertEquals("first", ((TextMessage) plain.receive(5000)).getText());
		assertEquals("first", ((TextMessage) durable.receive(5000)).getText());

		// Closing the durable subscriber does not end its subscription, so a message published
		// while it is closed is kept under the name news.
		durable.close();
		publisher.publish(session.createTextMessage("while away"));
		assertEquals("while away", ((TextMessage) plain.receive(5000)).getText());
		// A new durable subscriber with the same name on the same connection, and so the same
		// client id, resumes the subscription and gets the kept message.
		Message kept = session.createDurableSubscriber(topic, "news").receive(5000);
		assertNotNull("durable subscription lost the message", kept);
		assertEquals("while away", ((TextMessage) kept).getText());
		connection.close();
	}

	public void testSwitchDeliversQueueMessagesToMessageDrivenBean() throws Exception {
		JMSSwitchKernlet jmsSwitch = new JMSSwitchKernlet();
		container.add(jmsSwitch);
		// The switch is added to the same container and initialized, so it finds the kernlet's
		// services; the queue exists before the bean is registered on it.
		jmsSwitch.init();
		kernlet.createQueue("jms/Work", null);
		final List received = Collections.synchronizedList(new ArrayList());
		// Every selector is the method name, each invocation records its first argument, the
		// delivered message, and no call needs a transaction.
		bFactory bean = new bFactory() {
			public ClassLoader getClassLoader() {
				return getClass().getClassLoader();
			}

			public Object getSelector(Class interfaceClass, Method method) {
				return method.getName();
			}

			public com.obnefen.eas.api.comm.b createInvocationBlock(com.obnefen.eas.api.comm.d requestID, Object selector) {
				return new AbstractInvocation(requestID) {
					protected Object handleInvocation(Object instanceKey, Object[] args) {
						received.add(args[0]);
						return null;
					}

					protected a getComponentTransactionManager() {
						return null;
					}
				};
			}

			public boolean requiresTransaction(com.obnefen.eas.api.comm.d requestID, Object selector) {
				return false;
			}

			public com.obnefen.eas.api.comm.d preinvoke(com.obnefen.eas.api.comm.d requestID) {
				return requestID;
			}
		};
		Map activation = new HashMap();
		// The selector passes only messages whose kind is 'job'; of the three sent, numbers 0 and
		// 2 carry it.
		activation.put("messageSelector", "kind = 'job'");
		// The returned registration is what later stops delivery to the bean.
		k registration = jmsSwitch.registerMessageDrivenBean(null, bean, false, "jms/Work", "j2ee", "j2ee", activation);

		Context ctx = new javax.naming.InitialContext();
		QueueConnection connection = ((QueueConnectionFactory) ctx.lookup("jms/DefaultQueueConnectionFactory")).createQueueConnection();
		QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		QueueSender sender = session.createSender((Queue) ctx.lookup("jms/Work"));
		for (int n = 0; n < 3; n++) {
			TextMessage m = session.createTextMessage("job " + n);
			m.setStringProperty("kind", n == 1 ? "other" : "job");
			sender.send(m);
		}
		// Waits up to 50 times 100 ms, five seconds in all, for the two matching messages; the
		// registration is revoked before the count is checked, so no further message reaches the
		// bean.
		for (int wait = 0; wait < 50 && received.size() < 2; wait++)
			Thread.sleep(100);
		registration.revokeRegistration();
		connection.close();
		// each message runs in a server session of its own, in parallel
		assertEquals(2, received.size());
		// A set, because parallel delivery leaves the order of arrival open.
		HashSet texts = new HashSet();
		for (int n = 0; n < received.size(); n++)
			texts.add(((TextMessage) received.get(n)).getText());
		assertTrue(texts.contains("job 0") && texts.contains("job 2"));
	}

	/**
	 * Offers one service object to the kernlet's container.
	 */
	static class Services implements BeanContextServiceProvider {
		Object service;

		Services(Object service) {
			this.service = service;
		}

		/**
		 * The same object comes back whatever the requestor, class or selector.
		 */
		public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object selector) {
			return service;
		}

		public void releaseService(BeanContextServices bcs, Object requestor, Object service) {
		}

		public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass) {
			return null;
		}
	}

	/**
	 * The naming service the kernlet finds in its container, kept in a map.
	 */
	static class MapNaming implements InvocationHandler {
		/**
		 * Methods of Object run on the handler itself. bind and rebind both overwrite any earlier
		 * entry, and lookup turns the name into text before searching. A missing name throws
		 * NameNotFoundException, close is accepted, and any other method throws
		 * UnsupportedOperationException.
		 */
		public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
			if (m.getDeclaringClass() == Object.class)
				return m.invoke(this, args);
			String name = m.getName();
			if (name.equals("bind") || name.equals("rebind")) {
				names.put(args[0], args[1]);
				return null;
			}
			if (name.equals("unbind")) {
				names.remove(args[0]);
				return null;
			}
			if (name.equals("lookup")) {
				Object o = names.get(args[0].toString());
				if (o == null)
					throw new NameNotFoundException(args[0].toString());
				return o;
			}
			if (name.equals("close"))
				return null;
			throw new UnsupportedOperationException(name);
		}
	}

	/**
	 * Clients' InitialContext over the same map.
	 */
	public static class MapContextFactory implements InitialContextFactory {
		/**
		 * Each InitialContext gets a new MapNaming proxy, and the environment is ignored; all of
		 * them share the static names map, so clients see what the kernlet bound.
		 */
		public Context getInitialContext(Hashtable env) {
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
					new MapNaming());
		}
	}

	/**
	 * The server's login: j2ee/j2ee only.
	 */
	public static class PasswordLogin implements LoginModule {
		CallbackHandler handler;

		public void initialize(Subject subject, CallbackHandler handler, Map sharedState, Map options) {
			this.handler = handler;
		}

		/**
		 * Asks the callback handler for name and password in one call. A failure in the handler
		 * becomes FailedLoginException, and so does any user or password other than the accepted
		 * pair.
		 */
		public boolean login() throws FailedLoginException {
			NameCallback name = new NameCallback("user");
			PasswordCallback password = new PasswordCallback("password", false);
			try {
				handler.handle(new Callback[] { name, password });
			}
			catch (Exception e) {
				throw new FailedLoginException(e.toString());
			}
			if (!"j2ee".equals(name.getName()) || !"j2ee".equals(new String(password.getPassword())))
				throw new FailedLoginException("wrong user or password");
			return true;
		}

		/**
		 * commit adds no principals to the subject; commit, abort and logout all just report
		 * success.
		 */
		public boolean commit() {
			return true;
		}

		public boolean abort() {
			return true;
		}

		public boolean logout() {
			return true;
		}
	}
}
