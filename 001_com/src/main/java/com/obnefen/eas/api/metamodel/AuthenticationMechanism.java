package com.obnefen.eas.api.metamodel;

public interface AuthenticationMechanism extends ModelElement {

	public void setCredentialInterface(Class aClass);

	public void setType(String name);
}
