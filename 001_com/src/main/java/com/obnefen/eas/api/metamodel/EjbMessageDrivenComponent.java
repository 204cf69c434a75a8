package com.obnefen.eas.api.metamodel;

public interface EjbMessageDrivenComponent extends com.obnefen.eas.api.metamodel.EjbComponent {
	public static final java.lang.String TX_TYPE_BEAN = "Bean";
	public static final java.lang.String TX_TYPE_CONTAINER = "Container";
	public java.lang.String getAcknowledgeMode();
	public java.util.Map getActivationConfig();
	public com.obnefen.eas.api.metamodel.ActivationConfigProperty getActivationConfigProperty(java.lang.String name);
	public java.lang.String getConnectionFactoryJndiName();
	public java.lang.String getDestinationType();
	public java.lang.Object getDisplayName();
	public java.lang.String getDurableSubscriptionName();
	public java.lang.Object getLargeIcon();
	public com.obnefen.eas.api.metamodel.MessageDestination getMessageDestination();
	public java.lang.String getMessageSelector();
	public java.lang.Class getMessagingType();
	public java.lang.String getResourceAdapterName();
	public java.lang.String getResourceAdapterPassword();
	public java.lang.String getResourceAdapterPrincipal();
	public java.lang.Object getSecurityRoleMapping(java.lang.String name);
	public java.lang.Object getSmallIcon();
	public java.lang.String getSubscriptionDurability();
	public java.lang.String getTransactionType();
	public void setDisplayName(java.lang.String name);
	public void setImplementationClass(java.lang.Class aClass);
	public void setMaxConcurrentInstances(int value);
	public void setMessageDestination(com.obnefen.eas.api.metamodel.MessageDestination messageDestination);
	public void setMessageDestinationLink(java.lang.String name);
	public void setMessagingType(java.lang.Class aClass);
	public void setResourceAdapterName(java.lang.String name);
	public void setResourceAdapterPassword(java.lang.String name);
	public void setResourceAdapterPrincipal(java.lang.String name);
	public void setTransactionScope(java.lang.String name);
	public void setTransactionType(java.lang.String name);
}
