package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbStatelessSessionComponent;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.impl.StatelessSessionComponentBase;

/**
 * Default implementation of EjbStatelessSessionComponent.
 */
public class EjbStatelessSessionComponentImpl extends StatelessSessionComponentBase implements EjbStatelessSessionComponent {
	protected Class serviceEndpointClass;
	protected String sessionType;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	public Class getServiceEndpointClass() {
		return serviceEndpointClass;
	}

	public String getSessionType() {
		return sessionType;
	}

	public void setServiceEndpointClass(Class serviceEndpointClass) {
		this.serviceEndpointClass = serviceEndpointClass;
	}
}
