package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.ejb.cmp.CMPState;

import javax.ejb.EntityBean;

/**
 * remove() of a container-managed entity object: after ejbRemove the container deletes the row of
 * the entity.
 */
public class F extends G
{
	protected final CMPEntityComponent component;

	public F(CMPEntityComponent component) {
		this.component = component;
	}

	protected void removed(com.obnefen.eas.ejb.api.c invocation, EntityBean instance) throws Exception {
		CMPState.getCMPState(instance).remove(invocation);
		super.removed(invocation, instance);
	}
}
