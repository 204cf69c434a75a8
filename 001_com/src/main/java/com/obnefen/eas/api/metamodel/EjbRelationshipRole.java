/*
 * Describes one side of a relation between CMP entity beans: the source bean, the field name and
 * type, multiplicity, cascade delete flag, representation string and the opposite role.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The ejb relationship role element of the deployment model.
 */
public interface EjbRelationshipRole extends ModelElement {
	/**
	 * Values for setMultiplicity and getMultiplicity.
	 */
	public static final String MULTIPLICITY_MANY = "Many";
	public static final String MULTIPLICITY_ONE = "One";

	public boolean getCascadeDelete();

	public String getFieldName();

	public Class getFieldType();

	public String getMultiplicity();

	public EjbRelationshipRole getOppositeRole();

	public String getRepresentation();

	public EjbCmpEntityComponent getRoleSource();

	public void setCascadeDelete(boolean value);

	public void setFieldName(String value);

	public void setFieldType(Class value);

	public void setMultiplicity(String value);

	public void setRepresentation(String value);

	public void setRoleSource(EjbCmpEntityComponent value);
}
