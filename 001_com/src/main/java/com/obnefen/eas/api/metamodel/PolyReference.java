package com.obnefen.eas.api.metamodel;

/**
 * The poly reference element of the deployment model.
 */
public interface PolyReference {

	public void addReferee(ModelElement referee);

	public ModelElement[] getReferees(ModelElement[] modelElements);

	public void removeReferee(ModelElement referee);

	public ModelElement selectReferee(Predicate predicate);

	public void setReferees(ModelElement[] referees);

	public void unsetReferees();
}
