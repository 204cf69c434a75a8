package com.obnefen.eas.api.metamodel;

public interface MethodParamPartsMapping extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getParamPosition();
	public java.lang.String getParamType();
	public com.obnefen.eas.api.metamodel.WSDLMessageMapping getWSDLMessageMapping();
	public void setParamPosition(java.lang.String name);
	public void setParamType(java.lang.String name);
	public void setWSDLMessageMapping(com.obnefen.eas.api.metamodel.WSDLMessageMapping wSDLMessageMapping);
}
