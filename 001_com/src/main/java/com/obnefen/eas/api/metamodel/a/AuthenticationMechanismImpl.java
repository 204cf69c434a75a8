/*
 * Stores an authentication mechanism's type string and credential interface class in plain fields.
 * Both are null until set, and accept hands only this element to the visitor.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.AuthenticationMechanism;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * Default implementation of AuthenticationMechanism.
 */
public class AuthenticationMechanismImpl extends a implements AuthenticationMechanism {
	protected Class credentialInterface;
	protected String type;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public void setCredentialInterface(Class credentialInterface) {
		this.credentialInterface = credentialInterface;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Class getCredentialInterface() {
		return credentialInterface;
	}

	public String getType() {
		return type;
	}
}
