package com.obnefen.eas.api.metamodel;

public interface WSDLReturnValueMapping extends ModelElement {

	public String getMethodReturnValue();

	public QNameWrapper getWSDLMessage();

	public String getWSDLMessagePartName();

	public void setMethodReturnValue(String name);

	public void setWSDLMessage(QNameWrapper qNameWrapper);

	public void setWSDLMessagePartName(String name);
}
