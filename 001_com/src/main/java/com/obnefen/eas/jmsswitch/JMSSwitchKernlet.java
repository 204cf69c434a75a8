/*
 * Connects message-driven beans to JMS destinations. On start it registers with the system
 * container as inbound messaging provider, and getService hands it out for JMS MessageListener
 * requests. registerMessageDrivenBean looks up the destination and its connection factory, opens a
 * connection, builds a server session pool and a connection consumer over it, starts the
 * connection and records a Registration. On stop it releases itself from the container and then
 * revokes every registration still live; the registrations list is shared with Registration and is
 * guarded by locking on it.
 */
package com.obnefen.eas.jmsswitch;

import com.obnefen.eas.api.comm.bFactory;
import com.obnefen.eas.api.container.SystemContainer;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;

/**
 * The JMS switch of a system container: the inbound messaging provider that connects
 * message-driven beans listening on javax.jms.MessageListener to their destinations. Each bean gets
 * a connection, a pool of server sessions and a connection consumer; deliveries run on the JMS
 * thread pool.
 * <p>
 * Activation parameters: destinationType, messageSelector, subscriptionDurability ("Durable"),
 * subscriptionName, connectionFactoryJndiName and maxMessages.
 */
public class JMSSwitchKernlet extends AbstractEASKernlet implements BeanContextServiceProvider,
		com.obnefen.eas.api.service.j
{
	private static final org.apache.log4j.Category log = org.apache.log4j.Category.getInstance(JMSSwitchKernlet.class);

	/**
	 * Used when connectionFactoryJndiName is absent, one for topics and one for queues.
	 */
	static final String DEFAULT_QUEUE_CONNECTION_FACTORY = "jms/DefaultQueueConnectionFactory";
	static final String DEFAULT_TOPIC_CONNECTION_FACTORY = "jms/DefaultTopicConnectionFactory";
	static final String MESSAGE_LISTENER = "javax.jms.MessageListener";

	/**
	 * The live registrations, revoked on stop.
	 */
	List registrations = new ArrayList();

	/**
	 * Fetched on first use by getComponentTransactionManager and kept after that.
	 */
	protected com.obnefen.eas.api.service.a componentTransactionManager;

	public JMSSwitchKernlet()
	{
		setName("JMS Switch");
	}

	protected void doStart() throws KernletStartException
	{
		super.doStart();
		((SystemContainer) getBeanContext()).registerInboundMessagingProvider(this);
	}

	protected void doStop() throws KernletStopException
	{
		((SystemContainer) getBeanContext()).releaseInboundMessagingProvider(this);
		// Copies the list under the lock and revokes outside it, because revokeRegistration
		// removes itself from the same list and closes the consumer and pool.
		Registration[] all;
		synchronized (registrations)
		{
			all = new Registration[registrations.size()];
			registrations.toArray(all);
		}
		for (int i = 0; i < all.length; i++)
		{
			all[i].revokeRegistration();
		}
		super.doStop();
	}

	/**
	 * Looked up when the first bean registers, since the container provides it after this kernlet
	 * has started.
	 */
	protected synchronized com.obnefen.eas.api.service.a getComponentTransactionManager() throws JMSException
	{
		// While the manager is not found, each call asks again, and a failed lookup ends in the
		// JMSException below.
		if (componentTransactionManager == null)
		{
			try
			{
				BeanContextServices services = (BeanContextServices) getBeanContext();
				// This kernlet is passed as child, requestor and revoked-service listener.
				componentTransactionManager = (com.obnefen.eas.api.service.a) services.getService(this, this,
								com.obnefen.eas.api.service.a.class, null, this);
			}
			catch (TooManyListenersException ex)
			{
				log.error("Unable to locate ComponentTransactionManager", ex);
			}
			if (componentTransactionManager == null)
			{
				throw new JMSException("no component transaction manager");
			}
		}
		return componentTransactionManager;
	}

	// --- BeanContextServiceProvider

	/**
	 * Serves the messaging provider service when the request names no provider or the JMS
	 * provider, and no messaging type or javax.jms.MessageListener.
	 */
	public Object getService(BeanContextServices services, Object requestor, Class serviceClass, Object serviceSelector)
	{
		// Any service class other than the messaging provider service gets null.
		if (serviceClass != com.obnefen.eas.api.service.j.class)
		{
			return null;
		}
		if (serviceSelector instanceof Object[])
		{
			Object[] sel = (Object[]) serviceSelector;
			// The selector array is read as {provider, messaging type}; entries missing from a
			// short array count as null. For example, {"jms", MessageListener.class} is served,
			// while {"JMS", "javax.jms.Message"} gets null.
			Object provider = sel.length > 0 ? sel[0] : null;
			Object type = sel.length > 1 ? sel[1] : null;
			// A null or empty provider is accepted, and "JMS" is matched in any case.
			if (provider != null && !"".equals(provider) && !"JMS".equalsIgnoreCase(provider.toString()))
			{
				return null;
			}
			if (type instanceof Class)
			{
				// A Class is changed to its name, so the type may be given either as a class or as
				// a string.
				type = ((Class) type).getName();
			}
			if (type != null && !MESSAGE_LISTENER.equals(type))
			{
				return null;
			}
		}
		else if (serviceSelector != null)
		{
			// A selector that is neither null nor an array is not served.
			return null;
		}
		return this;
	}

	public Iterator getCurrentServiceSelectors(BeanContextServices services, Class serviceClass)
	{
		// No selectors are advertised, although getService accepts the selectors it checks for.
		return Collections.EMPTY_LIST.iterator();
	}

	public void releaseService(BeanContextServices services, Object requestor, Object service)
	{
	}

	// --- j implementation

	public com.obnefen.eas.api.service.k registerMessageDrivenBean(com.obnefen.eas.api.comm.d messageService,
					bFactory mdbFactory, boolean useTransaction, String destinationName, String user,
					String password, Map activationParameters) throws Exception
	{
		// A null parameter map becomes an empty one, so every param call below returns its
		// default.
		Map params = activationParameters == null ? Collections.EMPTY_MAP : activationParameters;
		Object found = getNamingService().lookup(destinationName);
		// The instanceof test also rejects a null lookup result.
		if (!(found instanceof Destination))
		{
			throw new JMSException(destinationName + " is not a JMS destination");
		}
		Destination destination = (Destination) found;
		// The destination's kind decides the default factory, the factory interface cast to and
		// whether a durable subscription is possible.
		boolean isTopic = destination instanceof Topic;
		String factoryName = param(params, "connectionFactoryJndiName",
						isTopic ? DEFAULT_TOPIC_CONNECTION_FACTORY : DEFAULT_QUEUE_CONNECTION_FACTORY);
		// This lookup comes before any connection exists; a factory of the wrong kind fails at the
		// cast below, and there is nothing to close yet.
		Object factory = getNamingService().lookup(factoryName);

		Connection connection;
		if (isTopic)
		{
			TopicConnectionFactory tcf = (TopicConnectionFactory) factory;
			// Without a user the connection is made with no credentials, and the password is
			// ignored.
			connection = (user == null) ? tcf.createTopicConnection() : tcf.createTopicConnection(user, password);
		}
		else
		{
			QueueConnectionFactory qcf = (QueueConnectionFactory) factory;
			connection = (user == null) ? qcf.createQueueConnection() : qcf.createQueueConnection(user, password);
		}

		// useTransaction makes the sessions created through the wrapper transacted.
		ConnectionWrapper wrapper = new ConnectionWrapper(connection, useTransaction);
		// From here on any failure closes the new connection before the exception is rethrown.
		try
		{
			// The transaction manager is passed only for beans whose deliveries run in container
			// transactions; a null manager leaves the bean to manage its own.
			TransactionController controller = new TransactionController(useTransaction ? getTransactionManager() : null);
			JMSServerSessionPool pool = new JMSServerSessionPool(messageService, mdbFactory,
							getThreadPool(DEFAULT_JMS_THREADPOOL_NAME), getComponentTransactionManager(), wrapper,
							controller);
			String selector = param(params, "messageSelector", null);
			// Defaults to one message per session; a value that is not a number throws
			// NumberFormatException, which closes the connection through the catch below.
			int maxMessages = Integer.parseInt(param(params, "maxMessages", "1"));
			ConnectionConsumer consumer;
			// Only a topic can be subscribed durably; "Durable" on a queue is ignored. The
			// subscription name defaults to the destination name.
			if (isTopic && "Durable".equalsIgnoreCase(param(params, "subscriptionDurability", null)))
			{
				consumer = wrapper.createDurableConnectionConsumer((Topic) destination,
								param(params, "subscriptionName", destinationName), selector, pool, maxMessages);
			}
			else
			{
				consumer = wrapper.createConnectionConsumer(destination, selector, pool, maxMessages);
			}
			// The pool is given the consumer only now, since the consumer can be created only with
			// the pool.
			pool.setConnectionConsumer(consumer);
			// The connection is started only after the pool and consumer are in place, so no
			// delivery comes before the wiring is complete.
			wrapper.start();

			Registration registration = new Registration(pool, consumer, destinationName);
			synchronized (registrations)
			{
				registrations.add(registration);
			}
			if (log.isDebugEnabled())
			{
				log.debug("registered message driven bean on " + destinationName);
			}
			return registration;
		}
		catch (Exception ex)
		{
			// Closing the connection also closes the sessions and consumer made on it, then the
			// original exception goes on to the caller.
			wrapper.close();
			throw ex;
		}
	}

	/**
	 * The value's toString is returned, so non-string parameters such as numbers work; a missing
	 * key gives defaultValue.
	 */
	static String param(Map params, String key, String defaultValue)
	{
		Object value = params.get(key);
		return value == null ? defaultValue : value.toString();
	}

	/**
	 * One bean's connection consumer and session pool; revoking closes both.
	 */
	class Registration implements com.obnefen.eas.api.service.k
	{
		JMSServerSessionPool pool;
		ConnectionConsumer consumer;
		String destinationName;

		Registration(JMSServerSessionPool pool, ConnectionConsumer consumer, String destinationName)
		{
			this.pool = pool;
			this.consumer = consumer;
			this.destinationName = destinationName;
		}

		public void revokeRegistration()
		{
			// Removal under the lock decides which call does the closing, so a registration
			// revoked both by doStop and by its holder is closed only once.
			synchronized (registrations)
			{
				if (!registrations.remove(this))
				{
					return;
				}
			}
			try
			{
				consumer.close();
			}
			catch (JMSException ex)
			{
				// A failure to close the consumer is only logged, so the pool is still closed.
				log.warn("cannot close connection consumer on " + destinationName, ex);
			}
			pool.close();
		}
	}
}
