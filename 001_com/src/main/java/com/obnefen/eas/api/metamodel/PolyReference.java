package com.obnefen.eas.api.metamodel;

public interface PolyReference extends com.obnefen.eas.api.metamodel.ModelElement {
	public void addReferee(com.obnefen.eas.api.metamodel.SecurityRole securityRole);
	public com.obnefen.eas.api.metamodel.ModelElement[] getReferees(com.obnefen.eas.api.metamodel.SecurityRole[] securityRoles);
	public void removeReferee(com.obnefen.eas.api.metamodel.SecurityRole securityRole);
	public com.obnefen.eas.api.metamodel.ModelElement selectReferee(com.obnefen.eas.api.metamodel.NamePredicate namePredicate);
	public void setReferees(com.obnefen.eas.api.metamodel.SecurityRole[] securityRoles);
	public void unsetReferees();
}
