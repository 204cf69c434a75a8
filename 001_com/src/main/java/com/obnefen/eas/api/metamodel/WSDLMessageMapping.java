package com.obnefen.eas.api.metamodel;

public interface WSDLMessageMapping extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getParameterMode();
	public com.obnefen.eas.api.metamodel.QNameWrapper getWSDLMessage();
	public java.lang.String getWSDLMessagePartName();
	public boolean isSOAPHeader();
	public void setParameterMode(java.lang.String name);
	public void setSOAPHeader(boolean flag);
	public void setWSDLMessage(com.obnefen.eas.api.metamodel.QNameWrapper qNameWrapper);
	public void setWSDLMessagePartName(java.lang.String name);
}
