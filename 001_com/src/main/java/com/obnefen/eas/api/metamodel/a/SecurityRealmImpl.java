package com.obnefen.eas.api.metamodel.a;

public class SecurityRealmImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.SecurityRealm {
	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.security.Principal getPrincipal(java.lang.String value) {
		/*TODO*/ return null;
	}
}
