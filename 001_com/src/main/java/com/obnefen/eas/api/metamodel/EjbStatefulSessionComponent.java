package com.obnefen.eas.api.metamodel;

/**
 * The ejb stateful session component element of the deployment model.
 */
public interface EjbStatefulSessionComponent extends EjbSessionComponent {

	public int getIdleTime();

	public void setIdleTime(int idleTime);
}
