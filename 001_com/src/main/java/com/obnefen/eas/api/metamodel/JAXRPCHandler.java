package com.obnefen.eas.api.metamodel;

public interface JAXRPCHandler extends XMLNamespaceAwareNamespace {

	public void addJAXRPCHandlerInitParam(JAXRPCHandlerInitParam jAXRPCHandlerInitParam);

	public void addSOAPHeader(QNameWrapper qNameWrapper);

	public void addSOAPRole(SOAPRole sOAPRole);

	public Class getHandlerClass();

	public JAXRPCHandlerInitParam[] getJAXRPCHandlerInitParams();

	public String getPortName();

	public QNameWrapper[] getSOAPHeaders();

	public void setDisplayName(String name);

	public void setHandlerClass(Class aClass);

	public void setPortName(String name);
}
