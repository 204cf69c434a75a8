package com.obnefen.eas.api.metamodel.a;

public class ServletMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.ServletMapping {
	protected java.lang.String uRLPattern;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.String getURLPattern() {
		return uRLPattern;
	}
	public void setURLPattern(java.lang.String value) {
		this.uRLPattern = value;
	}
}
