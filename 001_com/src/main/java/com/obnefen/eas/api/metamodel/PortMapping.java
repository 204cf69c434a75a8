package com.obnefen.eas.api.metamodel;

/**
 * The port mapping element of the deployment model.
 */
public interface PortMapping extends XMLNamespaceAwareNamespace {

	public String getJavaPortName();

	public String getPortName();

	public void setJavaPortName(String javaPortName);

	public void setPortName(String portName);
}
