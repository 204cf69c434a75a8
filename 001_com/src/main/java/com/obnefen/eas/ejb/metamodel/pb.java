package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

import org.apache.log4j.Category;

/**
 * setEntityContext callback. The context is argument 0. Exceptions from the bean are stored as the
 * user exception, not thrown.
 */
public class pb extends l
{
	private static final Category log = Category.getInstance(pb.class.getName());

	public pb() {
		setSelector("setEntityContext(javax.ejb.EntityContext)");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c context) {
		EntityBean ejb = (EntityBean) context.getInstance();

		try {
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer("invoke - entityBean=").append(ejb).toString());
			}

			ejb.setEntityContext((EntityContext) context.getArguments()[0]);
		} catch(Exception ex) {
			context.setUserException(ex);
		}
	}
}
