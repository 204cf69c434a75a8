package com.obnefen.eas.api.metamodel;

/**
 * The exception mapping element of the deployment model.
 */
public interface ExceptionMapping extends ModelElement {

	public void setConstructorParameterOrder(ConstructorParameterOrder constructorParameterOrder);

	public void setExceptionType(String exceptionType);

	public void setWSDLMessage(String wSDLMessage);
}
