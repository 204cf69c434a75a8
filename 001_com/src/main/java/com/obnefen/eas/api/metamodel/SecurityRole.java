package com.obnefen.eas.api.metamodel;

public interface SecurityRole extends ModelElement {

	public void addPrincipalName(String name);

	public String getPrincipalClass();

	public String[] getPrincipalNames();

	public void setPrincipalClass(String name);

	public void setPrincipalNames(String[] names);
}
