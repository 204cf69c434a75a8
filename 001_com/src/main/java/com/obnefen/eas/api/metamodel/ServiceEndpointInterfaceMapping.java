/*
 * Declares the mapping of a service endpoint interface, held by name, to a WSDL binding and a port
 * type given as QNameWrappers. Method mappings are added one at a time and read back as an array.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The service endpoint interface mapping element of the deployment model.
 */
public interface ServiceEndpointInterfaceMapping extends XMLNamespaceAwareNamespace {

	public void addServiceEndpointMethodMapping(ServiceEndpointMethodMapping value);

	public String getServiceEndpointInterface();

	public ServiceEndpointMethodMapping[] getServiceEndpointMethodMappings();

	public QNameWrapper getWsdlBinding();

	public QNameWrapper getWsdlPortType();

	public void setServiceEndpointInterface(String value);

	public void setWsdlBinding(QNameWrapper value);

	public void setWsdlPortType(QNameWrapper value);
}
