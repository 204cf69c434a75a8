/*
 * Adds the settings of a message-driven bean to EjbComponent: messaging type, destination and
 * subscription details, activation config, resource adapter name and credentials, transaction type
 * and concurrency limit.
 */
package com.obnefen.eas.api.metamodel;

import java.util.Map;

/**
 * The ejb message driven component element of the deployment model.
 */
public interface EjbMessageDrivenComponent extends EjbComponent {
	/**
	 * Values for setTransactionType and getTransactionType; they are the same strings as the
	 * TX_TYPE constants of EjbSessionComponent.
	 */
	public static final String TX_TYPE_BEAN = "Bean";
	public static final String TX_TYPE_CONTAINER = "Container";

	public String getAcknowledgeMode();

	public Map getActivationConfig();

	/**
	 * Looks up one activation config property by its name, while getActivationConfig hands back
	 * the configuration as a Map.
	 */
	public ActivationConfigProperty getActivationConfigProperty(String name);

	public String getConnectionFactoryJndiName();

	public String getDestinationType();

	public String getDurableSubscriptionName();

	public MessageDestination getMessageDestination();

	public String getMessageSelector();

	public Class getMessagingType();

	public String getResourceAdapterName();

	public String getResourceAdapterPassword();

	public String getResourceAdapterPrincipal();

	public String getSubscriptionDurability();

	public String getTransactionType();

	public void setMaxConcurrentInstances(int value);

	public void setMessageDestination(MessageDestination value);

	public void setMessageDestinationLink(String value);

	public void setMessagingType(Class value);

	public void setResourceAdapterName(String value);

	public void setResourceAdapterPassword(String value);

	public void setResourceAdapterPrincipal(String value);

	public void setTransactionType(String value);
}
