package com.obnefen.eas.api.metamodel;

public interface PortMapping extends XMLNamespaceAwareNamespace {

	public String getJavaPortName();

	public String getPortName();

	public void setJavaPortName(String name);

	public void setPortName(String name);
}
