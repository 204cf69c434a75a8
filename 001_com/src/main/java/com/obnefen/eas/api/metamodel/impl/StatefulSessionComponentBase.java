package com.obnefen.eas.api.metamodel.impl;

import com.obnefen.eas.api.metamodel.EjbStatefulSessionComponent;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.a.p;

/**
 * Base of the stateful session components.
 */
public abstract class StatefulSessionComponentBase extends p implements EjbStatefulSessionComponent {

	/**
	 * Seconds an instance may stay idle before it is passivated.
	 */
	protected int idleTime;

	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}

	public int getIdleTime() {
		return idleTime;
	}

	public String getSessionType() {
		return SESSION_TYPE_STATEFUL;
	}

	/**
	 * Visits the component before its children.
	 */
	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}
}
