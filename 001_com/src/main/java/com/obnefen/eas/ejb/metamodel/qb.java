/*
 * Runs the setMessageDrivenContext container callback on the invocation's instance, logging the
 * instance first when debug logging is on.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;

import org.apache.log4j.Category;

/**
 * setMessageDrivenContext callback. The context is argument 0. Exceptions from the bean are stored as
 * the user exception, not thrown.
 */
public class qb extends l
{
	private static final Category log = Category.getInstance(qb.class.getName());

	public qb() {
		setSelector("setMessageDrivenContext(javax.ejb.MessageDrivenContext)");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c context) {
		// The cast sits outside the try, so an instance that is not a MessageDrivenBean throws
		// ClassCastException instead of having it stored.
		MessageDrivenBean ejb = (MessageDrivenBean) context.getInstance();

		try {
			// The check skips building the log string when debug output is off.
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer("invoke - messageDrivenBean=").append(ejb).toString());
			}

			ejb.setMessageDrivenContext((MessageDrivenContext) context.getArguments()[0]);
		} catch(Exception ex) {
			// Failures here, a wrong argument type included, are only stored, so the caller must
			// check the invocation block.
			context.setUserException(ex);
		}
	}
}
