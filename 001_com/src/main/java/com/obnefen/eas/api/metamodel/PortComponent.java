package com.obnefen.eas.api.metamodel;

public interface PortComponent extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
	public void addJAXRPCHandler(com.obnefen.eas.api.metamodel.JAXRPCHandler jAXRPCHandler);
	public com.obnefen.eas.api.metamodel.JAXRPCHandler[] getJAXRPCHandlers();
	public java.lang.Class getServiceEndpointInterface();
	public com.obnefen.eas.api.metamodel.J2EEComponentReference getServiceImplBeanRef();
	public com.obnefen.eas.api.metamodel.QNameWrapper getWSDLPort();
	public void setDisplayName(java.lang.String name);
	public void setLargeIcon(java.lang.String name);
	public void setServiceEndpointInterface(java.lang.Class aClass);
	public void setServiceImplBeanRef(com.obnefen.eas.api.metamodel.J2EEComponentReference j2EEComponentReference);
	public void setSmallIcon(java.lang.String name);
	public void setWSDLPort(com.obnefen.eas.api.metamodel.QNameWrapper qNameWrapper);
}
