/*
 * Records how an exception maps to a WSDL message. It keeps the exception type and message name as
 * strings and the constructor parameter order as a reference, all through plain accessors.
 * Visiting reaches this element and then its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ConstructorParameterOrder;
import com.obnefen.eas.api.metamodel.ExceptionMapping;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * Default implementation of ExceptionMapping.
 */
public class ExceptionMappingImpl extends NamespaceAwareBase implements ExceptionMapping {
	protected ConstructorParameterOrder constructorParameterOrder;
	protected String exceptionType;
	protected String wsdlMessage;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	/**
	 * Holds the reference passed in; nothing is copied.
	 */
	public void setConstructorParameterOrder(ConstructorParameterOrder constructorParameterOrder) {
		this.constructorParameterOrder = constructorParameterOrder;
	}

	public void setExceptionType(String exceptionType) {
		this.exceptionType = exceptionType;
	}

	/**
	 * The accessor pair spells WSDL in capitals; both read and write the wsdlMessage field.
	 */
	public void setWSDLMessage(String wsdlMessage) {
		this.wsdlMessage = wsdlMessage;
	}

	public ConstructorParameterOrder getConstructorParameterOrder() {
		return constructorParameterOrder;
	}

	public String getExceptionType() {
		return exceptionType;
	}

	public String getWSDLMessage() {
		return wsdlMessage;
	}
}
