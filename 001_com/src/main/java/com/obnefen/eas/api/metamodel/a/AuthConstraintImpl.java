package com.obnefen.eas.api.metamodel.a;

public class AuthConstraintImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.AuthConstraint {
	protected boolean empty;
	protected com.obnefen.eas.api.metamodel.SecurityRole[] securityRoles;
	protected java.util.ArrayList securityRolesList = new java.util.ArrayList();

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public void addSecurityRole(com.obnefen.eas.api.metamodel.SecurityRole value) {
		securityRolesList.add(value);
	}
	public com.obnefen.eas.api.metamodel.SecurityRole[] getSecurityRoles() {
		return (com.obnefen.eas.api.metamodel.SecurityRole[]) securityRolesList.toArray(new com.obnefen.eas.api.metamodel.SecurityRole[securityRolesList.size()]);
	}
	public boolean isEmpty() {
		return empty;
	}
	public void setSecurityRoles(com.obnefen.eas.api.metamodel.SecurityRole[] value) {
		this.securityRoles = value;
	}
}
