package com.obnefen.eas.api.metamodel;

public interface WSDLReturnValueMapping extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getMethodReturnValue();
	public com.obnefen.eas.api.metamodel.QNameWrapper getWSDLMessage();
	public java.lang.String getWSDLMessagePartName();
	public void setMethodReturnValue(java.lang.String name);
	public void setWSDLMessage(com.obnefen.eas.api.metamodel.QNameWrapper qNameWrapper);
	public void setWSDLMessagePartName(java.lang.String name);
}
