package com.obnefen.eas.api.metamodel;

public interface ServiceEndpointInterfaceMapping extends com.obnefen.eas.api.metamodel.ModelElement {
	public void addServiceEndpointMethodMapping(com.obnefen.eas.api.metamodel.ServiceEndpointMethodMapping serviceEndpointMethodMapping);
	public java.lang.String getServiceEndpointInterface();
	public java.lang.Object getServiceEndpointMethodMappings();
	public com.obnefen.eas.api.metamodel.QNameWrapper getWsdlBinding();
	public com.obnefen.eas.api.metamodel.QNameWrapper getWsdlPortType();
	public void setServiceEndpointInterface(java.lang.String name);
	public void setWsdlBinding(com.obnefen.eas.api.metamodel.QNameWrapper qNameWrapper);
	public void setWsdlPortType(com.obnefen.eas.api.metamodel.QNameWrapper qNameWrapper);
}
