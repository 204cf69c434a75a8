package com.obnefen.eas.api.metamodel;

public interface PortComponent extends XMLNamespaceAwareNamespace {

	public void addJAXRPCHandler(JAXRPCHandler jAXRPCHandler);

	public JAXRPCHandler[] getJAXRPCHandlers();

	public Class getServiceEndpointInterface();

	public J2EEComponentReference getServiceImplBeanRef();

	public QNameWrapper getWSDLPort();

	public void setDisplayName(String name);

	public void setLargeIcon(String name);

	public void setServiceEndpointInterface(Class aClass);

	public void setServiceImplBeanRef(J2EEComponentReference j2EEComponentReference);

	public void setSmallIcon(String name);

	public void setWSDLPort(QNameWrapper qNameWrapper);
}
