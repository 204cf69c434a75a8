package com.obnefen.eas.api.metamodel;

public interface WebServiceEjbReference extends com.obnefen.eas.api.metamodel.J2EEComponentReference {
	public java.lang.String getEjbLinkName();
	public void setEjbLinkName(java.lang.String name);
}
