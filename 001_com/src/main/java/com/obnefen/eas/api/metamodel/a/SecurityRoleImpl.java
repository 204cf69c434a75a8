package com.obnefen.eas.api.metamodel.a;

public class SecurityRoleImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.SecurityRole {
	protected java.lang.String principalClass;
	protected java.lang.String principalNames;
	protected java.util.ArrayList principalNamesList = new java.util.ArrayList();

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public void addPrincipalName(java.lang.String value) {
		principalNamesList.add(value);
	}
	public java.lang.String getPrincipalClass() {
		return principalClass;
	}
	public java.lang.String getPrincipalNames() {
		return principalNames;
	}
}
