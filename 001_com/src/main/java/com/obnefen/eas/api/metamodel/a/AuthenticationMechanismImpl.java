package com.obnefen.eas.api.metamodel.a;

public class AuthenticationMechanismImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.AuthenticationMechanism {
	protected java.lang.Class credentialInterface;
	protected java.lang.String type;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public void setCredentialInterface(java.lang.Class value) {
		this.credentialInterface = value;
	}
	public void setType(java.lang.String value) {
		this.type = value;
	}
}
