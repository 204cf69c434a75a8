package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbStatefulSessionComponent;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.impl.StatefulSessionComponentBase;

/**
 * Default implementation of EjbStatefulSessionComponent.
 */
public class EjbStatefulSessionComponentImpl extends StatefulSessionComponentBase implements EjbStatefulSessionComponent {
	protected int idleTime;
	protected String sessionType;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	public int getIdleTime() {
		return idleTime;
	}

	public String getSessionType() {
		return sessionType;
	}

	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}
}
