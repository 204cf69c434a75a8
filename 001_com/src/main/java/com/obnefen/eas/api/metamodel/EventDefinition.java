package com.obnefen.eas.api.metamodel;

/**
 * The event definition element of the deployment model.
 */
public interface EventDefinition extends ModelElement {

	public void setEventClass(Class value);

	public Class getEventClass();
}
