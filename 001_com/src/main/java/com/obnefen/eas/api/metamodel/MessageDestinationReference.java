package com.obnefen.eas.api.metamodel;

/**
 * The message destination reference element of the deployment model.
 */
public interface MessageDestinationReference extends J2EEComponentReference {

	public MessageDestination getDestinationLinkValue();

	public void setDestinationLink(String destinationLink);

	public void setDestinationType(Class destinationType);

	public void setDestinationUsage(String destinationUsage);
}
