package com.obnefen.eas.jms;

import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;

import org.apache.log4j.Category;

/**
 * Keeps the destinations known to the provider by name.
 */
class DestinationManager {
	Category log = Category.getInstance(DestinationManager.class);

	JMSProviderImpl provider;

	Map destinations = new HashMap();

	DestinationManager(JMSProviderImpl p) {
		provider = p;
	}

	/**
	 * Return the topic for the name, if it exists, else create the topic
	 * and store it before returning it.
	 */
	JmsTopic getTopic(String name) throws JMSException {
		// Get-or-create. An existing destination of the other kind with the same name causes a
		// JMSException and is not replaced.
		JmsDestination d = getDestination(name);
		if (d != null) {
			if (d.isTopic())
				return (JmsTopic) d;
			else
				throw new JMSException("mismatch topic type " + name);
		}

		// non-existent
		JmsTopic topic = new JmsTopic(name);
		destinations.put(name, topic);
		return topic;
	}

	JmsQueue getQueue(String name) throws JMSException {
		JmsDestination d = getDestination(name);
		if (d != null) {
			if (d.isQueue())
				return (JmsQueue) d;
			else
				throw new JMSException("mismatch queue type " + name);
		}

		// non-existent
		JmsQueue queue = new JmsQueue(name);
		destinations.put(name, queue);
		return queue;
	}

	JmsDestination getDestination(String name) {
		// Returns null for an unknown name and never creates a destination.
		return (JmsDestination) destinations.get(name);
	}
}
