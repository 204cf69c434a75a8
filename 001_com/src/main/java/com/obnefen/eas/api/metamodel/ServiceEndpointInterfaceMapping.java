package com.obnefen.eas.api.metamodel;

/**
 * The service endpoint interface mapping element of the deployment model.
 */
public interface ServiceEndpointInterfaceMapping extends ModelElement {

	public void addServiceEndpointMethodMapping(ServiceEndpointMethodMapping serviceEndpointMethodMapping);

	public String getServiceEndpointInterface();

	public ServiceEndpointMethodMapping[] getServiceEndpointMethodMappings();

	public QNameWrapper getWsdlBinding();

	public QNameWrapper getWsdlPortType();

	public void setServiceEndpointInterface(String serviceEndpointInterface);

	public void setWsdlBinding(QNameWrapper wsdlBinding);

	public void setWsdlPortType(QNameWrapper wsdlPortType);
}
