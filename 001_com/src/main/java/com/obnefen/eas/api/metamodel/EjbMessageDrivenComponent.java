package com.obnefen.eas.api.metamodel;

import java.util.Map;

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

	public void setMaxConcurrentInstances(int value);

	public void setMessageDestination(MessageDestination messageDestination);

	public void setMessageDestinationLink(String name);

	public void setMessagingType(Class aClass);

	public void setResourceAdapterName(String name);

	public void setResourceAdapterPassword(String name);

	public void setResourceAdapterPrincipal(String name);

	public void setTransactionType(String name);
}
