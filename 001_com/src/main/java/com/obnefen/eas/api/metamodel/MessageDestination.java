package com.obnefen.eas.api.metamodel;

public interface MessageDestination extends ModelElement {

	public String getJndiName();

	public void setDisplayName(String name);

	public void setJndiName(String name);
}
