package com.obnefen.eas.api.metamodel;

/**
 * The message destination element of the deployment model.
 */
public interface MessageDestination extends ModelElement {

	public String getJndiName();

	public void setDisplayName(String value);

	public void setJndiName(String value);

	public String getDisplayName();
}
