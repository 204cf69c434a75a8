package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.ejb.api.c;

import javax.ejb.SessionSynchronization;

import org.apache.log4j.Category;

/**
 * The afterCompletion() operation of an EJB.
 * <p>
 * This operation is a special callback operation defined on session beans 
 * that implement the {@link javax.ejb.SessionSynchronization} interface.
 */
public class AfterCompletionOperation extends l {
	/**
	 * Interned so it can be compared by reference with operation selectors.
	 */
	public static final String SELECTOR = "afterCompletion(boolean)".intern();
	
    private static final Category log = 
    	Category.getInstance(AfterCompletionOperation.class.getName());

    
	public AfterCompletionOperation() {
		super();
		this.setSelector(AfterCompletionOperation.SELECTOR);
		this.setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}
	
	/**
	 * Argument 0 is the committed flag as a Boolean. Exceptions from the bean are recorded as user
	 * exceptions instead of thrown.
	 */
	public void invoke(c mopInvocation) {
		
		SessionSynchronization bean = 
			(SessionSynchronization)mopInvocation.getInstance();
		
		
		Boolean committed = (Boolean)mopInvocation.getArguments()[0];
		
		try {
			bean.afterCompletion(committed.booleanValue());
		} catch(Exception e) {
			mopInvocation.setUserException(e);
		}
	}


}
