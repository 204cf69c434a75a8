package com.obnefen.eas.ejb.api;

/**
 * Transaction facet of a meta-object.
 */
public interface j
{
	public void beforeInvocation(c invocationBlock);

	public void afterInvocation(c invocationBlock);
}
