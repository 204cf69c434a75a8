/*
 * Describes a JAX-RPC message handler: its class, display name, the port it applies to, its init
 * parameters, and the SOAP headers and roles it processes, each of which is added through its own
 * add method.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The jaxrpc handler element of the deployment model.
 */
public interface JAXRPCHandler extends XMLNamespaceAwareNamespace {

	public void addJAXRPCHandlerInitParam(JAXRPCHandlerInitParam param);

	public void addSOAPHeader(QNameWrapper header);

	public void addSOAPRole(SOAPRole role);

	public Class getHandlerClass();

	public JAXRPCHandlerInitParam[] getJAXRPCHandlerInitParams();

	public String getPortName();

	public QNameWrapper[] getSOAPHeaders();

	public void setDisplayName(String display_name);

	public void setHandlerClass(Class clazz);

	public void setPortName(String name);
}
