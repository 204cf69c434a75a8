package com.obnefen.eas.ejb.api;

import com.obnefen.eas.ejb.metamodel.MOPEjbComponent;

/**
 * Meta-object of one EJB instance. It holds the bean instance and the facets that run around each
 * invocation.
 */
public interface f extends d
{
	public MOPEjbComponent getEjbComponent();

	public void setBaselevelInstance(Object instance);

	public void unsetBaselevelInstance();

	public Object getBaselevelInstance();

	public void setTransactionFacet(j transactionFacet);

	public j getTransactionFacet();

	public void setSecurityFacet(k securityFacet);

	public k getSecurityFacet();

	public void setLifeCycleFacet(g lifeCycleFacet);

	public g getLifeCycleFacet();

	public void remove();

	public boolean isRemoved();
}
