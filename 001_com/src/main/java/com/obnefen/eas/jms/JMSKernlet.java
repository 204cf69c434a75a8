/*
 * JMSKernlet runs the JMS provider as a server kernlet and offers management operations that
 * create or remove topics, queues and connection factories by binding them in the naming service.
 * doStart builds a JMSProviderImpl and sets up the management resource. It then initializes the
 * database, boots the subscription manager, and exports the provider remotely and binds it under
 * its JNDI name. doStop unbinds, unexports and unregisters the management objects. The create
 * operations take an option string of semicolon-separated key=value pairs read by parseOptions,
 * and destination managed objects are kept in a map by configuration name.
 */
package com.obnefen.eas.jms;

import com.obnefen.eas.api.container.NamingService;
import com.obnefen.eas.api.management.servermodel.Util;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.jms.management.JMSDestinationMO;
import com.obnefen.eas.jms.management.JMSKernletMBean;
import com.obnefen.eas.jms.management.JMSResourceMO;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.kernlet.KernletConfigurationException;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.jms.JMSException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.transaction.TransactionManager;

import org.apache.log4j.Category;

/**
 * This Kernlet is the JMS Kernlet.
 */

public class JMSKernlet extends AbstractEASKernlet implements
		JMSKernletMBean {
	// the real provider of JMS
	JMSProviderImpl provider;

	/**
	 * Stays null if building it in managementInit throws, and is set again on every doStart.
	 */
	ManagementHelper managementHelper; // may be uninitialized

	/**
	 * Mapping between destination names and their managed destination
	 * objects.
	 */
	Map destinationMOMap = new HashMap();

	public JMSKernlet() {
		setRunLevel(7);
		setName("JMS Provider");
	}

	protected void doInit() throws KernletInitException {
	}

	/**
	 * This should never fail - but should log exceptions, and should
	 * certainly not be fatal.
	 */
	void managementInit(JMSProviderImpl provider) throws Exception {
		// The two steps have separate try blocks, so a failure building the helper is only logged
		// and loading the resource is still attempted; neither block lets an exception escape.
		try {
			log.debug("managementInit - provider=" + provider);

			J2EEManagementService managementService = getJ2EEManagementService();
			managementHelper = new ManagementHelper(
					managementService.getMBeanServer(),
					managementService.getServerNamePart());
		}
		catch (Exception e) {
			log.warn("JMS module failed to initialize its management aspect", e);
		}

		try {
			// The resource is configured from the "resource" child node of this kernlet's
			// preferences.
			managementHelper.loadJmsResource(provider,
					preferences.node("resource"));
		}
		catch (Exception e) {
			log.error("cannot boot JMS", e);
		}
	}

	/**
	 * Start is responsible for booting up the JMS provider in an orderly
	 * fashion. But if any portion of that boot function fails it emits an
	 * error.
	 */

	protected void doStart() throws KernletStartException {
		// The superclass start runs first, and a new provider replaces any earlier one on each
		// start.
		super.doStart();
		provider = new JMSProviderImpl(this);

		try {
			// Management setup runs before the database and subscription manager, so the resource
			// managed object exists while the provider boots.
			managementInit(provider);

			/**
			 * The database is initialized before the subscription manager
			 * is booted, and the provider is exported and bound in the
			 * naming service last.
			 */
			provider.initDatabase();
			provider.getSubscriptionManager().boot();

			PortableRemoteObject.exportObject(provider);
			getNamingService().bind(provider.getJndiName(), provider);

		}
		catch (javax.jms.JMSException e) {
			// unwrap the linked exception (if available)
			Exception ex = e.getLinkedException();
			// When the JMSException wraps another exception, the inner one is logged instead. This
			// failure is not rethrown, so start returns normally with the provider neither
			// exported nor bound.
			if (ex == null)
				ex = e;
			log.error("cannot boot JMS", ex);

		}
		catch (Exception e) {
			log.error("cannot boot JMS", e);
			// Any other failure is wrapped so the kernlet start itself fails.
			throw new KernletStartException(this, e, "cannot start JMS");
		}
	}


	protected void doStop() throws KernletStopException {
		try {
			// Steps run in reverse of doStart; the first one that throws skips the rest and is
			// wrapped in a KernletStopException.
			getNamingService().unbind(provider.getJndiName());
			PortableRemoteObject.unexportObject(provider);
			managementHelper.unregisterManagedObjects();
		}
		catch (Exception e) {
			throw new KernletStopException(this, e, "cannot stop JMS");
		}
	}

	public NamingService getNamingService() {
		return super.getNamingService();
	}

	protected TransactionManager getTransactionManager() {
		return super.getTransactionManager();
	}

	/**
	 * Splits at each ';' and then at the first '=' of each token, so "name=orders;password=a=b"
	 * gives name "orders" and password "a=b". Null or empty input gives empty Properties, empty
	 * tokens between ";;" are skipped, and a token with no '=' throws a RuntimeException.
	 */
	private Properties parseOptions(String str) {
		Properties props = new Properties();
		if (str == null)
			return props;

		StringTokenizer tok = new StringTokenizer(str, ";");
		while (tok.hasMoreTokens()) {
			String option = tok.nextToken();
			int eq = option.indexOf('=');
			if (eq == -1)
				throw new RuntimeException("illegal property " + option);

			props.put(option.substring(0, eq), option.substring(eq + 1));
		}

		return props;
	}

	// class level logger
	static Category log = Category
			.getInstance(JMSKernlet.class.getName());

	// counter for generated topic names
	int topicID = 0;

	/**
	 * Synchronized so concurrent callers get distinct names, "auto/0", "auto/1" and so on,
	 * counting from zero for each kernlet instance.
	 */
	synchronized String createTopicName() {
		return "auto/" + (topicID++);
	}

	/**
	 * Creates a new topic and binds it in the naming service.
	 */
	public void createTopic(String name, String userSpec) throws Exception {
		try {
			Properties opts = parseOptions(userSpec);
			// The "name" option sets the destination's own name while the JNDI binding keeps the
			// name argument: createTopic("jms/t", "name=orders") binds topic "orders" at "jms/t".
			String topicName = opts.getProperty("name");
			if (topicName == null)
				topicName = name;
			if (log.isDebugEnabled())
				log.debug("createTopic: " + name + "=" + topicName);

			JmsTopic topic = new JmsTopic(topicName);

			getNamingService().bind(name, topic);

		}
		catch (NameAlreadyBoundException e) {
			// A duplicate JNDI name is logged and swallowed, so the caller sees success.
			log.error("already bound", e);
		}
		catch (Exception e) {
			log.error("exception in createTopic: " + e);
			throw e;
		}
	}

	/**
	 * Creates a new queue and binds it in the naming service.
	 */
	public void createQueue(String name, String userSpec) throws Exception {
		try {
			Properties opts = parseOptions(userSpec);
			String queueName = opts.getProperty("name");
			if (queueName == null)
				queueName = name;
			if (log.isDebugEnabled())
				log.debug("createQueue: " + name + "=" + queueName);

			// Any exception from the queue constructor falls to the general catch below, where it
			// is logged and rethrown.
			JmsQueue queue = new JmsQueue(queueName);

			getNamingService().bind(name, queue);

		}
		catch (NameAlreadyBoundException e) {
			log.error("already bound", e);
		}
		catch (Exception e) {
			log.error("exception in createQueue: " + e);
			throw e;
		}
	}

	/**
	 * Removes a Destination from the system: the destination is removed
	 * from the provider and its entry in the naming service is unbound.
	 * 
	 * @param name
	 *            the JNDI name of the destination
	 * @exception NamingException
	 *                thrown if the name is not bound to an object
	 */

	public void removeDestination(String name) throws NamingException,
			JMSException {
		log.debug("INVOKE removeDestination " + name);

		try {
			// A NamingException from the lookup propagates before anything is unbound. A
			// RuntimeException, such as a failed cast or an error from the provider, is only
			// logged, and the name is still unbound.
			JmsDestination dest = (JmsDestination) (getNamingService()
					.lookup(name));
			provider.removeDestination(dest);
		}
		catch (RuntimeException e) {
			log.error("removing destination", e);
		}
		getNamingService().unbind(name);
		log.debug("NORMAL");
	}

	public void createTopicConnectionFactory(String name, String userSpec)
			throws Exception {
		if (log.isDebugEnabled())
			log.debug("JMS:: createTopicConnectionFactory " + name);

		try {
			Properties opts = parseOptions(userSpec);
			// Defaults apply per key: with an empty spec the factory points at this kernlet's
			// provider JNDI name with user and password "j2ee" and a null client ID.
			String module = opts.getProperty("provider", provider.getJndiName());
			String user = opts.getProperty("user", "j2ee");
			String pass = opts.getProperty("password", "j2ee");
			String clientID = opts.getProperty("clientId");

			log.debug("createTopicConnectionFactory");
			log.debug(" user     =" + user);
			// Only a mask is logged, never the password itself.
			log.debug(" pass     =" + (pass == null ? null : "****"));
			log.debug(" clientID =" + clientID);

			TopicConnectionFactoryImpl factory = new TopicConnectionFactoryImpl(
					module, user, pass);
			factory.setPublicName(name);
			factory.setClientID(clientID);

			getNamingService().bind(name, factory);

		}
		catch (NameAlreadyBoundException e) {
			log.error("already bound", e);
			// Returning here skips the success message below.
			return;
		}
		catch (Exception e) {
			log.error("exception in createTopicConnectionFactory: " + e);
			throw e;
		}

		log.debug("successful bind " + name);
	}

	public void createQueueConnectionFactory(String name, String userSpec)
			throws Exception {
		if (log.isDebugEnabled())
			log.debug("JMS:: createQueueConnectionFactory " + name);

		try {
			Properties opts = parseOptions(userSpec);
			String module = opts.getProperty("provider", provider.getJndiName());
			String user = opts.getProperty("user", "j2ee");
			String pass = opts.getProperty("password", "j2ee");
			String clientID = opts.getProperty("clientId");

			log.debug("createQueueConnectionFactory");
			log.debug(" user     =" + user);
			log.debug(" pass     =" + (pass == null ? null : "****"));
			log.debug(" clientID =" + clientID);

			QueueConnectionFactoryImpl factory = new QueueConnectionFactoryImpl(
					module, user, pass);
			factory.setPublicName(name);
			factory.setClientID(clientID);

			getNamingService().bind(name, factory);

		}
		catch (NameAlreadyBoundException e) {
			log.error("already bound", e);
			return;
		}
		catch (Exception e) {
			log.error("exception in createQueueConnectionFactory: " + e);
			throw e;
		}

		log.debug("successful bind " + name);
	}

	public void removeConnectionFactory(String name) throws Exception {
		if (log.isDebugEnabled())
			log.debug("unbind connection factory: " + name);
		// Only the naming entry is removed; the provider holds no record of factories here.
		getNamingService().unbind(name);
	}

	/**
	 * Initialize the database.
	 */

	public void initializeDatabase() throws Exception {
		// Needs the provider created by doStart; before the first start the field is null.
		provider.initDatabase();
	}

	protected void doConfigure() throws KernletConfigurationException {
	}

	/**
	 * Holds the MBean server and server name part for registering the JMS resource managed object.
	 * loadJmsResource must run before unregisterManagedObjects, because it is what sets
	 * jmsResourceMo.
	 */
	class ManagementHelper {
		MBeanServer mbeanServer;

		String serverName;

		JMSResourceMO jmsResourceMo;

		ManagementHelper(MBeanServer mbeanServer, String serverName) {
			this.mbeanServer = mbeanServer;
			this.serverName = serverName;
		}

		protected void loadJmsResource(JMSProviderImpl provider,
				com.obnefen.eas.util.prefs.b prefs) throws Exception {
			log.debug("loadJmsResource - provider=" + provider);

			// The object name is derived from the fixed resource name "JMS" and the server name
			// part taken from the management service.
			ObjectName jmsResourceName = new ObjectName(Util
					.createJMSResourceName("JMS", serverName, null));
			jmsResourceMo = new JMSResourceMO(mbeanServer, jmsResourceName,
					JMSKernlet.this, provider);
			jmsResourceMo.configure(prefs);
		}

		protected void unregisterManagedObjects() throws Exception {
			jmsResourceMo.unregister();
		}
	}

	public void setDestinationMO(String configName, JMSDestinationMO mo) {
		// A later call with the same configuration name replaces the earlier managed object.
		destinationMOMap.put(configName, mo);
	}

	public JMSDestinationMO getDestinationMO(String configName) {
		return (JMSDestinationMO) destinationMOMap.get(configName);
	}
}
