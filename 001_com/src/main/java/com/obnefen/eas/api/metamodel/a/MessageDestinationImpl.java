/*
 * Holds a display name and a JNDI name, both null until set and returned exactly as given.
 * Visiting reaches only this element.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MessageDestination;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * Default implementation of MessageDestination.
 */
public class MessageDestinationImpl extends a implements MessageDestination {
	protected String displayName;
	protected String jndiName;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
