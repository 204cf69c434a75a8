/*
 * Adds a session type and a transaction type to EjbComponent; the stateful and stateless session
 * interfaces extend it.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The ejb session component element of the deployment model.
 */
public interface EjbSessionComponent extends EjbComponent {
	/**
	 * Values returned by getSessionType.
	 */
	public static final String SESSION_TYPE_STATEFUL = "Stateful";
	public static final String SESSION_TYPE_STATELESS = "Stateless";
	public static final String TX_TYPE_BEAN = "Bean";
	public static final String TX_TYPE_CONTAINER = "Container";

	public String getSessionType();

	public String getTransactionType();

	public void setTransactionType(String type);
}
