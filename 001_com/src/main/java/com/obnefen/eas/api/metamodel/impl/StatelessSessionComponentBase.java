package com.obnefen.eas.api.metamodel.impl;

import com.obnefen.eas.api.metamodel.EjbStatelessSessionComponent;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.a.p;

/**
 * Base of the stateless session components.
 */
public abstract class StatelessSessionComponentBase extends p implements EjbStatelessSessionComponent {

	/**
	 * The service endpoint interface of a stateless bean exposed as web service, or null.
	 */
	protected Class serviceEndpointClass;

	public void setServiceEndpointClass(Class serviceEndpointClass) {
		this.serviceEndpointClass = serviceEndpointClass;
	}

	public Class getServiceEndpointClass() {
		return serviceEndpointClass;
	}

	public String getSessionType() {
		return SESSION_TYPE_STATELESS;
	}

	/**
	 * Visits the component before its children.
	 */
	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}
}
