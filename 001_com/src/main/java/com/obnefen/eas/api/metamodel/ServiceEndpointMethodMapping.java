package com.obnefen.eas.api.metamodel;

public interface ServiceEndpointMethodMapping extends ModelElement {

	public void addMethodParamPartsMapping(MethodParamPartsMapping methodParamPartsMapping);

	public String getJavaMethodName();

	public MethodParamPartsMapping[] getMethodParamPartsMappings();

	public WSDLReturnValueMapping getWSDLReturnValueMapping();

	public String getWsdlOperation();

	public void setJavaMethodName(String name);

	public void setWSDLReturnValueMapping(WSDLReturnValueMapping wSDLReturnValueMapping);

	public void setWrappedElement(String name);

	public void setWsdlOperation(String name);
}
