package com.obnefen.eas.api.metamodel;

/**
 * The auth constraint element of the deployment model.
 */
public interface AuthConstraint extends ModelElement {

	public void addSecurityRole(SecurityRole value);

	public SecurityRole[] getSecurityRoles();

	public boolean isEmpty();

	public void setSecurityRoles(SecurityRole[] value);
}
