package com.obnefen.eas.jms;

import com.obnefen.eas.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.naming.NamingException;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * A simple configuration file parser for the JMS provider. It reads the
 * jms-config file and binds the configured topics, queues and connection
 * factories in the naming service.
 */
public class Jb {
	static Category log = Category.getInstance(Jb.class
			.getName());

	/**
	 * Null lets SAXBuilder choose its default parser.
	 */
	final static String DEFAULT_SAX_DRIVER_CLASS = null;

	String xmlFilename;

	SAXBuilder builder;

	Map topics = new HashMap();

	Map queues = new HashMap();

	String systemDefaultUser = null;

	String systemDefaultPassword = null;

	JMSProviderImpl provider;

	/**
	 * construct a new jms-config file parser.
	 */
	Jb(JMSProviderImpl provider) {
		this.provider = provider;
	}

	public void init(String xmlFilename) {
		init(xmlFilename, DEFAULT_SAX_DRIVER_CLASS);
	}

	/**
	 * Validation is on, so the document must match its DTD. The resolver serves the DTD from a
	 * local file instead of fetching it from its system id.
	 */
	public void init(String xmlFilename, String saxDriverClass) {
		this.xmlFilename = xmlFilename;

		// if saxDriverClass is null, the builder uses defaults
		builder = new SAXBuilder(saxDriverClass);

		// set validation true
		builder.setValidation(true);

		// the jms-config DTD is loaded from a local file
		builder.setEntityResolver(new DtdEntityResolver());
	}

	public class DtdEntityResolver implements EntityResolver {

		/**
		 * Resolve a SYSTEM identifier in the context of a given PUBLIC
		 * identifier.
		 * 
		 * @param publicId
		 *            the PUBLIC identifier
		 * @param systemId
		 *            the SYSTEM identifier
		 * @exception java.io.IOException
		 *                if the local DTD file cannot be opened
		 */
		public InputSource resolveEntity(String publicId, String systemId)
				throws IOException {
			// Only this exact system id is mapped to the local file. Returning null leaves every
			// other id to the parser's default resolution.
			if (systemId.equals("http://www.obnefen.com/dtds/eas/jms-config.dtd")) {
				File f = Util.getFile("OBNEFEN_JMSCONFIG_1_0_DTD");
				return new InputSource(new BufferedReader(new FileReader(f)));
			}
			return null;
		}
	}

	/**
	 * parse the configuration file and apply it to the provider.
	 */
	public void parse() throws Exception {
		// Order matters here. The JNDI name and the default user and password are set before the
		// factories that read them. Topics and queues are registered before the security
		// constraints that look them up in the maps.
		Document doc = builder.build(new File(xmlFilename));
		Element root = doc.getRootElement();

		Element e = null;

		String jndiName = root.getChildTextTrim("jndi-name");
		provider.setJndiName(jndiName);

		systemDefaultUser = root.getChildTextTrim("default-user");
		systemDefaultPassword = root.getChildTextTrim("default-password");

		// The datasource element must be present, because handleDataSource reads it without a null
		// check.
		handleDataSource(root.getChild("datasource"));

		e = root.getChild("authorization-realm");
		if (e != null) {
			String realm = e.getTextTrim();
			provider.setAuthorizationRealm(realm);
		}

		Iterator iterator = null;
		iterator = root.getChildren("topic").iterator();
		while (iterator.hasNext())
			handleTopic((Element) iterator.next());

		iterator = root.getChildren("queue").iterator();
		while (iterator.hasNext())
			handleQueue((Element) iterator.next());

		iterator = root.getChildren("topic-connection-factory").iterator();
		while (iterator.hasNext())
			handleTopicFactory((Element) iterator.next());

		iterator = root.getChildren("queue-connection-factory").iterator();
		while (iterator.hasNext())
			handleQueueFactory((Element) iterator.next());

		iterator = root.getChildren("security-constraint").iterator();
		while (iterator.hasNext())
			handleSecurityConstraint((Element) iterator.next());
	}

	/**
	 * Handles the datasource element.
	 */
	void handleDataSource(Element datasource) {
		String jndiName = datasource.getChildTextTrim("jndi-name");
		provider.setDataSourceName(jndiName);

		// username
		if (datasource.getChild("jdbc-username") != null) {
			String user = datasource.getChildTextTrim("jdbc-username");
			String password = datasource.getChildTextTrim("jdbc-password");
			provider.setDataSourceUser(user);
			provider.setDataSourcePassword(password);
		}
	}

	/**
	 * Handles a topic element.
	 */
	void handleTopic(Element topicEl) throws NamingException {
		String name = topicEl.getChildTextTrim("jndi-name");
		String topicName = topicEl.getChildTextTrim("topic-name");

		JmsTopic topic = new JmsTopic(topicName);
		// The map is keyed by destination name, not by JNDI name. A duplicate replaces the earlier
		// entry.
		topics.put(topicName, topic);
		log.debug("binding " + name + " -> " + topic);
		provider.getNamingService().bind(name, topic);
	}

	/**
	 * Handles a queue element.
	 */
	void handleQueue(Element queueEl) throws NamingException {
		String name = queueEl.getChildTextTrim("jndi-name");
		String queueName = queueEl.getChildTextTrim("queue-name");

		JmsQueue queue;
		try {
			queue = new JmsQueue(queueName);
		}
		catch (JMSException ex) {
			log.error("cannot create queue", ex);
			// A queue that fails to be created is neither bound nor mapped, so constraints that
			// name it are later logged as unknown.
			return;
		}
		queues.put(queueName, queue);
		log.debug("binding " + name + " -> " + queue);
		provider.getNamingService().bind(name, queue);
	}

	/**
	 * Handles a topic-connection-factory element.
	 */
	void handleTopicFactory(Element el) throws NamingException {
		String name = el.getChildTextTrim("jndi-name");
		String user = el.getChildTextTrim("default-user");
		String pass = el.getChildTextTrim("default-password");
		String client = el.getChildTextTrim("client-id");

		/**
		 * If the user/pass values are not set, we default to the system
		 * defaults...
		 */
		if (user == null)
			user = systemDefaultUser;
		if (pass == null)
			pass = systemDefaultPassword;

		TopicConnectionFactoryImpl f = new TopicConnectionFactoryImpl(
				provider.getJndiName(), user, pass);
		f.setPublicName(name);
		f.setClientID(client);

		provider.getNamingService().bind(name, f);
	}

	/**
	 * Handles a queue-connection-factory element.
	 */
	void handleQueueFactory(Element el) throws NamingException {
		String name = el.getChildTextTrim("jndi-name");
		String user = el.getChildTextTrim("default-user");
		String pass = el.getChildTextTrim("default-password");
		String client = el.getChildTextTrim("client-id");

		/**
		 * If the user/pass values are not set, we default to the system
		 * defaults...
		 */
		if (user == null)
			user = systemDefaultUser;
		if (pass == null)
			pass = systemDefaultPassword;

		QueueConnectionFactoryImpl f = new QueueConnectionFactoryImpl(
				provider.getJndiName(), user, pass);
		f.setPublicName(name);
		f.setClientID(client);

		provider.getNamingService().bind(name, f);
	}

	/**
	 * Handles a security-constraint element.
	 */
	void handleSecurityConstraint(Element el) {
		String realm = el.getChildTextTrim("authorization-realm");

		// find the roles
		Element ac = el.getChild("auth-constraint");
		// auth-constraint and operation-collection must both be present.
		List rns = ac.getChildren("role-name");
		ArrayList roles = new ArrayList();
		for (int i = 0; i < rns.size(); i++)
			roles.add(((Element) rns.get(i)).getTextTrim());

		List es = el.getChild("operation-collection").getChildren("operation");
		for (int i = 0; i < es.size(); ++i) {
			Element operation = (Element) es.get(i);
			String action = operation.getChildTextTrim("action");
			String queueName = operation.getChildTextTrim("queue-name");

			// discover destination
			JmsDestination dest = null;
			// The presence of queue-name selects a queue; otherwise topic-name is used.
			if (queueName != null) { // is a QUEUE
				dest = (JmsQueue) queues.get(queueName);
			}
			else {
				String topicName = operation
						.getChildTextTrim("topic-name");
				dest = (JmsTopic) topics.get(topicName);
			}

			// An unknown destination is logged and skipped, and the remaining operations are still
			// processed.
			if (dest == null)
				log
						.error("security constraint refers to unknown Destination: \""
								+ (queueName != null ? queueName : operation
										.getChildTextTrim("topic-name"))
								+ "\"");
			else
				provider.addSecurityConstraint(dest, action, realm, roles);
		}
	}

	/**
	 * Main program for command line use.
	 */

	public static void main(String[] args) throws Exception {
		System.setProperty("obnefen.install.dir",
				"/home/jdoe/projects/devel/easnt/install");
		System.setProperty("obnefen.server.dir",
				"/home/jdoe/projects/devel/easnt/examples/server");

		Jb p = new Jb(null);
		// args[0] is the path of the configuration file.
		p.init(args[0]);
		p.parse();
	}
}
