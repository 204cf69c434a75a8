package com.obnefen.eas.api.metamodel;

/**
 * The poly reference element of the deployment model.
 */
public interface PolyReference {

	public void addReferee(ModelElement e);

	public ModelElement[] getReferees(ModelElement[] m);

	public void removeReferee(ModelElement e);

	public ModelElement selectReferee(Predicate p);

	public void setReferees(ModelElement[] e);

	public void unsetReferees();
}
