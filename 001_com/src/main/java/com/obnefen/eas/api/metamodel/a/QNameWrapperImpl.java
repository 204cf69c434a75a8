package com.obnefen.eas.api.metamodel.a;

public class QNameWrapperImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.QNameWrapper {
	protected java.lang.String localPart;
	protected java.lang.String namespaceURI;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.Object asQName() {
		/*TODO*/ return null;
	}
	public java.lang.String getLocalPart() {
		return localPart;
	}
	public void putQName(javax.xml.namespace.QName value) {
		/*TODO*/ 
	}
	public void setLocalPart(java.lang.String value) {
		this.localPart = value;
	}
	public void setNamespaceURI(java.lang.String value) {
		this.namespaceURI = value;
	}
}
