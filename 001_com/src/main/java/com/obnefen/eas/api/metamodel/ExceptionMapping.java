/*
 * Maps a Java exception type to a WSDL message and holds the constructor parameter order used for
 * that exception.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The exception mapping element of the deployment model.
 */
public interface ExceptionMapping extends XMLNamespaceAwareNamespace {

	public void setConstructorParameterOrder(ConstructorParameterOrder value);

	public void setExceptionType(String value);

	public void setWSDLMessage(String value);

	public ConstructorParameterOrder getConstructorParameterOrder();

	public String getExceptionType();

	public String getWSDLMessage();
}
