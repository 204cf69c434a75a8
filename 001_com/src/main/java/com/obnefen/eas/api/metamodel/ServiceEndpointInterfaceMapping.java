package com.obnefen.eas.api.metamodel;

public interface ServiceEndpointInterfaceMapping extends ModelElement {

	public void addServiceEndpointMethodMapping(ServiceEndpointMethodMapping serviceEndpointMethodMapping);

	public String getServiceEndpointInterface();

	public ServiceEndpointMethodMapping[] getServiceEndpointMethodMappings();

	public QNameWrapper getWsdlBinding();

	public QNameWrapper getWsdlPortType();

	public void setServiceEndpointInterface(String name);

	public void setWsdlBinding(QNameWrapper qNameWrapper);

	public void setWsdlPortType(QNameWrapper qNameWrapper);
}
