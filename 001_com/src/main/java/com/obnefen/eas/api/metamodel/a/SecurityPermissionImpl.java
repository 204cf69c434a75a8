package com.obnefen.eas.api.metamodel.a;

public class SecurityPermissionImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.SecurityPermission {
	protected java.lang.String spec;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public void setSpec(java.lang.String value) {
		this.spec = value;
	}
}
