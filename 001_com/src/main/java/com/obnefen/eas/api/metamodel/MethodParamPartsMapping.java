package com.obnefen.eas.api.metamodel;

public interface MethodParamPartsMapping extends ModelElement {

	public String getParamPosition();

	public String getParamType();

	public WSDLMessageMapping getWSDLMessageMapping();

	public void setParamPosition(String name);

	public void setParamType(String name);

	public void setWSDLMessageMapping(WSDLMessageMapping wSDLMessageMapping);
}
