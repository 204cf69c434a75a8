package com.obnefen.eas.api.metamodel;

/**
 * The security role element of the deployment model.
 */
public interface SecurityRole extends ModelElement {

	public void addPrincipalName(String value);

	public Class getPrincipalClass();

	public String[] getPrincipalNames();

	public void setPrincipalClass(Class value);

	public void setPrincipalNames(String[] value);
}
