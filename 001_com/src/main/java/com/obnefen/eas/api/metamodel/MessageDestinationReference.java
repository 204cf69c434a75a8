package com.obnefen.eas.api.metamodel;

public interface MessageDestinationReference extends J2EEComponentReference {

	public MessageDestination getDestinationLinkValue();

	public void setDestinationLink(String name);

	public void setDestinationType(Class aClass);

	public void setDestinationUsage(String name);
}
