package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping;
import com.obnefen.eas.api.metamodel.ServiceEndpointMethodMapping;

import java.util.ArrayList;

/**
 * Default implementation of ServiceEndpointInterfaceMapping.
 */
public class ServiceEndpointInterfaceMappingImpl extends a implements ServiceEndpointInterfaceMapping {
	protected String serviceEndpointInterface;
	protected ArrayList serviceEndpointMethodMappingsList = new ArrayList();
	protected QNameWrapper wsdlBinding;
	protected QNameWrapper wsdlPortType;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public void addServiceEndpointMethodMapping(ServiceEndpointMethodMapping value) {
		serviceEndpointMethodMappingsList.add(value);
	}

	public String getServiceEndpointInterface() {
		return serviceEndpointInterface;
	}

	public ServiceEndpointMethodMapping[] getServiceEndpointMethodMappings() {
		return (ServiceEndpointMethodMapping[]) serviceEndpointMethodMappingsList.toArray(new ServiceEndpointMethodMapping[serviceEndpointMethodMappingsList.size()]);
	}

	public QNameWrapper getWsdlBinding() {
		return wsdlBinding;
	}

	public QNameWrapper getWsdlPortType() {
		return wsdlPortType;
	}

	public void setServiceEndpointInterface(String value) {
		this.serviceEndpointInterface = value;
	}

	public void setWsdlBinding(QNameWrapper value) {
		this.wsdlBinding = value;
	}

	public void setWsdlPortType(QNameWrapper value) {
		this.wsdlPortType = value;
	}
}
