package com.obnefen.eas.api.metamodel.a;

public class ServiceEndpointInterfaceMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping {
	protected java.lang.String serviceEndpointInterface;
	protected java.lang.Object serviceEndpointMethodMappings;
	protected java.util.ArrayList serviceEndpointMethodMappingsList = new java.util.ArrayList();
	protected com.obnefen.eas.api.metamodel.QNameWrapper wsdlBinding;
	protected com.obnefen.eas.api.metamodel.QNameWrapper wsdlPortType;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public void addServiceEndpointMethodMapping(com.obnefen.eas.api.metamodel.ServiceEndpointMethodMapping value) {
		serviceEndpointMethodMappingsList.add(value);
	}
	public java.lang.String getServiceEndpointInterface() {
		return serviceEndpointInterface;
	}
	public java.lang.Object getServiceEndpointMethodMappings() {
		return serviceEndpointMethodMappings;
	}
	public com.obnefen.eas.api.metamodel.QNameWrapper getWsdlBinding() {
		return wsdlBinding;
	}
	public com.obnefen.eas.api.metamodel.QNameWrapper getWsdlPortType() {
		return wsdlPortType;
	}
	public void setServiceEndpointInterface(java.lang.String value) {
		this.serviceEndpointInterface = value;
	}
	public void setWsdlBinding(com.obnefen.eas.api.metamodel.QNameWrapper value) {
		this.wsdlBinding = value;
	}
	public void setWsdlPortType(com.obnefen.eas.api.metamodel.QNameWrapper value) {
		this.wsdlPortType = value;
	}
}
