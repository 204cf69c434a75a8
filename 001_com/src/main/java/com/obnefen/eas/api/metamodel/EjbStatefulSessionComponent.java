package com.obnefen.eas.api.metamodel;

public interface EjbStatefulSessionComponent extends EjbSessionComponent {

	public int getIdleTime();

	public void setIdleTime(int value);
}
