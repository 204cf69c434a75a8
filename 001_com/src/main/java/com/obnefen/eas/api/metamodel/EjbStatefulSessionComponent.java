package com.obnefen.eas.api.metamodel;

public interface EjbStatefulSessionComponent extends com.obnefen.eas.api.metamodel.EjbSessionComponent {
	public com.obnefen.eas.api.metamodel.EjbStatefulSessionComponent getIdleTime();
	public void setIdleTime(int value);
}
