/*
 * Session-component model that reports itself as a session and accepts only two transaction types.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbSessionComponent;

public abstract class p
	 extends AbstractEjbComponent
	 implements  EjbSessionComponent
{
	
	protected String					txType;


	public void setTransactionType(String type) {
		// The constant itself is stored, so the getter returns that instance; any other value,
		// null included, throws and leaves txType unchanged.
		if (TX_TYPE_BEAN.equals(type)) {
			txType = TX_TYPE_BEAN;
		} else if (TX_TYPE_CONTAINER.equals(type)) {
			txType = TX_TYPE_CONTAINER;
		} else {
			throw new IllegalArgumentException(
				"transactionType must be one of {" + TX_TYPE_BEAN + ", " + TX_TYPE_CONTAINER + "); was " + type
			);
		}
	}
	public String getTransactionType() { return txType; }


	public boolean isSessionComponent() { return true; }	
}
