package com.obnefen.eas.api.metamodel;

public interface EjbStatefulSessionComponent extends com.obnefen.eas.api.metamodel.EjbSessionComponent {
	public int getIdleTime();
	public void setIdleTime(int value);
}
