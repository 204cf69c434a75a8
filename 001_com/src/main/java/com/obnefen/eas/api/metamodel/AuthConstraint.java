package com.obnefen.eas.api.metamodel;

public interface AuthConstraint extends ModelElement {

	public void addSecurityRole(SecurityRole securityRole);

	public SecurityRole[] getSecurityRoles();

	public boolean isEmpty();

	public void setSecurityRoles(SecurityRole[] securityRoles);
}
