package com.obnefen.eas.api.metamodel;

public interface MessageDestination extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getJndiName();
	public void setDisplayName(java.lang.String name);
	public void setJndiName(java.lang.String name);
}
