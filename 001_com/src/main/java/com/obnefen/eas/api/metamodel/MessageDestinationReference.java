package com.obnefen.eas.api.metamodel;

public interface MessageDestinationReference extends com.obnefen.eas.api.metamodel.J2EEComponentReference {
	public com.obnefen.eas.api.metamodel.MessageDestination getDestinationLinkValue();
	public void setDestinationLink(java.lang.String name);
	public void setDestinationType(java.lang.Class aClass);
	public void setDestinationUsage(java.lang.String name);
}
