package com.obnefen.eas.api.metamodel;

public interface SecurityRole extends com.obnefen.eas.api.metamodel.ModelElement {
	public void addPrincipalName(java.lang.String name);
	public java.lang.String getPrincipalClass();
	public java.lang.String getPrincipalNames();
}
