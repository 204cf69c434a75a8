package com.obnefen.eas.api.metamodel;

public interface QNameWrapper extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.Object asQName();
	public java.lang.String getLocalPart();
	public void putQName(javax.xml.namespace.QName qName);
	public void setLocalPart(java.lang.String name);
	public void setNamespaceURI(java.lang.String name);
}
