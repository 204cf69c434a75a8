/*
 * One side of a relation. It stores the cascade flag, field name and type, multiplicity,
 * representation and the entity on this side, and finds the other side through its owner. It
 * visits only itself.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbRelation;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * Default implementation of EjbRelationshipRole.
 */
public class EjbRelationshipRoleImpl extends a implements EjbRelationshipRole {
	/**
	 * Defaults to false until set.
	 */
	protected boolean cascadeDelete;
	protected String fieldName;
	protected Class fieldType;
	protected String multiplicity;
	protected String representation;
	protected EjbCmpEntityComponent roleSource;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public boolean getCascadeDelete() {
		return cascadeDelete;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Class getFieldType() {
		return fieldType;
	}

	public String getMultiplicity() {
		return multiplicity;
	}

	/**
	 * The owner must be an EjbRelation, or the cast throws ClassCastException. With no owner, the
	 * call on it throws NullPointerException.
	 */
	public EjbRelationshipRole getOppositeRole() {
		EjbRelationshipRole[] roles = ((EjbRelation) getOwner()).getEjbRelationshipRoles();
		// Compares by identity, not equals, and returns the first other role. With two roles that
		// is the opposite side; if this is the only role, the result is null.
		for (int i = 0; i < roles.length; i++)
			if (roles[i] != this)
				return roles[i];
		return null;
	}

	public String getRepresentation() {
		return representation;
	}

	public EjbCmpEntityComponent getRoleSource() {
		return roleSource;
	}

	public void setCascadeDelete(boolean cascadeDelete) {
		this.cascadeDelete = cascadeDelete;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setFieldType(Class fieldType) {
		this.fieldType = fieldType;
	}

	public void setMultiplicity(String multiplicity) {
		this.multiplicity = multiplicity;
	}

	public void setRepresentation(String representation) {
		this.representation = representation;
	}

	public void setRoleSource(EjbCmpEntityComponent roleSource) {
		this.roleSource = roleSource;
	}
}
