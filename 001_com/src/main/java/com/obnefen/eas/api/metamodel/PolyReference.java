package com.obnefen.eas.api.metamodel;

public interface PolyReference extends com.obnefen.eas.api.metamodel.ModelElement {
	public void addReferee(com.obnefen.eas.api.metamodel.ModelElement modelElement);
	public com.obnefen.eas.api.metamodel.ModelElement[] getReferees(com.obnefen.eas.api.metamodel.ModelElement[] modelElements);
	public void removeReferee(com.obnefen.eas.api.metamodel.ModelElement modelElement);
	public com.obnefen.eas.api.metamodel.ModelElement selectReferee(com.obnefen.eas.api.metamodel.Predicate predicate);
	public void setReferees(com.obnefen.eas.api.metamodel.ModelElement[] modelElements);
	public void unsetReferees();
}
