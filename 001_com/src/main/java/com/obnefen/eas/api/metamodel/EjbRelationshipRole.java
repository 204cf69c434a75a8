package com.obnefen.eas.api.metamodel;

public interface EjbRelationshipRole extends ModelElement {
	public static final String MULTIPLICITY_MANY = "Many";
	public static final String MULTIPLICITY_ONE = "One";

	public boolean getCascadeDelete();

	public String getFieldName();

	public Class getFieldType();

	public String getMultiplicity();

	public EjbRelationshipRole getOppositeRole();

	public String getRepresentation();

	public EjbCmpEntityComponent getRoleSource();

	public void setCascadeDelete(boolean flag);

	public void setFieldName(String name);

	public void setFieldType(Class aClass);

	public void setMultiplicity(String name);

	public void setRepresentation(String name);

	public void setRoleSource(EjbCmpEntityComponent ejbCmpEntityComponent);
}
