/*
 * Keeps the security roles of an auth constraint in an ArrayList, in the order they were added,
 * with duplicates kept.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.AuthConstraint;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.SecurityRole;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Default implementation of AuthConstraint.
 */
public class AuthConstraintImpl extends a implements AuthConstraint {
	protected ArrayList securityRolesList = new ArrayList();

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public void addSecurityRole(SecurityRole securityRole) {
		securityRolesList.add(securityRole);
	}

	public SecurityRole[] getSecurityRoles() {
		// Returns a new array sized to the list, so changing the array leaves the constraint
		// unchanged.
		return (SecurityRole[]) securityRolesList.toArray(new SecurityRole[securityRolesList.size()]);
	}

	public boolean isEmpty() {
		return securityRolesList.isEmpty();
	}

	public void setSecurityRoles(SecurityRole[] securityRoles) {
		// Copies the roles into a fresh ArrayList because Arrays.asList is fixed-size, and
		// addSecurityRole must still be able to grow the list. A null array throws
		// NullPointerException.
		securityRolesList = new ArrayList(Arrays.asList(securityRoles));
	}
}
