package com.obnefen.eas.api.metamodel.a;

public class WSDLMessageMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.WSDLMessageMapping {
	protected java.lang.String parameterMode;
	protected boolean sOAPHeader;
	protected com.obnefen.eas.api.metamodel.QNameWrapper wSDLMessage;
	protected java.lang.String wSDLMessagePartName;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.String getParameterMode() {
		return parameterMode;
	}
	public com.obnefen.eas.api.metamodel.QNameWrapper getWSDLMessage() {
		return wSDLMessage;
	}
	public java.lang.String getWSDLMessagePartName() {
		return wSDLMessagePartName;
	}
	public boolean isSOAPHeader() {
		return sOAPHeader;
	}
	public void setParameterMode(java.lang.String value) {
		this.parameterMode = value;
	}
	public void setSOAPHeader(boolean value) {
		this.sOAPHeader = value;
	}
	public void setWSDLMessage(com.obnefen.eas.api.metamodel.QNameWrapper value) {
		this.wSDLMessage = value;
	}
	public void setWSDLMessagePartName(java.lang.String value) {
		this.wSDLMessagePartName = value;
	}
}
