package com.obnefen.eas.api.metamodel;

public interface WebServiceEjbReference extends J2EEComponentReference {

	public String getEjbLinkName();

	public void setEjbLinkName(String name);
}
