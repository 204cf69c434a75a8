package com.obnefen.eas.ejb.metamodel;

/**
 * remove() of a stateless session object. Stateless instances belong to the pool, not to the
 * client, so there is nothing to remove.
 */
public class tb extends AbstractInstanceOperation
{
	public tb() {
		setSelector("remove()");
	}

	public boolean isRemoveOperation() {
		return true;
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		invocation.setResult(null);
	}
}
