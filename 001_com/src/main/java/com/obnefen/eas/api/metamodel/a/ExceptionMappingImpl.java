package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ConstructorParameterOrder;
import com.obnefen.eas.api.metamodel.ExceptionMapping;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * Default implementation of ExceptionMapping.
 */
public class ExceptionMappingImpl extends a implements ExceptionMapping {
	protected ConstructorParameterOrder constructorParameterOrder;
	protected String exceptionType;
	protected String wSDLMessage;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public void setConstructorParameterOrder(ConstructorParameterOrder value) {
		this.constructorParameterOrder = value;
	}

	public void setExceptionType(String value) {
		this.exceptionType = value;
	}

	public void setWSDLMessage(String value) {
		this.wSDLMessage = value;
	}
}
