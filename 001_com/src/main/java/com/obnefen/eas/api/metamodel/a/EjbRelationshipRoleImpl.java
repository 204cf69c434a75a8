package com.obnefen.eas.api.metamodel.a;

public class EjbRelationshipRoleImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.EjbRelationshipRole {
	protected boolean cascadeDelete;
	protected java.lang.String fieldName;
	protected java.lang.Class fieldType;
	protected java.lang.String multiplicity;
	protected boolean oppositeRole;
	protected java.lang.String representation;
	protected com.obnefen.eas.api.metamodel.EjbCmpEntityComponent roleSource;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public boolean getCascadeDelete() {
		return cascadeDelete;
	}
	public java.lang.String getFieldName() {
		return fieldName;
	}
	public java.lang.Class getFieldType() {
		return fieldType;
	}
	public java.lang.String getMultiplicity() {
		return multiplicity;
	}
	public boolean getOppositeRole() {
		return oppositeRole;
	}
	public java.lang.String getRepresentation() {
		return representation;
	}
	public com.obnefen.eas.api.metamodel.EjbCmpEntityComponent getRoleSource() {
		return roleSource;
	}
	public void setCascadeDelete(boolean value) {
		this.cascadeDelete = value;
	}
	public void setFieldName(java.lang.String value) {
		this.fieldName = value;
	}
	public void setFieldType(java.lang.Class value) {
		this.fieldType = value;
	}
	public void setMultiplicity(java.lang.String value) {
		this.multiplicity = value;
	}
	public void setRepresentation(java.lang.String value) {
		this.representation = value;
	}
	public void setRoleSource(com.obnefen.eas.api.metamodel.EjbCmpEntityComponent value) {
		this.roleSource = value;
	}
}
