package com.obnefen.eas.api.metamodel.a;

public class EjbStatelessSessionComponentImpl extends com.obnefen.eas.api.metamodel.impl.StatelessSessionComponentBase implements com.obnefen.eas.api.metamodel.EjbStatelessSessionComponent {
	protected java.lang.Class serviceEndpointClass;
	protected java.lang.String sessionType;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}
	public java.lang.Class getServiceEndpointClass() {
		return serviceEndpointClass;
	}
	public java.lang.String getSessionType() {
		return sessionType;
	}
	public void setServiceEndpointClass(java.lang.Class value) {
		this.serviceEndpointClass = value;
	}
}
