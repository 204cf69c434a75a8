package com.obnefen.eas.api.metamodel.a;

public class XMLNamespaceImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.XMLNamespace {
	protected java.lang.String prefix;
	protected java.lang.String uRI;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.String getPrefix() {
		return prefix;
	}
	public java.lang.String getURI() {
		return uRI;
	}
	public void setPrefix(java.lang.String value) {
		this.prefix = value;
	}
	public void setURI(java.lang.String value) {
		this.uRI = value;
	}
}
