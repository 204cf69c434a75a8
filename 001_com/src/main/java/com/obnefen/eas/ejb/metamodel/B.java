package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;

import com.obnefen.eas.ejb.cmp.CMPState;

import javax.ejb.EntityBean;

import org.apache.log4j.Category;

/**
 * ejbLoad callback of a container-managed entity: loads the CMP state, then calls the bean.
 * Exceptions are stored as the user exception, not thrown.
 */
public class B extends l
{
	private static final Category log = Category.getInstance(B.class.getName());

	public B() {
		setSelector("ejbLoad()");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c context) {
		EntityBean ejb = (EntityBean) context.getInstance();

		try {
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer("invoke - entityBean=").append(ejb).toString());
			}

			// The container reads the persistent state first, then the bean sees it in ejbLoad.
			CMPState.getCMPState(ejb).load(context);
			ejb.ejbLoad();
		} catch(Exception ex) {
			context.setUserException(ex);
		}
	}
}
