package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.ejb.cmp.CMPState;

import javax.ejb.EntityBean;

/**
 * create&lt;METHOD&gt;(...) of a container-managed entity home. ejbCreate&lt;METHOD&gt; only sets the
 * CMP fields; the key is taken from the bean's CMP state, which is then inserted.
 */
public class u extends v
{
	/**
	 * A pooled instance may still hold the state of the entity it last stood for.
	 */
	protected void beforeCreate(EntityBean instance) throws Exception {
		CMPState.getCMPState(instance).setPrimaryKeyObject(null);
	}

	protected Object createdKey(EntityBean instance, Object returned, com.obnefen.eas.ejb.api.c invocation) throws Exception {
		CMPState state = CMPState.getCMPState(instance);

		state.create(invocation);
		return state.getPrimaryKeyObject();
	}

	/**
	 * Writes what ejbPostCreate changed, and the row itself when inserts are deferred.
	 */
	protected void afterPostCreate(EntityBean instance, com.obnefen.eas.ejb.api.c invocation) throws Exception {
		CMPState.getCMPState(instance).store(invocation);
	}
}
