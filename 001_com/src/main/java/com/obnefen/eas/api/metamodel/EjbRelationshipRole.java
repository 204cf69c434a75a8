package com.obnefen.eas.api.metamodel;

public interface EjbRelationshipRole extends com.obnefen.eas.api.metamodel.ModelElement {
	public static final java.lang.String MULTIPLICITY_MANY = "Many";
	public static final java.lang.String MULTIPLICITY_ONE = "One";
	public boolean getCascadeDelete();
	public java.lang.String getFieldName();
	public java.lang.Class getFieldType();
	public java.lang.String getMultiplicity();
	public boolean getOppositeRole();
	public java.lang.String getRepresentation();
	public com.obnefen.eas.api.metamodel.EjbCmpEntityComponent getRoleSource();
	public void setCascadeDelete(boolean flag);
	public void setFieldName(java.lang.String name);
	public void setFieldType(java.lang.Class aClass);
	public void setMultiplicity(java.lang.String name);
	public void setRepresentation(java.lang.String name);
	public void setRoleSource(com.obnefen.eas.api.metamodel.EjbCmpEntityComponent ejbCmpEntityComponent);
}
