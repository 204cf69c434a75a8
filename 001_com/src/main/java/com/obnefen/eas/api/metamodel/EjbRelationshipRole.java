package com.obnefen.eas.api.metamodel;

public interface EjbRelationshipRole extends com.obnefen.eas.api.metamodel.ModelElement {
	public static final java.lang.Object MULTIPLICITY_MANY = null;
	public static final java.lang.Object MULTIPLICITY_ONE = null;
	public boolean getCascadeDelete();
	public java.lang.String getFieldName();
	public boolean getFieldType();
	public boolean getMultiplicity();
	public boolean getOppositeRole();
	public void getRepresentation();
	public boolean getRoleSource();
	public void setCascadeDelete(boolean flag);
	public void setFieldName(java.lang.String name);
	public void setFieldType(java.lang.Class aClass);
	public void setMultiplicity(java.lang.String name);
	public void setRepresentation(java.lang.String name);
	public void setRoleSource(com.obnefen.eas.api.metamodel.EjbCmpEntityComponent ejbCmpEntityComponent);
}
