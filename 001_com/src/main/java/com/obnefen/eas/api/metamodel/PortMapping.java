package com.obnefen.eas.api.metamodel;

public interface PortMapping extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
	public java.lang.String getJavaPortName();
	public java.lang.String getPortName();
	public void setJavaPortName(java.lang.String name);
	public void setPortName(java.lang.String name);
}
