/*
 * Carries out a call to a multivalued relationship setter on a CMP entity. It rejects a null
 * argument and passes the given collection, along with the entity's primary key, to the view's
 * reassign.
 */
package com.obnefen.eas.ejb.cmp;

import java.util.Collection;

import org.apache.log4j.Category;

public class MultiCMRSetter extends d {
	private static final Category log = Category.getInstance(MultiCMRSetter.class.getName());

	MultiCMRView view;

	public MultiCMRSetter(com.obnefen.util.b.a tableSource, MultiCMRView view) {
		super(tableSource);
		this.view = view;
	}

	@Override
	public Object invoke(Object instance, CMPState state, Object[] args) throws Exception {

		if (log.isDebugEnabled())
			log.debug(getClass().getName() + ".invoke [" + method.getName() + "]");

		// An empty collection is accepted. Only null is refused.
		if (args[0] == null)
			throw new IllegalArgumentException("Multivalued CMR field setter called with null argument");

		view.reassign((Collection) args[0], state.getPrimaryKeyValue());

		return null;
	}
}
