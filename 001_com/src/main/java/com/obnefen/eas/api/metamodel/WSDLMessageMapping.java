package com.obnefen.eas.api.metamodel;

/**
 * The wsdl message mapping element of the deployment model.
 */
public interface WSDLMessageMapping extends ModelElement {

	public String getParameterMode();

	public QNameWrapper getWSDLMessage();

	public String getWSDLMessagePartName();

	public boolean isSOAPHeader();

	public void setParameterMode(String parameterMode);

	public void setSOAPHeader(boolean sOAPHeader);

	public void setWSDLMessage(QNameWrapper wSDLMessage);

	public void setWSDLMessagePartName(String wSDLMessagePartName);
}
