package com.obnefen.eas.api.metamodel;

public interface PortInfo extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
	public void addStubProperty(com.obnefen.eas.api.metamodel.StubProperty stubProperty);
	public java.lang.String getServiceEndpointInterface();
	public com.obnefen.eas.api.metamodel.StubProperty[] getStubProperties();
	public void setServiceEndpointInterface(java.lang.String name);
	public void setWSDLPort(com.obnefen.eas.api.metamodel.QNameWrapper qNameWrapper);
}
