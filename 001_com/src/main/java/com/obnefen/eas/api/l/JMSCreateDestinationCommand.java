/*
 * Holds the parameters of a management command that creates a JMS destination, as get/set pairs:
 * kind, JNDI and destination names, description, and the redelivery settings, a retransmit limit
 * and delay plus an error destination.
 */
package com.obnefen.eas.api.l;

/**
 * Creates a JMS queue or topic.
 */
public interface JMSCreateDestinationCommand extends b {

	public abstract String getKind();

	public abstract void setKind(String kind);

	public abstract String getJndiName();

	public abstract void setJndiName(String jndiName);

	public abstract String getDestinationName();

	public abstract void setDestinationName(String destinationName);

	public abstract String getDescription();

	public abstract void setDescription(String description);

	public abstract int getMaxRetransmit();

	public abstract void setMaxRetransmit(int maxRetransmit);

	public abstract int getRetransmitDelay();

	public abstract void setRetransmitDelay(int retransmitDelay);

	public abstract String getErrorDestination();

	public abstract void setErrorDestination(String errorDestination);
}
