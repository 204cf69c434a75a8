/*
 * Maps a service endpoint interface, named by a string, to a WSDL binding and a port type held as
 * QNameWrapper references. Its method mappings are kept as child elements, not in a field.
 * addServiceEndpointMethodMapping puts one among the children, and
 * getServiceEndpointMethodMappings selects children of that type, so the two work as a pair.
 * Visiting reaches this element and then its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping;
import com.obnefen.eas.api.metamodel.ServiceEndpointMethodMapping;
import com.obnefen.eas.api.metamodel.TypePredicate;

/**
 * Default implementation of ServiceEndpointInterfaceMapping.
 */
public class ServiceEndpointInterfaceMappingImpl extends NamespaceAwareBase implements ServiceEndpointInterfaceMapping {
	protected String serviceEndpointInterface;
	protected QNameWrapper wsdlBinding;
	protected QNameWrapper wsdlPortType;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	/**
	 * Has no field of its own: the mapping joins the general child elements, which is where the
	 * getter looks.
	 */
	public void addServiceEndpointMethodMapping(ServiceEndpointMethodMapping serviceEndpointMethodMapping) {
		addModelElement(serviceEndpointMethodMapping);
	}

	public String getServiceEndpointInterface() {
		return serviceEndpointInterface;
	}

	/**
	 * Selects by type, so any child of this type counts, whichever way it was added.
	 */
	public ServiceEndpointMethodMapping[] getServiceEndpointMethodMappings() {
		return (ServiceEndpointMethodMapping[]) selectModelElements(new TypePredicate(ServiceEndpointMethodMapping.class), new ServiceEndpointMethodMapping[0]);
	}

	public QNameWrapper getWsdlBinding() {
		return wsdlBinding;
	}

	public QNameWrapper getWsdlPortType() {
		return wsdlPortType;
	}

	public void setServiceEndpointInterface(String serviceEndpointInterface) {
		this.serviceEndpointInterface = serviceEndpointInterface;
	}

	/**
	 * Binding and port type are held as references; changing the wrapper afterwards changes what
	 * this mapping reports.
	 */
	public void setWsdlBinding(QNameWrapper wsdlBinding) {
		this.wsdlBinding = wsdlBinding;
	}

	public void setWsdlPortType(QNameWrapper wsdlPortType) {
		this.wsdlPortType = wsdlPortType;
	}
}
