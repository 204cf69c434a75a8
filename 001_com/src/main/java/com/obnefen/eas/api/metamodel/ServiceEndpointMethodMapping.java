package com.obnefen.eas.api.metamodel;

/**
 * The service endpoint method mapping element of the deployment model.
 */
public interface ServiceEndpointMethodMapping extends ModelElement {

	public void addMethodParamPartsMapping(MethodParamPartsMapping methodParamPartsMapping);

	public String getJavaMethodName();

	public MethodParamPartsMapping[] getMethodParamPartsMappings();

	public WSDLReturnValueMapping getWSDLReturnValueMapping();

	public String getWsdlOperation();

	public void setJavaMethodName(String javaMethodName);

	public void setWSDLReturnValueMapping(WSDLReturnValueMapping wSDLReturnValueMapping);

	public void setWrappedElement(String wrappedElement);

	public void setWsdlOperation(String wsdlOperation);
}
