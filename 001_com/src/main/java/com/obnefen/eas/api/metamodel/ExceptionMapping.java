package com.obnefen.eas.api.metamodel;

public interface ExceptionMapping extends ModelElement {

	public void setConstructorParameterOrder(ConstructorParameterOrder constructorParameterOrder);

	public void setExceptionType(String name);

	public void setWSDLMessage(String name);
}
