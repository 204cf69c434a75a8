package com.obnefen.eas.api.metamodel;

public interface WSDLMessageMapping extends ModelElement {

	public String getParameterMode();

	public QNameWrapper getWSDLMessage();

	public String getWSDLMessagePartName();

	public boolean isSOAPHeader();

	public void setParameterMode(String name);

	public void setSOAPHeader(boolean flag);

	public void setWSDLMessage(QNameWrapper qNameWrapper);

	public void setWSDLMessagePartName(String name);
}
