package com.obnefen.eas.api.metamodel;

public interface ServiceEndpointMethodMapping extends com.obnefen.eas.api.metamodel.ModelElement {
	public void addMethodParamPartsMapping(com.obnefen.eas.api.metamodel.MethodParamPartsMapping methodParamPartsMapping);
	public java.lang.String getJavaMethodName();
	public com.obnefen.eas.api.metamodel.MethodParamPartsMapping[] getMethodParamPartsMappings();
	public com.obnefen.eas.api.metamodel.WSDLReturnValueMapping getWSDLReturnValueMapping();
	public java.lang.String getWsdlOperation();
	public void setJavaMethodName(java.lang.String name);
	public void setWSDLReturnValueMapping(com.obnefen.eas.api.metamodel.WSDLReturnValueMapping wSDLReturnValueMapping);
	public void setWrappedElement(java.lang.String name);
	public void setWsdlOperation(java.lang.String name);
}
