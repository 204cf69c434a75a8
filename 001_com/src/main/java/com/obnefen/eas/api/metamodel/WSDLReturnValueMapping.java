package com.obnefen.eas.api.metamodel;

/**
 * The wsdl return value mapping element of the deployment model.
 */
public interface WSDLReturnValueMapping extends XMLNamespaceAwareNamespace {

	public String getMethodReturnValue();

	public QNameWrapper getWSDLMessage();

	public String getWSDLMessagePartName();

	public void setMethodReturnValue(String value);

	public void setWSDLMessage(QNameWrapper value);

	public void setWSDLMessagePartName(String value);
}
