package com.obnefen.eas.api.metamodel;

import java.util.Map;

/**
 * The ejb message driven component element of the deployment model.
 */
public interface EjbMessageDrivenComponent extends EjbComponent {
	public static final String TX_TYPE_BEAN = "Bean";
	public static final String TX_TYPE_CONTAINER = "Container";

	public String getAcknowledgeMode();

	public Map getActivationConfig();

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

	public void setMaxConcurrentInstances(int maxConcurrentInstances);

	public void setMessageDestination(MessageDestination messageDestination);

	public void setMessageDestinationLink(String messageDestinationLink);

	public void setMessagingType(Class messagingType);

	public void setResourceAdapterName(String resourceAdapterName);

	public void setResourceAdapterPassword(String resourceAdapterPassword);

	public void setResourceAdapterPrincipal(String resourceAdapterPrincipal);

	public void setTransactionType(String transactionType);
}
