package com.obnefen.eas.api.metamodel.a;

public class TagValidatorImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.TagValidator {
	protected java.util.Map initParams;
	protected java.lang.Class validatorClass;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public void addInitParam(java.lang.String value1, java.lang.String value2) {
		/*TODO*/ 
	}
	public java.util.Map getInitParams() {
		return initParams;
	}
	public java.lang.Class getValidatorClass() {
		return validatorClass;
	}
	public void setValidatorClass(java.lang.Class value) {
		this.validatorClass = value;
	}
}
