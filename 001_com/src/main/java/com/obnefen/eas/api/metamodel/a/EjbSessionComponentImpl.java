package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * A session EJB. Its transaction and session types accept only the listed constants.
 */
public class EjbSessionComponentImpl
	extends AbstractEjbComponent
	implements EjbSessionComponent
{
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * The type of transaction management used for this EJB. This must be one
	 * of TX_TYPE_BEAN or TX_TYPE_CONTAINER.
	 */
	protected String txType;
	
	
	
	
	
	/**
	 * The type of session used for this session EJB; this must be one of
	 * SESSION_TYPE_STATEFUL or SESSION_TYPE_STATELESS.
	 */
	protected String sessionType;
	
	
	
	
	/**
	 * Accessor for property transactionType.
	 */
	public void setTransactionType(String type) {
		// Stores the constant rather than the argument, so comparisons by identity hold. Null or
		// any other value throws IllegalArgumentException and leaves txType unchanged.
		if (TX_TYPE_BEAN.equals(type)) {
			txType = TX_TYPE_BEAN;
		}
		else if (TX_TYPE_CONTAINER.equals(type)) {
			txType = TX_TYPE_CONTAINER;
		}
		else {
			StringBuffer msg = new StringBuffer();
			msg.append("transactionType must be one of {");
			msg.append(TX_TYPE_BEAN);
			msg.append(", ");
			msg.append(TX_TYPE_CONTAINER);
			msg.append("); was ");
			msg.append(type);
			throw new IllegalArgumentException(msg.toString());
		}
	}
	
	
	
	
	/**
	 * Accessor for property transactionType.
	 */
	public String getTransactionType()
	{
			
			return txType;
	}
	
	
	
	
	/**
	 * Accessor for property sessionType.
	 */
	public void setSessionType(String type) {
		// Stores the constant rather than the argument. Null or any other value throws
		// IllegalArgumentException and leaves sessionType unchanged.
		if (SESSION_TYPE_STATEFUL.equals(type)) {
			sessionType = SESSION_TYPE_STATEFUL;
		}
		else if (SESSION_TYPE_STATELESS.equals(type)) {
			sessionType = SESSION_TYPE_STATELESS;
		}
		else {
			StringBuffer msg = new StringBuffer();
			msg.append("sessionType must be one of {");
			msg.append(SESSION_TYPE_STATEFUL);
			msg.append(", ");
			msg.append(SESSION_TYPE_STATELESS);
			msg.append("); was ");
			msg.append(type);
			throw new IllegalArgumentException(msg.toString());
		}
	}
	
	
	
	
	
	
	
	/**
	 * Accessor for property sessionType.
	 */
	public String getSessionType()
	{
			
			return sessionType;
	}
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public void accept(MetaModelVisitor visitor) {
		// The visitor sees this component before its children.
		visitor.visit(this);
		visitChildren(visitor);
	}
	
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public boolean isEntityComponent( ) {
		// Fixed answers for a session component: never an entity, always a session.
		return false;
	}
	
	
	
	/**
	 * See super type description for details.
	 */
	public boolean isSessionComponent( ) {
		return true;
	}
	
	
	
	
	
	
	
	
	
	
	
	
}
