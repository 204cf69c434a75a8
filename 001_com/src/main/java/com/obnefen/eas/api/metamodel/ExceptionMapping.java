package com.obnefen.eas.api.metamodel;

public interface ExceptionMapping extends com.obnefen.eas.api.metamodel.ModelElement {
	public void setConstructorParameterOrder(com.obnefen.eas.api.metamodel.ConstructorParameterOrder constructorParameterOrder);
	public void setExceptionType(java.lang.String name);
	public void setWSDLMessage(java.lang.String name);
}
