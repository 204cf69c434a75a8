package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;

import javax.ejb.EntityBean;

import org.apache.log4j.Category;

/**
 * ejbStore callback of a bean-managed entity. Exceptions from the bean are stored as the user
 * exception, not thrown.
 */
public class I extends l
{
	private static final Category log = Category.getInstance(I.class.getName());

	public I() {
		setSelector("ejbStore()");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c context) {
		EntityBean ejb = (EntityBean) context.getInstance();

		try {
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer("invoke - entityBean=").append(ejb).toString());
			}

			ejb.ejbStore();
		} catch(Exception ex) {
			context.setUserException(ex);
		}
	}
}
