package com.obnefen.eas.api.metamodel.a;

public class WSDLReturnValueMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.WSDLReturnValueMapping {
	protected java.lang.String methodReturnValue;
	protected com.obnefen.eas.api.metamodel.QNameWrapper wSDLMessage;
	protected java.lang.String wSDLMessagePartName;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.String getMethodReturnValue() {
		return methodReturnValue;
	}
	public com.obnefen.eas.api.metamodel.QNameWrapper getWSDLMessage() {
		return wSDLMessage;
	}
	public java.lang.String getWSDLMessagePartName() {
		return wSDLMessagePartName;
	}
	public void setMethodReturnValue(java.lang.String value) {
		this.methodReturnValue = value;
	}
	public void setWSDLMessage(com.obnefen.eas.api.metamodel.QNameWrapper value) {
		this.wSDLMessage = value;
	}
	public void setWSDLMessagePartName(java.lang.String value) {
		this.wSDLMessagePartName = value;
	}
}
