package com.obnefen.eas.api.metamodel;

public interface PolyReference {

	public void addReferee(ModelElement modelElement);

	public ModelElement[] getReferees(ModelElement[] modelElements);

	public void removeReferee(ModelElement modelElement);

	public ModelElement selectReferee(Predicate predicate);

	public void setReferees(ModelElement[] modelElements);

	public void unsetReferees();
}
