package com.obnefen.eas.ejb.api;

/**
 * Transaction strategy of an operation, chosen from its transaction attribute.
 */
public interface l
{
	public void beforeInvocation(c invocationBlock);

	public void afterInvocation(c invocationBlock);
}
