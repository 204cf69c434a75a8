package com.obnefen.eas.ejb.api;

/**
 * Security facet of a meta-object.
 */
public interface k
{
	public void beforeInvocation(c invocationBlock);

	public void afterInvocation(c invocationBlock);
}
