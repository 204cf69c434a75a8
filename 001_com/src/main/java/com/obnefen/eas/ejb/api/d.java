package com.obnefen.eas.ejb.api;

/**
 * A meta-object: receives the invocations made on one EJB object or home.
 */
public interface d
{
	public void handleInvocation(c invocation);

	public boolean isInstanceMetaObject();
}
