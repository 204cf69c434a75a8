package com.obnefen.eas.api.metamodel;

public interface AuthenticationMechanism extends com.obnefen.eas.api.metamodel.ModelElement {
	public void setCredentialInterface(java.lang.Class aClass);
	public void setType(java.lang.String name);
}
