package com.obnefen.eas.api.metamodel.a;

public class EjbStatefulSessionComponentImpl extends com.obnefen.eas.api.metamodel.impl.StatefulSessionComponentBase implements com.obnefen.eas.api.metamodel.EjbStatefulSessionComponent {
	protected int idleTime;
	protected java.lang.String sessionType;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}
	public int getIdleTime() {
		return idleTime;
	}
	public java.lang.String getSessionType() {
		return sessionType;
	}
	public void setIdleTime(int value) {
		this.idleTime = value;
	}
}
