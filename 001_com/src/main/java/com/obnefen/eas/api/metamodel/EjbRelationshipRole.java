package com.obnefen.eas.api.metamodel;

/**
 * The ejb relationship role element of the deployment model.
 */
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

	public void setCascadeDelete(boolean cascadeDelete);

	public void setFieldName(String fieldName);

	public void setFieldType(Class fieldType);

	public void setMultiplicity(String multiplicity);

	public void setRepresentation(String representation);

	public void setRoleSource(EjbCmpEntityComponent roleSource);
}
