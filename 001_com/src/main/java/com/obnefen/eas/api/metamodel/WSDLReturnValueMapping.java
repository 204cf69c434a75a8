package com.obnefen.eas.api.metamodel;

/**
 * The wsdl return value mapping element of the deployment model.
 */
public interface WSDLReturnValueMapping extends ModelElement {

	public String getMethodReturnValue();

	public QNameWrapper getWSDLMessage();

	public String getWSDLMessagePartName();

	public void setMethodReturnValue(String methodReturnValue);

	public void setWSDLMessage(QNameWrapper wSDLMessage);

	public void setWSDLMessagePartName(String wSDLMessagePartName);
}
