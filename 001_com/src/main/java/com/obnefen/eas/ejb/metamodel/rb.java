package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * setSessionContext callback. The context is argument 0. Exceptions from the bean are stored as the
 * user exception, not thrown.
 */
public class rb extends l
{
	private static final Category log = Category.getInstance(rb.class.getName());

	public rb() {
		setSelector("setSessionContext(javax.ejb.SessionContext)");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c context) {
		SessionBean ejb = (SessionBean) context.getInstance();

		try {
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer("invoke - sessionBean=").append(ejb).toString());
			}

			ejb.setSessionContext((SessionContext) context.getArguments()[0]);
		} catch(Exception ex) {
			context.setUserException(ex);
		}
	}
}
