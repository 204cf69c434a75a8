package com.obnefen.eas.api.metamodel.a;

public class ServiceEndpointMethodMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.ServiceEndpointMethodMapping {
	protected java.lang.String javaMethodName;
	protected java.util.ArrayList methodParamPartsMappingsList = new java.util.ArrayList();
	protected com.obnefen.eas.api.metamodel.WSDLReturnValueMapping wSDLReturnValueMapping;
	protected java.lang.String wrappedElement;
	protected java.lang.String wsdlOperation;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public void addMethodParamPartsMapping(com.obnefen.eas.api.metamodel.MethodParamPartsMapping value) {
		methodParamPartsMappingsList.add(value);
	}
	public java.lang.String getJavaMethodName() {
		return javaMethodName;
	}
	public com.obnefen.eas.api.metamodel.MethodParamPartsMapping[] getMethodParamPartsMappings() {
		return (com.obnefen.eas.api.metamodel.MethodParamPartsMapping[]) methodParamPartsMappingsList.toArray(new com.obnefen.eas.api.metamodel.MethodParamPartsMapping[methodParamPartsMappingsList.size()]);
	}
	public com.obnefen.eas.api.metamodel.WSDLReturnValueMapping getWSDLReturnValueMapping() {
		return wSDLReturnValueMapping;
	}
	public java.lang.String getWsdlOperation() {
		return wsdlOperation;
	}
	public void setJavaMethodName(java.lang.String value) {
		this.javaMethodName = value;
	}
	public void setWSDLReturnValueMapping(com.obnefen.eas.api.metamodel.WSDLReturnValueMapping value) {
		this.wSDLReturnValueMapping = value;
	}
	public void setWrappedElement(java.lang.String value) {
		this.wrappedElement = value;
	}
	public void setWsdlOperation(java.lang.String value) {
		this.wsdlOperation = value;
	}
}
