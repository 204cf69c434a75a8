package com.obnefen.eas.api.metamodel.a;

public class ExceptionMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.ExceptionMapping {
	protected com.obnefen.eas.api.metamodel.ConstructorParameterOrder constructorParameterOrder;
	protected java.lang.String exceptionType;
	protected java.lang.String wSDLMessage;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public void setConstructorParameterOrder(com.obnefen.eas.api.metamodel.ConstructorParameterOrder value) {
		this.constructorParameterOrder = value;
	}
	public void setExceptionType(java.lang.String value) {
		this.exceptionType = value;
	}
	public void setWSDLMessage(java.lang.String value) {
		this.wSDLMessage = value;
	}
}
