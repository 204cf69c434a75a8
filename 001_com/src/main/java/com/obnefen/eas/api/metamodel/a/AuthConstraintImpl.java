package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.AuthConstraint;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.SecurityRole;

import java.util.ArrayList;

/**
 * Default implementation of AuthConstraint.
 */
public class AuthConstraintImpl extends a implements AuthConstraint {
	protected boolean empty;
	protected SecurityRole[] securityRoles;
	protected ArrayList securityRolesList = new ArrayList();


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public void addSecurityRole(SecurityRole value) {
		securityRolesList.add(value);
	}

	public SecurityRole[] getSecurityRoles() {
		return (SecurityRole[]) securityRolesList.toArray(new SecurityRole[securityRolesList.size()]);
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setSecurityRoles(SecurityRole[] value) {
		this.securityRoles = value;
	}
}
