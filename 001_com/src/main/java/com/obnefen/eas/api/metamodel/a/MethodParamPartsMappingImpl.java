package com.obnefen.eas.api.metamodel.a;

public class MethodParamPartsMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.MethodParamPartsMapping {
	protected java.lang.String paramPosition;
	protected java.lang.String paramType;
	protected com.obnefen.eas.api.metamodel.WSDLMessageMapping wSDLMessageMapping;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.String getParamPosition() {
		return paramPosition;
	}
	public java.lang.String getParamType() {
		return paramType;
	}
	public com.obnefen.eas.api.metamodel.WSDLMessageMapping getWSDLMessageMapping() {
		return wSDLMessageMapping;
	}
	public void setParamPosition(java.lang.String value) {
		this.paramPosition = value;
	}
	public void setParamType(java.lang.String value) {
		this.paramType = value;
	}
	public void setWSDLMessageMapping(com.obnefen.eas.api.metamodel.WSDLMessageMapping value) {
		this.wSDLMessageMapping = value;
	}
}
