package com.obnefen.eas.api.metamodel;

/**
 * The jaxrpc handler element of the deployment model.
 */
public interface JAXRPCHandler extends XMLNamespaceAwareNamespace {

	public void addJAXRPCHandlerInitParam(JAXRPCHandlerInitParam jAXRPCHandlerInitParam);

	public void addSOAPHeader(QNameWrapper sOAPHeader);

	public void addSOAPRole(SOAPRole sOAPRole);

	public Class getHandlerClass();

	public JAXRPCHandlerInitParam[] getJAXRPCHandlerInitParams();

	public String getPortName();

	public QNameWrapper[] getSOAPHeaders();

	public void setDisplayName(String displayName);

	public void setHandlerClass(Class handlerClass);

	public void setPortName(String portName);
}
