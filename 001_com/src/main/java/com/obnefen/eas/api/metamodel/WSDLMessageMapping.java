/*
 * Declares how a parameter maps to a part of a WSDL message. It holds the message QName, the part
 * name, a parameter mode string, and whether the part travels in a SOAP header.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The wsdl message mapping element of the deployment model.
 */
public interface WSDLMessageMapping extends XMLNamespaceAwareNamespace {

	public String getParameterMode();

	public QNameWrapper getWSDLMessage();

	public String getWSDLMessagePartName();

	public boolean isSOAPHeader();

	public void setParameterMode(String value);

	public void setSOAPHeader(boolean value);

	public void setWSDLMessage(QNameWrapper value);

	public void setWSDLMessagePartName(String value);
}
