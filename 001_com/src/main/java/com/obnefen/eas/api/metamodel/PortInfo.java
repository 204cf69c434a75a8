package com.obnefen.eas.api.metamodel;

/**
 * The port info element of the deployment model.
 */
public interface PortInfo extends XMLNamespaceAwareNamespace {

	public void addStubProperty(StubProperty stubProperty);

	public String getServiceEndpointInterface();

	public StubProperty[] getStubProperties();

	public void setServiceEndpointInterface(String name);

	public void setWSDLPort(QNameWrapper wsdlPort);
}
