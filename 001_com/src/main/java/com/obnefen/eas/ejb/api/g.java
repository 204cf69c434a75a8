package com.obnefen.eas.ejb.api;

/**
 * Life-cycle facet: transaction synchronization callbacks delivered to an instance.
 */
public interface g
{
	public void afterBegin(c invocationBlock);

	public void beforeCompletion(b ejbId, f metaObject, Object instance, boolean rollback) throws Throwable;

	public void afterCompletion(b ejbId, f metaObject, Object instance, int status) throws Throwable;
}
