/*
 * Declares how one Java method maps to a WSDL operation. Parameter part mappings are added one at
 * a time and read back as an array. The return value has its own mapping object, and a
 * wrapped-element string is kept alongside.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The service endpoint method mapping element of the deployment model.
 */
public interface ServiceEndpointMethodMapping extends XMLNamespaceAwareNamespace {

	public void addMethodParamPartsMapping(MethodParamPartsMapping value);

	public String getJavaMethodName();

	public MethodParamPartsMapping[] getMethodParamPartsMappings();

	public WSDLReturnValueMapping getWSDLReturnValueMapping();

	public String getWsdlOperation();

	public void setJavaMethodName(String value);

	public void setWSDLReturnValueMapping(WSDLReturnValueMapping value);

	public void setWrappedElement(String value);

	public void setWsdlOperation(String value);

	public String getWrappedElement();
}
