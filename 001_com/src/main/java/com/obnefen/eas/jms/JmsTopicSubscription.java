package com.obnefen.eas.jms;

import javax.jms.JMSException;

import org.apache.log4j.Category;

/**
 * A concrete subclass specialized to represent Topic subscriptions.
 */
class JmsTopicSubscription extends Subscription {
	Category log = Category.getInstance(JmsTopicSubscription.class);

	/**
	 * Caches and holds the noLocal flag.
	 */
	boolean noLocal;

	/**
	 * Caches and holds the durable flag.
	 */
	boolean durable;

	/**
	 * The subscription identifier is the tuple of clientID and name , to
	 * ensure uniqueness.
	 */
	SubscriptionId id;

	long SUBID;

	JmsTopicSubscription() {
	}

	public String toString() {
		return "JMSTopicSubscription{" + "dest=" + dest.getName() + "; id="
				+ id + "; durable=" + durable + "}";
	}

	/**
	 * Two subscriptions are equal when their (clientID, name) identifiers are equal. hashCode
	 * combines the same two fields.
	 */
	public boolean equals(Object o) {
		if ((o != null) && (o instanceof JmsTopicSubscription)) {
			JmsTopicSubscription o2 = (JmsTopicSubscription) o;
			SubscriptionId a = getSubscriptionID();
			SubscriptionId b = o2.getSubscriptionID();
			return a.equals(b);
		}
		else
			return false;
	}

	public int hashCode() {
		return clientID.hashCode() ^ name.hashCode();
	}

	void setSUBID(long id) {
		SUBID = id;
	}

	long getSUBID() {
		return SUBID;
	}

	boolean isDurable() {
		return durable;
	}

	void setDurable(boolean a) {
		durable = a;
	}

	boolean isNoLocal() {
		return noLocal;
	}

	void setNoLocal(boolean a) {
		noLocal = a;
	}

	/**
	 * Returns the identifier object for this JmsTopicSubscription.
	 */
	SubscriptionId getSubscriptionID() {
		// Built lazily once. Later changes to clientID or name are not reflected in it.
		if (id == null)
			id = new SubscriptionId(clientID, name);
		return id;
	}

	/**
	 * The method is defined for a safety check that filters out the message
	 * if the subscription is marked noLocal.
	 */
	boolean matchesMessage(d m, String clientID_) {
		// are we using the noLocal feature?
		if (noLocal && clientID.equals(clientID_))
			return false;

		// Reached only after the noLocal check. The message must be addressed to this
		// subscription's destination, and a null selector matches every message. A selector error
		// is logged and treated as no match.
		if (!getDestination().equals(m.jms_destination))
			return false;

		if (selector == null)
			return true;

		try {
			return selector.matches(m);
		}
		catch (JMSException e) {
			log.warn("selector matching", e);
		}
		return false;
	}
}
