package com.obnefen.eas.api.metamodel;

public interface AuthConstraint extends com.obnefen.eas.api.metamodel.ModelElement {
	public void addSecurityRole(com.obnefen.eas.api.metamodel.SecurityRole securityRole);
	public com.obnefen.eas.api.metamodel.SecurityRole[] getSecurityRoles();
	public boolean isEmpty();
	public void setSecurityRoles(com.obnefen.eas.api.metamodel.SecurityRole[] securityRoles);
}
