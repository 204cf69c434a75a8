package com.obnefen.eas.api.metamodel;

/**
 * The method param parts mapping element of the deployment model.
 */
public interface MethodParamPartsMapping extends ModelElement {

	public String getParamPosition();

	public String getParamType();

	public WSDLMessageMapping getWSDLMessageMapping();

	public void setParamPosition(String paramPosition);

	public void setParamType(String paramType);

	public void setWSDLMessageMapping(WSDLMessageMapping wSDLMessageMapping);
}
