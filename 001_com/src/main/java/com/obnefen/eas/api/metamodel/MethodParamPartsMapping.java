package com.obnefen.eas.api.metamodel;

/**
 * The method param parts mapping element of the deployment model.
 */
public interface MethodParamPartsMapping extends XMLNamespaceAwareNamespace {

	public String getParamPosition();

	public String getParamType();

	public WSDLMessageMapping getWSDLMessageMapping();

	public void setParamPosition(String value);

	public void setParamType(String value);

	public void setWSDLMessageMapping(WSDLMessageMapping value);
}
